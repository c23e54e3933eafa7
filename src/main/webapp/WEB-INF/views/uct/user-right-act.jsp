<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/WEB-INF/views/common/head.jspf"%>
<title>用户功能授权</title>
<p>勾选即授权，取消勾选即收回。</p>
<div id="tree"></div>
<script>
grantTree('tree', CTX + '/uct/core/user-right-act!data.action?userId=<c:out value="${userId}"/>', '<c:out value="${userId}"/>', 'user');
</script>
