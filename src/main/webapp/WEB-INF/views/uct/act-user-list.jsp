<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/WEB-INF/views/common/head.jspf"%>
<title>拥有该功能的用户</title>
<h3>拥有该功能的用户</h3>
<form id="q" onsubmit="g.load(1);return false">
	<input type="hidden" name="actId" value="<c:out value='${actId}'/>">
	用户名 <input name="userEname"> 姓名 <input name="userCname"> <button>查询</button>
	<a href="javascript:history.back()">返回</a>
</form>
<table id="t" border="1"></table>
<script>
var g = grid('t', CTX + '/uct/act/act-user-list!data.action', [
	['用户名', 'userEname'], ['姓名', 'userCname'], ['机构', 'orgEname'], ['部门', 'deptName'], ['手机', 'mobile'], ['邮箱', 'email']
], 'q');
</script>
