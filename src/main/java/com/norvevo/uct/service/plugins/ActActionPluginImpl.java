/*
 * Dispatches act requests by the "method" param to save, delete, a one-level child listing or a
 * lookup by id. Each branch writes its message and entity into a ResultEntity whose result stays
 * "true" even when the operation fails. Save copies request params onto an Act, stamps audit
 * fields and fills full paths through buildAct. It then edits the act, or inserts it after a
 * name-uniqueness check. Delete is handed to the proxy manager. Both managers must be injected
 * through the setters before execute runs.
 */
package com.norvevo.uct.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.manager.ProxyManager;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.tools.ClassToolsUtil;
import com.norvevo.tools.DateUtils;
import com.norvevo.tools.TreeNode;
import com.norvevo.uct.common.entity.Act;
import com.norvevo.uct.manager.ActManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActActionPluginImpl implements PluginConnector {

	private Logger log = LoggerFactory.getLogger(ActActionPluginImpl.class);

	// 注入的service
	private ActManager actManager;
	private ProxyManager uctProxyManager;

	/*
	 * 执行
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object execute(ParamsVo vo) throws Exception {
		ResultEntity result = new ResultEntity();
		result.setResult("true");
		// An absent or unknown method matches no branch, so the result comes back with no message
		// or entity.
		String key = String.valueOf(vo.getParams("method"));
		if ("save".equalsIgnoreCase(key)) {
			save(result, vo);
		} else if ("delete".equalsIgnoreCase(key)) {
			deleteInfo(result, vo);
		} else if ("tree".equalsIgnoreCase(key)) {
			actTree(result, vo);
		} else if ("byId".equalsIgnoreCase(key)) {
			ParamsVo<Act> param = new ParamsVo<Act>();
			param.setInfoId(String.valueOf(vo.getParams("actId")));
			result.setEntity(actManager.getInfoById(param));
			result.setMessage("查询成功");
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private void save(ResultEntity result, ParamsVo vo) {
		// 检查是否重复
		ParamsVo<Act> param = new ParamsVo<Act>();
		Act item = new Act();
		// Request params fill a fresh Act. A non-empty actId afterwards selects the edit path, and
		// an empty one selects insert.
		item = (Act) ClassToolsUtil.getInstance().convert2Bean(vo.getParams(), item);
		// One timestamp serves both the create and the update fields.
		long times = DateUtils.toLong(new Date());
		String userEname = String.valueOf(vo.getParams("createUser"));
		param.setLogIp(String.valueOf(vo.getParams("reqIp")));
		param.setLogClassName(Act.class.getName());
		param.setUserEname(userEname);
		if (Validator.isNotNull(item.getActId())) {
			item.setUpdateTime(times);
			item.setUpdateUser(userEname);
			// buildAct fills paths only when fullEname is empty, so an edit that sends a fullEname
			// keeps it unchanged.
			buildAct(item);
			param.setObj(item);
			boolean mark = actManager.editInfo(param);
			if (!mark) {
				result.setMessage("信息修改失败！");
			} else {
				result.setEntity("true");
				result.setMessage("信息修改成功！");
			}
		} else {
			item.setCreateUser(userEname);
			item.setUpdateCount(0);
			item.setCreateTime(times);
			buildAct(item);
			param.setObj(item);
			// The "checkActEname" query must return the string "true" before inserting. Any other
			// answer, including null, is reported as an existing name.
			param.setKey("checkActEname");
			String flag = String.valueOf(actManager.execute(param));
			if ("true".equals(flag)) {
				String id = actManager.saveInfo(param);
				if (Validator.isNull(id)) {
					result.setMessage("信息添加失败！");
				} else {
					result.setEntity("true");
					result.setMessage("信息添加成功！");
				}
			} else {
				result.setMessage("权限标识已存在,操作失败！");
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void deleteInfo(ResultEntity result, ParamsVo vo) {
		ParamsVo<Act> param = new ParamsVo<Act>();
		String userEname = String.valueOf(vo.getParams("createUser"));
		param.setLogIp(String.valueOf(vo.getParams("reqIp")));
		param.setLogClassName(Act.class.getName());
		param.setUserEname(userEname);
		String id = String.valueOf(vo.getParams("id"));
		if (Validator.isNotNull(id)) {
			param.setInfoId(id);
			// Deletion goes through the proxy's "deleteOrg" handler with infoType "act". Any
			// non-empty text it returns is shown as the message, and empty text counts as success.
			param.setKey("deleteOrg");
			param.setParams("infoType", "act");
			String msg  = String.valueOf(uctProxyManager.doInvoke(param));
			if(Validator.isNotNull(msg)){
				result.setMessage(msg);
			} else {
				result.setEntity("true");
				result.setMessage("信息删除成功！");
			}
			
		} else {
			result.setMessage("请选择要删除的资源！");
		}
	}

	/**
	 * 获取树结构
	 * 
	 * @param result
	 * @param param
	 */
	@SuppressWarnings("unchecked")
	private void actTree(ResultEntity result, ParamsVo param) {
		JSONArray jary = new JSONArray();
		// Without an id the listing starts at root father id "0". Only the direct children
		// matching this father and sysEname are returned.
		String id = Validator.getDefaultStr(String.valueOf(param.getParams("id")), "0");
		String sysEname = Validator.getDefaultStr(String.valueOf(param.getParams("sysEname")), "");
		ParamsVo<Act> pvo = new ParamsVo<Act>();
		Act act = new Act();
		act.setFatherId(id);
		act.setSysEname(sysEname);
		pvo.setObj(act);
		List<Act> actList = actManager.getList(pvo);
		// An empty result still sets an empty JSONArray as the entity.
		if (Validator.isEmpty(actList)) {
			result.setEntity(jary);
			return;
		}
		String fullEname = "";
		String actId = String.valueOf(param.getParams("actId"));
		if ("0".equals(id) && Validator.isNotNull(actId)) {
			pvo = new ParamsVo<Act>();
			pvo.setInfoId(actId);
			Act avo = (Act) actManager.getInfoById(pvo);
			if (null != avo) {
				fullEname = avo.getFullEname();
			}
		}
		// Acts go into the array as they are, not as TreeNode objects.
		for (int i = 0; i < actList.size(); i++) {
			Act vo = actList.get(i);
			jary.add(vo);
		}
		result.setEntity(jary);

	}

	/**
	 * 转树结构
	 * 
	 * @param vo
	 * @return
	 */
	private TreeNode toTreeVo(Act vo) {
		// A node with a positive subCount starts "closed", and any other node starts "opened".
		TreeNode tvo = new TreeNode();
		tvo.setChecked("checked");
		tvo.setIconCls("");
		if (vo.getSubCount() > 0) {
			tvo.setState("closed");
		} else {
			tvo.setState("opened");
		}
		tvo.setId(vo.getActId());
		tvo.setText(vo.getActCname());
		return tvo;
	}

	/**
	 * 获取树
	 * 
	 * @param treeNode
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private TreeNode getSubTree(TreeNode treeNode, Act act, String fullEname) {
		// Attaches every descendant of act under treeNode, running one getList query per node. A
		// child whose fullEname is a prefix of the given fullEname is forced open. For example,
		// with "/sys/user/add", the children "/sys" and "/sys/user" open. Recursion ends at acts
		// with no children.
		ParamsVo<Act> pvo = new ParamsVo<Act>();
		Act actvo = new Act();
		actvo.setFatherId(act.getActId());
		pvo.setObj(actvo);
		List<Act> list = actManager.getList(pvo);
		List<TreeNode> children = new ArrayList<TreeNode>();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				Act vo = list.get(i);
				TreeNode tvo = toTreeVo(vo);
				if (fullEname.startsWith(vo.getFullEname())) {
					tvo.setState("opened");
				}
				children.add(getSubTree(tvo, vo, fullEname));
			}
		}
		treeNode.setChildren(children);
		return treeNode;
	}

	public void setActManager(ActManager actManager) {
		this.actManager = actManager;
	}

	public void setUctProxyManager(ProxyManager uctProxyManager) {
		this.uctProxyManager = uctProxyManager;
	}

	/**
	 * Fills full names only when fullEname is empty. With father "0", ename "sys" gives "/sys".
	 * With a parent at "/sys", ename "user" gives "/sys/user", and sysEname comes from the parent.
	 * A parent with an empty fullEname or fullCname contributes its ename or cname instead. The
	 * father id must resolve to an act.
	 */
	private void buildAct(Act item) {
		// 根据父权限生成全路径
		if (Validator.isNull(item.getFullEname())) {
			if (!"0".equals(item.getFatherId())) {
				ParamsVo<Act> pvo = new ParamsVo<Act>();
				pvo.setInfoId(item.getFatherId());
				Act act = (Act) actManager.getInfoById(pvo);
				item.setFullEname(Validator.getDefaultStr(act.getFullEname(), act.getActEname()) + "/" + item.getActEname());
				item.setFullCname(Validator.getDefaultStr(act.getFullCname(), act.getActCname()) + "/" + item.getActCname());
				item.setSysEname(act.getSysEname());
			} else {
				item.setFullEname("/" + item.getActEname());
				item.setFullCname("/" + item.getActCname());
			}
		}
	}
}
