<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/WEB-INF/views/common/head.jspf"%>
<title>部门管理</title>
<h3>部门管理：<c:out value="${org.orgCname}"/></h3>
<p><a href="${ctx}/uct/dept/add.action?orgId=<c:out value='${org.orgId}'/>">新增顶级部门</a>
	<a href="javascript:history.back()">返回</a></p>
<div id="tree"></div>
<script>
var ORG = '<c:out value="${org.orgId}"/>';
tree('tree', CTX + '/uct/dept/dept!data.action?orgId=' + ORG, 'deptId', function(n) {
	return esc(n.deptCname) + ' (' + esc(n.deptEname) + ') ' + esc(n.createTime)
		+ a('新增下级', CTX + '/uct/dept/add.action?orgId=' + ORG + '&fatherId=' + n.deptId)
		+ a('修改', CTX + '/uct/dept/add.action?deptId=' + n.deptId)
		+ a('用户', CTX + '/uct/dept/dept-users.action?deptId=' + n.deptId)
		+ a('功能授权', CTX + '/uct/dept/dept-act.action?deptId=' + n.deptId)
		+ act('删除', 'del', n.deptId);
});
function del(id) { remove(CTX + '/uct/dept/del.action', id); }
</script>
