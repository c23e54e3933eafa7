<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/WEB-INF/views/common/head.jspf"%>
<title><c:out value="${title}"/></title>
<h2><c:out value="${title}"/></h2>
<ul>
	<li><a href="${ctx}/send/uct/sys-list">系统管理</a></li>
	<li><a href="${ctx}/send/uct/act-list">功能管理</a></li>
	<li><a href="${ctx}/send/uct/org-list">机构管理</a>（部门、机构用户、机构授权由机构列表进入）</li>
	<li><a href="${ctx}/uct/role/list.action">角色管理</a></li>
	<li><a href="${ctx}/uct/user/list.action">用户管理</a></li>
	<li><a href="${ctx}/uct/user/gc_list.action">已停用用户</a></li>
	<li><a href="${ctx}/uct/sys/lock-sys-list.action">锁管理</a></li>
	<li><a href="${ctx}/uct/user/update-pwd.action">修改密码</a></li>
</ul>
