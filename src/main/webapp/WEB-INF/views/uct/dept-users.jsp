<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/WEB-INF/views/common/head.jspf"%>
<title>部门用户</title>
<h3>部门用户：<c:out value="${item.deptCname}"/></h3>
<form id="q" onsubmit="g.load(1);return false">
	<input type="hidden" name="orgId" value="<c:out value='${item.orgId}'/>">
	<input type="hidden" name="deptId" value="<c:out value='${item.deptId}'/>">
	用户名 <input name="userEname"> 姓名 <input name="userCname"> <button>查询</button>
	<a href="javascript:history.back()">返回</a>
</form>
<table id="t" border="1"></table>
<script>
var g = grid('t', CTX + '/uct/user/user!data.action', [
	['用户名', 'userEname'], ['姓名', 'userCname'], ['手机', 'mobile'], ['邮箱', 'email'], ['状态', 'userStatus'],
	['操作', function(r) { return a('修改', CTX + '/uct/user/add.action?id=' + r.userId); }]
], 'q');
</script>
