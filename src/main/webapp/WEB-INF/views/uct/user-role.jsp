<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/WEB-INF/views/common/head.jspf"%>
<title>用户角色分配</title>
<p>勾选即分配角色，取消勾选即移除。</p>
<form id="q"><input type="hidden" name="userId" value="<c:out value='${userId}'/>"></form>
<table id="t" border="1" onchange="give(event.target)"></table>
<script>
var USER = '<c:out value="${userId}"/>';
var g = grid('t', CTX + '/uct/core/user-role!data.action', [
	['已分配', function(r) { return '<input type="checkbox" value="' + esc(r.roleId) + '" data-ename="' + esc(r.roleEname) + '"' + (r.giveId ? ' checked' : '') + '>'; }],
	['角色标识', 'roleEname'], ['角色名称', 'roleCname'], ['所属机构', 'roleRemark']
], 'q');
function give(c) {
	getJson(CTX + '/uct/core/role-to-user.action', {flag: c.checked ? 'add' : 'del', roleId: c.value, roleEname: c.dataset.ename, userId: USER},
		function(r) { if (r.flag !== 'T') { alert(r.msg); c.checked = !c.checked; } });
}
</script>
