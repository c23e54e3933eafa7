<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/WEB-INF/views/common/head.jspf"%>
<title>机构数据权限</title>
<p>勾选的机构即该用户可管理的机构数据。</p>
<div id="tree"></div>
<script>
var USER = '<c:out value="${userId}"/>';
checkTree('tree', CTX + '/uct/core/user-right-org!data.action?userId=' + USER, 'orgId', 'orgCname',
	CTX + '/uct/core/user-data-give.action', 'objId', {userId: USER, giveType: 'org'});
</script>
