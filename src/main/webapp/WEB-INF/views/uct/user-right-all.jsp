<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/WEB-INF/views/common/head.jspf"%>
<title>用户全部功能</title>
<p>用户拥有的全部功能（直接授权与角色授权）</p>
<form id="q"><input type="hidden" name="userId" value="<c:out value='${userId}'/>"></form>
<table id="t" border="1"></table>
<script>
grid('t', CTX + '/uct/core/user-right-all!data.action', [
	['功能名称', 'actCname'], ['功能标识', 'actEname'], ['功能路径', 'fullCname'], ['系统', 'sysEname'], ['地址', 'actUrl']
], 'q');
</script>
