<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/WEB-INF/views/common/head.jspf"%>
<title>角色信息</title>
<h3>角色信息</h3>
<form onsubmit="return save(this, CTX + '/uct/role/save.action')">
	<u:f n="roleId" v="${item.roleId}" t="hidden"/>
	<u:f n="delStatus" v="${item.delStatus}" t="hidden"/>
	<u:f n="roleStatus" v="${item.roleStatus}" t="hidden"/>
	<u:f n="sysEname" v="${item.sysEname}" t="hidden"/>
	<u:f n="orgId" v="${orgId}" t="hidden"/>
	<u:f n="roleEname" l="角色标识" v="${item.roleEname}"/>
	<u:f n="roleCname" l="角色名称" v="${item.roleCname}"/>
	<c:if test="${empty item.roleId}">
		<c:choose>
			<c:when test="${not empty orgParam}"><u:f n="orgParam" v="${orgParam}" t="hidden"/></c:when>
			<c:when test="${pluginsSwitch != '1'}"><p><label>所属机构 <select name="orgParam" id="org"><option value="">无</option></select></label></p></c:when>
		</c:choose>
		<p><label><input type="checkbox" name="synchSub" value="1"> 同时复制到下级机构</label></p>
	</c:if>
	<button>保存</button> <a href="javascript:history.back()">返回</a>
</form>
<script>
if ($('org')) options('org', CTX + '/uct/org/org!initOrg.action', 'orgId', 'orgCname');
</script>
