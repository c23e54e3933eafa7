<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/WEB-INF/views/common/head.jspf"%>
<title>用户授权</title>
<h3>用户授权</h3>
<c:set var="go" value="${ctx}/uct/core/user-act-page.action?userId=${userId}&gotoPage="/>
<p>
	<a href="<c:out value='${go}'/>user-right-act" target="sub">功能授权</a> |
	<a href="<c:out value='${go}'/>user-role" target="sub">角色分配</a> |
	<a href="<c:out value='${go}'/>user-right-role" target="sub">角色带来的功能</a> |
	<a href="<c:out value='${go}'/>user-right-all" target="sub">全部功能</a> |
	<a href="<c:out value='${go}'/>user-right-org" target="sub">机构数据权限</a> |
	<a href="<c:out value='${go}'/>user-right-dept" target="sub">部门数据权限</a> |
	<a href="${ctx}/uct/user/list.action">返回</a>
</p>
<iframe name="sub" src="<c:out value='${go}${empty op ? "user-right-act" : op}'/>" style="width:100%;height:600px"></iframe>
