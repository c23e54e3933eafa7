<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/WEB-INF/views/common/head.jspf"%>
<title>用户管理</title>
<h3>用户管理</h3>
<form id="q" onsubmit="g.load(1);return false">
	机构 <select name="orgId" id="org" onchange="depts(this.value)"><option value="">全部</option></select>
	部门 <select name="deptId" id="dept"><option value="">全部</option></select>
	用户名 <input name="userEname"> 姓名 <input name="userCname">
	状态 <select name="userStatus"><option value="">全部</option><option value="-1">已删除</option></select>
	<button>查询</button> <a href="${ctx}/uct/user/add.action">新增用户</a> <a href="${ctx}/uct/index">控制台</a>
</form>
<table id="t" border="1"></table>
<script>
options('org', CTX + '/uct/org/org!initOrg.action', 'orgId', 'orgCname');
// a helper, as an inline handler of a select would take "options" for the select's own list
function depts(org) { options('dept', CTX + '/uct/dept/dept!initDept.action', 'deptId', 'deptCname', '', {orgId: org}); }
var cols = [['用户名', 'userEname'], ['姓名', 'userCname'], ['机构', 'orgEname'], ['部门', 'deptName'], ['手机', 'mobile'], ['邮箱', 'email'], ['状态', 'userStatus']];
if ('<c:out value="${pluginsSwitch}"/>' === '1') cols.push(['管理员', function(r) { return r.delStatus === '1' ? '是' : ''; }]);
cols.push(['操作', function(r) {
	return a('修改', CTX + '/uct/user/add.action?id=' + r.userId)
		+ a('授权', CTX + '/uct/core/user-right.action?userId=' + r.userId)
		+ act('停用', 'gc', r.userId) + act('删除', 'del', r.userId);
}]);
var g = grid('t', CTX + '/uct/user/user!data.action', cols, 'q');
function gc(id) { remove(CTX + '/uct/user/userDel.action', id, function() { g.load(); }); }
function del(id) { remove(CTX + '/uct/user/del.action', id, function() { g.load(); }); }
</script>
