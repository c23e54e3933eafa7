<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/WEB-INF/views/common/head.jspf"%>
<title>已停用用户</title>
<h3>已停用用户（回收站）</h3>
<form id="q" onsubmit="g.load(1);return false">
	<input type="hidden" name="userStatus" value="-1">
	用户名 <input name="userEname"> 姓名 <input name="userCname"> <button>查询</button>
	<a href="${ctx}/uct/index">控制台</a>
</form>
<table id="t" border="1"></table>
<script>
var g = grid('t', CTX + '/uct/user/user!data.action', [
	['用户名', 'userEname'], ['姓名', 'userCname'], ['机构', 'orgEname'], ['部门', 'deptName'], ['手机', 'mobile'],
	['操作', function(r) { return act('启用', 'reuse', r.userId) + act('彻底删除', 'del', r.userId); }]
], 'q');
function reuse(id) { post(CTX + '/uct/user/user!userReUserd.action', {id: id}, function() { g.load(); }); }
function del(id) { remove(CTX + '/uct/user/del.action', id, function() { g.load(); }); }
</script>
