<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/WEB-INF/views/common/head.jspf"%>
<title>功能信息</title>
<h3>功能信息</h3>
<form onsubmit="return save(this, CTX + '/uct/act/save.action')">
	<u:f n="actId" v="${item.actId}" t="hidden"/>
	<u:f n="fatherId" v="${item.fatherId}" t="hidden"/>
	<u:f n="sysEname" l="所属系统标识" v="${item.sysEname}" t="${item.fatherId == '0' ? 'text' : 'hidden'}"/>
	<u:f n="actEname" l="功能标识" v="${item.actEname}"/>
	<u:f n="actCname" l="功能名称" v="${item.actCname}"/>
	<u:f n="actUrl" l="地址" v="${item.actUrl}"/>
	<u:s n="actType" l="类型" v="${item.actType}" o="menu:菜单,button:按钮"/>
	<u:s n="actStatus" l="状态" v="${item.actStatus}" o="1:启用,0:停用"/>
	<u:f n="orderNum" l="排序" v="${item.orderNum}"/>
	<u:f n="actRemark" l="备注" v="${item.actRemark}"/>
	<button>保存</button> <a href="javascript:history.back()">返回</a>
</form>
