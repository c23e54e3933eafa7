<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/WEB-INF/views/common/head.jspf"%>
<title>角色管理</title>
<h3>角色管理</h3>
<form id="q" onsubmit="g.load(1);return false">
	<input type="hidden" name="orgId" value="<c:out value='${orgId}'/>">
	<a href="${ctx}/uct/role/add.action?orgId=<c:out value='${orgId}'/>&orgParam=<c:out value='${orgId}'/>">新增角色</a>
	<a href="javascript:history.back()">返回</a>
</form>
<table id="t" border="1"></table>
<script>
var ORG = '<c:out value="${orgId}"/>';
var g = grid('t', CTX + '/uct/role/role!data.action', [
	['角色标识', 'roleEname'], ['角色名称', 'roleCname'], ['所属机构', 'roleRemark'], ['状态', 'roleStatus'],
	['操作', function(r) {
		return a('修改', CTX + '/uct/role/add.action?roleId=' + r.roleId + '&orgId=' + ORG)
			+ a('功能授权', CTX + '/uct/role/role-act.action?roleId=' + r.roleId)
			+ act('删除', 'del', r.roleId);
	}]
], 'q');
function del(id) { remove(CTX + '/uct/role/del.action', id, function() { g.load(); }); }
</script>
