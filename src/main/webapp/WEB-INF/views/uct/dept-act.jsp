<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/WEB-INF/views/common/head.jspf"%>
<title>部门功能授权</title>
<h3>部门功能授权</h3>
<p>勾选即授权，取消勾选即收回。 <a href="javascript:history.back()">返回</a></p>
<div id="tree"></div>
<script>
getJson(CTX + '/uct/dept/dept-act!checkAct.action', null, function(r) {
	if (r.flag !== 'T') return $('tree').textContent = r.msg;
	grantTree('tree', CTX + '/uct/dept/dept-act!data.action?deptId=<c:out value="${deptId}"/>', '<c:out value="${deptId}"/>', 'dept');
});
</script>
