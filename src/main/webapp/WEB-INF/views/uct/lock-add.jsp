<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/WEB-INF/views/common/head.jspf"%>
<title>锁信息</title>
<h3>锁信息</h3>
<form onsubmit="return save(this, CTX + '/uct/lock/save.action')">
	<u:f n="lockId" v="${item.lockId}" t="hidden"/>
	<u:f n="sysId" v="${item.sysId}" t="hidden"/>
	<u:f n="sysEname" v="${item.sysEname}" t="hidden"/>
	<u:f n="sysCname" v="${item.sysCname}" t="hidden"/>
	<u:f n="actFullEname" v="${item.actFullEname}" t="hidden"/>
	<u:f n="lockEname" l="锁标识" v="${item.lockEname}"/>
	<u:f n="lockCname" l="锁名称" v="${item.lockCname}"/>
	<u:f n="lockPath" l="锁资源" v="${item.lockPath}"/>
	<u:f n="lockType" l="锁类型" v="${item.lockType}"/>
	<u:s n="lockStatus" l="状态" v="${item.lockStatus}" o="1:启用,0:停用"/>
	<u:f n="orderNum" l="排序" v="${item.orderNum}"/>
	<u:f n="lockRemark" l="备注" v="${item.lockRemark}"/>
	<u:f n="actId" l="所属功能（在下面的功能树中点选）" v="${item.actId}"/>
	<div id="acts"></div>
	<button>保存</button> <a href="javascript:history.back()">返回</a>
</form>
<script>
tree('acts', CTX + '/uct/act/act!actTree.action?sysEname=' + encodeURIComponent('<c:out value="${item.sysEname}"/>')
		+ '&actId=<c:out value="${item.actId}"/>', 'id', function(n) {
	return act(esc(n.text), 'pick', n.id);
});
function pick(id) { document.forms[0].elements.actId.value = id; }
</script>
