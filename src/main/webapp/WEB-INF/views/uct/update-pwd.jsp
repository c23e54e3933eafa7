<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/WEB-INF/views/common/head.jspf"%>
<script src="${ctx}/js/md5.min.js"></script>
<title>修改密码</title>
<h3>修改密码</h3>
<form onsubmit="return changePwd(this)">
	<p><label>原密码 <input type="password" name="oldPass"></label></p>
	<p><label>新密码 <input type="password" name="newPass"></label></p>
	<p><label>确认新密码 <input type="password" name="newPass2"></label></p>
	<button>保存</button> <a href="${ctx}/uct/index">控制台</a>
</form>
<script>
function changePwd(f) {
	var p = {};
	['oldPass', 'newPass', 'newPass2'].forEach(function(k) { var v = f.elements[k].value; p[k] = v ? md5(v) : ''; });
	post(CTX + '/uct/user/user!update-pwd.action', p, function() { f.reset(); });
	return false;
}
</script>
