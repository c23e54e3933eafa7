<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/WEB-INF/views/common/head.jspf"%>
<title>系统信息</title>
<h3>系统信息</h3>
<form onsubmit="return save(this, CTX + '/uct/sys/save.action')">
	<u:f n="sysId" v="${item.sysId}" t="hidden"/>
	<u:f n="sysEname" l="系统标识" v="${item.sysEname}"/>
	<u:f n="sysCname" l="系统名称" v="${item.sysCname}"/>
	<u:f n="sysPass" l="接口密码" v="${item.sysPass}"/>
	<u:s n="checkIp" l="校验IP" v="${item.checkIp}" o="0:否,1:是"/>
	<u:f n="allowIplist" l="IP白名单" v="${item.allowIplist}"/>
	<u:f n="sysRemark" l="备注" v="${item.sysRemark}"/>
	<button>保存</button> <a href="javascript:history.back()">返回</a>
</form>
