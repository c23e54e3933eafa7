<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/WEB-INF/views/common/head.jspf"%>
<title>角色功能授权</title>
<h3>角色功能授权</h3>
<p>勾选即授权，取消勾选即收回。 <a href="javascript:history.back()">返回</a></p>
<div id="tree"></div>
<script>
grantTree('tree', CTX + '/uct/role/role-act!data.action?roleId=<c:out value="${roleId}"/>', '<c:out value="${roleId}"/>', 'role');
</script>
