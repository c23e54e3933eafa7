<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/WEB-INF/views/common/head.jspf"%>
<title>错误</title>
<h3>出错了</h3>
<p><c:out value="${errors}"/></p>
<p><a href="${ctx}/uct/index">返回控制台</a></p>
