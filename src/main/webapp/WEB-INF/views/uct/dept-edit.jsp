<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/WEB-INF/views/common/head.jspf"%>
<title>部门信息</title>
<h3>部门信息</h3>
<form onsubmit="return save(this, CTX + '/uct/dept/save.action')">
	<u:f n="deptId" v="${item.deptId}" t="hidden"/>
	<u:f n="orgId" v="${item.orgId}" t="hidden"/>
	<u:f n="orgEname" v="${item.orgEname}" t="hidden"/>
	<u:f n="fatherId" v="${item.fatherId}" t="hidden"/>
	<u:f n="updateCount" v="${item.updateCount}" t="hidden"/>
	<u:f n="deptEname" l="部门标识" v="${item.deptEname}"/>
	<u:f n="deptCname" l="部门名称" v="${item.deptCname}"/>
	<u:f n="deptCode" l="部门编码" v="${item.deptCode}"/>
	<u:s n="deptStatus" l="状态" v="${item.deptStatus}" o="1:启用,0:停用"/>
	<u:f n="deptRemark" l="备注" v="${item.deptRemark}"/>
	<button>保存</button> <a href="javascript:history.back()">返回</a>
</form>
