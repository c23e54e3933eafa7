<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/WEB-INF/views/common/head.jspf"%>
<title>功能管理</title>
<h3>功能管理</h3>
<p><a href="${ctx}/uct/act/add.action?fatherId=0">新增顶级功能</a> <a href="${ctx}/uct/index">控制台</a></p>
<div id="tree"></div>
<script>
tree('tree', CTX + '/uct/act/act!data.action', 'actId', function(n) {
	return esc(n.actCname) + ' (' + esc(n.fullEname || n.actEname) + ') ' + esc(n.actType) + ' ' + esc(n.actUrl)
		+ a('新增下级', CTX + '/uct/act/add.action?fatherId=' + n.actId)
		+ a('修改', CTX + '/uct/act/add.action?id=' + n.actId)
		+ a('用户', CTX + '/uct/act/act-user-list.action?actId=' + n.actId)
		+ act('删除', 'del', n.actId);
});
function del(id) { remove(CTX + '/uct/act/del.action', id); }
</script>
