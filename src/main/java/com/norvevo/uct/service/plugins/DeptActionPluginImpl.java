/*
 * Routes a request by its "method" parameter to one of three department operations: save (insert
 * or update), delete, or list one level of the permission tree marked with what the department has
 * been given. Each operation fills the same ResultEntity, which starts with result "true". A
 * method value that matches no branch returns it unchanged, with no entity or message. Save builds
 * each department's full path names from its parent's stored paths, so a parent must already exist
 * before its children are saved. Delete and the permission lookup go through the injected proxy
 * manager.
 */
package com.norvevo.uct.service.plugins;

import com.norvevo.api.manager.BaseManager;
import com.norvevo.api.manager.ProxyManager;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.tools.ClassToolsUtil;
import com.norvevo.tools.DateUtils;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.entity.Act;
import com.norvevo.uct.common.entity.ActGive;
import com.norvevo.uct.common.entity.Dept;
import com.norvevo.uct.common.entity.Org;
import com.norvevo.uct.manager.ActGiveManager;
import com.norvevo.uct.manager.ActManager;
import com.norvevo.uct.manager.DeptManager;
import com.norvevo.uct.manager.OrgManager;

import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class DeptActionPluginImpl extends AbstractSuperPlugin {
	/**
	 * Also returned by getBaseManager, so the inherited save works against the same manager.
	 */
	private DeptManager deptManager;
	private ProxyManager uctProxyManager;
	private OrgManager orgManager;
	private ActManager actManager;
	private ActGiveManager actGiveManager;


	@Override
	public Object execute(ParamsVo param) throws Exception {
		ResultEntity result = new ResultEntity();
		result.setResult("true");

		// String.valueOf turns a missing parameter into the text "null", so a missing method falls
		// through every branch.
		String method = String.valueOf(param.getParams("method"));
		if ("save".equals(method)) {
			result = save(result, param);
		} else if ("delete".equals(method)) {
			result = delete(result, param);
		} else if ("deptActData".equals(method)) {
			result = deptActData(result, param);
		}
		return result;

	}

	/**
	 * 
	 * 保存及更新
	 * 
	 * @param result
	 * @param param
	 * @return
	 */
	private ResultEntity save(ResultEntity result, ParamsVo param) {
		ParamsVo<Dept> vo = new ParamsVo<Dept>();
		Dept item = new Dept();
		// Copies request parameters onto a new Dept by property name. Whether deptId came in
		// decides insert or update below.
		item = (Dept) ClassToolsUtil.getInstance().convert2Bean(param.getParams(), item);
		long times = DateUtils.toLong(new Date());
		// 无父部门时作为根部门
		if (Validator.isNull(item.getFatherId())) {
			item.setFatherId("0");
		}
		// 获取orgEname
		if (Validator.isNotNull(item.getOrgId()) && Validator.isNull(item.getOrgEname())) {
			ParamsVo<Org> ovo = new ParamsVo<Org>();
			ovo.setInfoId(item.getOrgId());
			Org org = (Org) orgManager.getInfoById(ovo);
			item.setOrgEname(org.getOrgEname());
		}
		String userEname = String.valueOf(param.getParams("nowUserEname"));
		// A non-empty deptId means update; an empty one means insert.
		if (Validator.isNotNull(item.getDeptId())) {
			// 更新
			if (!"0".equals(item.getFatherId())) {
				ParamsVo<Dept> pvo = new ParamsVo<Dept>();
				pvo.setInfoId(item.getFatherId());
				Dept parentDept = (Dept) deptManager.getInfoById(pvo);
				// Each level appends one segment to the parent's paths. For example, parent
				// fullEname "/hq" and deptEname "it" give "/hq/it". A root department named "hq"
				// gets "/hq".
				item.setFullEname(parentDept.getFullEname() + "/" + item.getDeptEname());
				item.setFullCname(parentDept.getFullCname() + "/" + item.getDeptCname());
			} else {
				item.setFullEname("/" + item.getDeptEname());
				item.setFullCname("/" + item.getDeptCname());
			}
			item.setUpdateTime(times);
			// A null count is treated as 0, so the first update stores 1.
			int updateCount = item.getUpdateCount() == null ? 0 : item.getUpdateCount();
			item.setUpdateCount(updateCount + 1);
			item.setUpdateUser(userEname);
		} else {
			if (Validator.isNull(item.getFatherId())) {
				item.setFatherId("0");
			}
			if (!"0".equals(item.getFatherId())) {
				ParamsVo<Dept> pvo = new ParamsVo<Dept>();
				pvo.setInfoId(item.getFatherId());
				Dept parentDept = (Dept) deptManager.getInfoById(pvo);
				item.setFullEname(parentDept.getFullEname() + "/" + item.getDeptEname());
				item.setFullCname(parentDept.getFullCname() + "/" + item.getDeptCname());
			} else {
				item.setFullEname("/" + item.getDeptEname());
				item.setFullCname("/" + item.getDeptCname());
			}
			item.setCreateUser(userEname);
			// sysEname falls back to "uct" when the request has none.
			item.setSysEname(StrUtil.doNull(param.getParamsToStr("sysEname"), "uct"));
			item.setUpdateCount(0);
			item.setCreateTime(times);
			vo.setObj(item);
			// The "checkCodeName" check runs only on insert. Any non-empty answer stops the save
			// and is returned as the message, with result still "true" and no entity.
			vo.setKey("checkCodeName");
			String msg = String.valueOf(deptManager.execute(vo));
			if (Validator.isNotNull(msg)) {
				result.setMessage(msg);
				return result;
			}
			
		}
		vo.setObj(item);
		// Hands the prepared Dept and its deptId to the inherited save.
		ResultMsg msg = super.save(vo, item.getDeptId());
		// The entity is set only when the flag is "T". The message carries the flag either way.
		if ("T".equals(msg.getFlag())) {
			result.setEntity(msg.getFlag());
			result.setMessage(msg.getFlag());
		} else {
			result.setMessage(msg.getFlag());
		}

		return result;
	}

	/**
	 * 
	 * 删除单个部门对象
	 * 
	 * @param result
	 * @param param
	 * @return
	 */
	private ResultEntity delete(ResultEntity result, ParamsVo param) {
		ParamsVo<Dept> vo = new ParamsVo<Dept>();
		// Delete goes through the proxy under the "deleteOrg" key with infoType "dept". Any
		// non-empty reply counts as failure.
		String id = String.valueOf(param.getParams("deptId"));
		if (Validator.isNotNull(id)) {
			vo.setKey("deleteOrg");
			vo.setInfoId(id);
			vo.setParams("infoType", "dept");
			String msg = String.valueOf(uctProxyManager.doInvoke(vo));
			if (Validator.isNotNull(msg)) {
				result.setMessage("删除失败！");
				return result;
			}
		} else {
			result.setMessage("请选择要删除的部门！");
			return result;
		}
		result.setEntity("T");
		result.setMessage("删除部门成功！");
		return result;
	}

	/**
	 * 
	* @Title: deptActData
	* @Description: 获取父权限下的子权限，并标记当前部门是否已分配
	* @param result
	* @param param
	* @return ResultEntity 返回类型
	 */
	private ResultEntity deptActData(ResultEntity result, ParamsVo param) {
		// With no id the lookup starts at the top level, fatherId "0".
		String parentId = StrUtil.doNull(String.valueOf(param.getParams("id")), "0");
		String deptId = String.valueOf(param.getParams("deptId"));
		Act actVo = new Act();
		actVo.setFatherId(parentId);
		ParamsVo<Act> vo = new ParamsVo<Act>();
		vo.setObj(actVo);
		String nowOrgId = String.valueOf(param.getParams("nowOrgId"));
		String nowDeptId = String.valueOf(param.getParams("nowDeptId"));
		// Filtering applies only when org_act_switch is "1". nowOrgId takes precedence over
		// nowDeptId. sysUser defaults to "0".
		if (!Validator.isNull(nowOrgId) && "1".equals(SystemTools.getInstance().getValue("org_act_switch"))) {
			vo.setParams("userOrgId", nowOrgId);
			vo.setParams("sysUser", StrUtil.doNull(String.valueOf(param.getParams("nowSysUser")), "0"));
		} else if (Validator.isNotNull(nowDeptId) && "1".equals(SystemTools.getInstance().getValue("org_act_switch"))) {
			vo.setParams("userDeptId", nowDeptId);
			vo.setParams("sysUser", StrUtil.doNull(String.valueOf(param.getParams("nowSysUser")), "0"));
		}
		vo.setKey("findActForOrg");
		List<Act> actList = (List<Act>)uctProxyManager.doInvoke(vo);
		ParamsVo<ActGive> agVo = new ParamsVo<ActGive>();
		agVo.setParams("roleId", deptId);
		agVo.setParams("giveType", "dept");
		agVo.setKey("GiveListByOrgId");
		// Fetches the grants recorded for this department, giveType "dept" with deptId as roleId,
		// so each Act can be flagged below.
		List<ActGive> giveList = (List<ActGive>)actGiveManager.execute(agVo);
		JSONArray jary = new JSONArray();
		for (int i = 0; i < actList.size(); i++) {
			Act act = actList.get(i);
			JSONObject jvo = JSONObject.fromObject(act);
			// Nodes with children report "closed"; leaves, with subCount null or 0, report
			// "opened".
			if (act.getSubCount() != null && act.getSubCount() > 0) {
				jvo.put("state", "closed");
			} else {
				jvo.put("state", "opened");
			}
			// The hasGive check against the department's grants for this actId is written as "T"
			// or "F".
			String hasGive = hasGive(giveList, act.getActId()) ? "T" : "F";
			jvo.put("hasGive", hasGive);
			jary.add(jvo);
		}
		result.setEntity(jary);
		result.setMessage("查询成功");
		return result;
	}


	@Override
	protected BaseManager getBaseManager() {
		return deptManager;
	}

	/**
	 * The managers are injected through these setters and must all be set before execute runs.
	 */
	public void setDeptManager(DeptManager deptManager) {
		this.deptManager = deptManager;
	}

	public void setUctProxyManager(ProxyManager uctProxyManager) {
		this.uctProxyManager = uctProxyManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public void setActManager(ActManager actManager) {
		this.actManager = actManager;
	}

	public void setActGiveManager(ActGiveManager actGiveManager) {
		this.actGiveManager = actGiveManager;
	}



}
