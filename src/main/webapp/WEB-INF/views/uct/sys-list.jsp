<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/WEB-INF/views/common/head.jspf"%>
<title>系统管理</title>
<h3>系统管理</h3>
<form id="q" onsubmit="g.load(1);return false">
	系统标识 <input name="sysEname"> 系统名称 <input name="sysCname"> <button>查询</button>
	<a href="${ctx}/uct/sys/add.action">新增系统</a> <a href="${ctx}/uct/index">控制台</a>
</form>
<table id="t" border="1"></table>
<script>
var g = grid('t', CTX + '/uct/sys/sys!data.action', [
	['系统标识', 'sysEname'], ['系统名称', 'sysCname'], ['校验IP', 'checkIp'], ['IP白名单', 'allowIplist'], ['备注', 'sysRemark'],
	['操作', function(r) {
		return a('修改', CTX + '/uct/sys/edit.action?id=' + r.sysId)
			+ a('锁', CTX + '/uct/lock/list.action?sysId=' + r.sysId + '&sysEname=' + encodeURIComponent(r.sysEname))
			+ act('删除', 'del', r.sysId);
	}]
], 'q');
function del(id) { remove(CTX + '/uct/sys/del.action', id, function() { g.load(); }); }
</script>
