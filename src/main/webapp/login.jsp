<%-- Part of the sign-in (passport) stand-in: posts to LoginServlet at /passport/outside/login --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/WEB-INF/views/common/head.jspf"%>
<title>登录</title>
<h3>登录</h3>
<c:if test="${not empty param.error}"><p style="color:red"><c:out value="${param.error}"/></p></c:if>
<form method="post" action="${ctx}/passport/outside/login">
	<p>账号 <input name="userEname" autofocus></p>
	<p>密码 <input name="userPass" type="password"></p>
	<p><button>登录</button></p>
</form>
