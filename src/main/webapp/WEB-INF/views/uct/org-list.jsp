<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/WEB-INF/views/common/head.jspf"%>
<title>机构管理</title>
<h3>机构管理</h3>
<p><a href="${ctx}/uct/org/add.action?fatherId=0">新增顶级机构</a> <a href="${ctx}/uct/index">控制台</a></p>
<div id="tree"></div>
<script>
tree('tree', CTX + '/uct/org/org!data.action', 'orgId', function(n) {
	var q = '?orgId=' + n.orgId;
	return esc(n.orgCname) + ' (' + esc(n.orgEname) + ')'
		+ a('新增下级', CTX + '/uct/org/add.action?fatherId=' + n.orgId)
		+ a('修改', CTX + '/uct/org/add.action' + q)
		+ a('部门', CTX + '/uct/dept/list.action' + q)
		+ a('用户', CTX + '/uct/org/org-user-list.action' + q)
		+ a('角色', CTX + '/uct/role/list.action' + q)
		+ a('功能授权', CTX + '/uct/org/org-act.action' + q)
		+ act('删除', 'del', n.orgId);
});
function del(id) { remove(CTX + '/uct/org/del.action', id); }
</script>
