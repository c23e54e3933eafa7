<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/WEB-INF/views/common/head.jspf"%>
<title>机构信息</title>
<h3>机构信息</h3>
<form onsubmit="return save(this, CTX + '/uct/org/save.action')">
	<u:f n="orgId" v="${item.orgId}" t="hidden"/>
	<u:f n="fatherId" v="${item.fatherId}" t="hidden"/>
	<u:f n="updateCount" v="${item.updateCount}" t="hidden"/>
	<u:f n="orgEname" l="机构标识" v="${item.orgEname}"/>
	<u:f n="orgCname" l="机构名称" v="${item.orgCname}"/>
	<u:f n="orgCode" l="机构代码" v="${item.orgCode}"/>
	<u:f n="orgType" l="机构类型" v="${item.orgType}"/>
	<u:s n="orgStatus" l="状态" v="${item.orgStatus}" o="1:启用,0:停用"/>
	<u:f n="boss" l="负责人" v="${item.boss}"/>
	<u:f n="linkMan" l="联系人" v="${item.linkMan}"/>
	<u:f n="phone" l="电话" v="${item.phone}"/>
	<u:f n="mobile" l="手机" v="${item.mobile}"/>
	<u:f n="fax" l="传真" v="${item.fax}"/>
	<u:f n="email" l="邮箱" v="${item.email}"/>
	<u:f n="homepage" l="主页" v="${item.homepage}"/>
	<u:f n="orgDomain" l="域名" v="${item.orgDomain}"/>
	<u:f n="orgScope" l="经营范围" v="${item.orgScope}"/>
	<u:f n="orgRegMoney" l="注册资金" v="${item.orgRegMoney}"/>
	<u:f n="province" l="省" v="${item.province}"/>
	<u:f n="city" l="市" v="${item.city}"/>
	<u:f n="address" l="地址" v="${item.address}"/>
	<u:f n="postCode" l="邮编" v="${item.postCode}"/>
	<u:f n="orgRemark" l="备注" v="${item.orgRemark}"/>
	<button>保存</button> <a href="javascript:history.back()">返回</a>
</form>
