<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/WEB-INF/views/common/head.jspf"%>
<title>锁管理</title>
<h3>锁管理：<c:out value="${sysEname}"/></h3>
<form id="q" onsubmit="g.load(1);return false">
	锁名称 <input name="lockCname"> 锁资源 <input name="lockPath">
	状态 <select name="lockStatus"><option value="">全部</option><option value="1">启用</option><option value="0">停用</option></select>
	<button>查询</button>
	<a href="${ctx}/uct/lock/add.action?sysId=<c:out value='${sysId}'/>&sysEname=<c:out value='${sysEname}'/>">新增锁</a>
	<a href="javascript:history.back()">返回</a>
</form>
<table id="t" border="1"></table>
<script>
var g = grid('t', CTX + '/uct/lock/lock!data.action', [
	['锁标识', 'lockEname'], ['锁名称', 'lockCname'], ['锁资源', 'lockPath'], ['类型', 'lockType'], ['状态', 'lockStatus'],
	['系统', 'sysCname'], ['所属功能', 'actFullEname'],
	['操作', function(r) { return a('修改', CTX + '/uct/lock/add.action?id=' + r.lockId) + act('删除', 'del', r.lockId); }]
], 'q');
function del(id) { remove(CTX + '/uct/lock/del.action', id, function() { g.load(); }); }
</script>
