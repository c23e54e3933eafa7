<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/WEB-INF/views/common/head.jspf"%>
<script src="${ctx}/js/md5.min.js"></script>
<title>用户信息</title>
<h3>用户信息</h3>
<form onsubmit="return saveUser(this)">
	<u:f n="userId" v="${item.userId}" t="hidden"/>
	<u:f n="oldOrgId" v="${item.orgId}" t="hidden"/>
	<u:f n="oldDeptId" v="${item.deptId}" t="hidden"/>
	<u:f n="md5Pass" t="hidden"/>
	<u:f n="userEname" l="用户名" v="${item.userEname}"/>
	<p><label>密码 <input type="password" id="pass"></label>${empty item.userId ? '' : '（不修改请留空）'}</p>
	<u:f n="userCname" l="姓名" v="${item.userCname}"/>
	<p><label>机构 <select name="orgId" id="org" onchange="depts()"><option value="">默认</option></select></label>
		<label>部门 <select name="deptId" id="dept"><option value=""></option></select></label></p>
	<u:s n="userStatus" l="状态" v="${item.userStatus}" o="1:启用,0:停用"/>
	<c:if test="${pluginsSwitch == '1'}"><u:s n="delStatus" l="管理员级别" v="${item.delStatus}" o="0:普通用户,1:超级管理员"/></c:if>
	<u:s n="userSex" l="性别" v="${item.userSex}" o=":,1:男,2:女"/>
	<u:f n="mobile" l="手机" v="${item.mobile}"/>
	<u:f n="phone" l="电话" v="${item.phone}"/>
	<u:f n="email" l="邮箱" v="${item.email}"/>
	<u:f n="userType" l="用户类型" v="${item.userType}"/>
	<u:f n="company" l="单位" v="${item.company}"/>
	<u:f n="position" l="职务" v="${item.position}"/>
	<u:f n="cardType" l="证件类型" v="${item.cardType}"/>
	<u:f n="cardNum" l="证件号码" v="${item.cardNum}"/>
	<u:f n="birthday" l="生日" v="${item.birthday}"/>
	<u:f n="address" l="地址" v="${item.address}"/>
	<u:f n="userRemark" l="备注" v="${item.userRemark}"/>
	<button>保存</button> <a href="javascript:history.back()">返回</a>
</form>
<script>
var DEPT = '<c:out value="${item.deptId}"/>';
options('org', CTX + '/uct/org/org!initOrg.action', 'orgId', 'orgCname', '<c:out value="${item.orgId}"/>');
function depts() { options('dept', CTX + '/uct/dept/dept!initDept.action', 'deptId', 'deptCname', DEPT, {orgId: $('org').value}); }
if ('<c:out value="${item.orgId}"/>') options('dept', CTX + '/uct/dept/dept!initDept.action', 'deptId', 'deptCname', DEPT, {orgId: '<c:out value="${item.orgId}"/>'});
function saveUser(f) {
	var p = $('pass').value;
	if (!p && !f.elements.userId.value) return alert('请输入密码'), false;
	f.elements.md5Pass.value = p ? md5(p) : '';
	return save(f, CTX + '/uct/user/save.action');
}
</script>
