<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/WEB-INF/views/common/head.jspf"%>
<title>锁管理</title>
<h3>锁管理：选择系统</h3>
<p><a href="${ctx}/uct/index">控制台</a></p>
<table id="t" border="1"></table>
<script>
grid('t', CTX + '/uct/sys/sys!data.action', [
	['系统标识', 'sysEname'], ['系统名称', 'sysCname'],
	['操作', function(r) { return a('锁列表', CTX + '/uct/lock/list.action?sysId=' + r.sysId + '&sysEname=' + encodeURIComponent(r.sysEname)); }]
]);
</script>
