<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/WEB-INF/views/common/head.jspf"%>
<title>部门数据权限</title>
<p>勾选的部门即该用户可管理的部门数据（只列出已授权机构下的部门）。</p>
<div id="tree"></div>
<script>
var USER = '<c:out value="${userId}"/>';
checkTree('tree', CTX + '/uct/core/user-right-dept!data.action?userId=' + USER, 'deptId', 'deptCname',
	CTX + '/uct/core/user-data-give.action', 'objId', {userId: USER, giveType: 'dept'});
</script>
