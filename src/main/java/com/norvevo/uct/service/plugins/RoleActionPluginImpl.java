/*
 * Routes role and system requests, chosen by the "method" parameter, to private handlers that
 * create, update and delete roles, build the action tree with grant flags, and create, list or
 * fetch system records. Every handler fills the one ResultEntity that execute creates with result
 * "true", so most failures show up only in the message text. Roles are stored through the
 * inherited save, which getBaseManager wires to roleManager. Actions, grants, orgs and systems
 * come from the injected managers and the action DAO. All of these arrive through setters and must
 * be set before execute is called.
 */
package com.norvevo.uct.service.plugins;

import com.norvevo.api.manager.BaseManager;
import com.norvevo.api.manager.ProxyManager;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;
import com.norvevo.tools.ClassToolsUtil;
import com.norvevo.tools.DateUtils;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.entity.Act;
import com.norvevo.uct.common.entity.ActGive;
import com.norvevo.uct.common.entity.Org;
import com.norvevo.uct.common.entity.Role;
import com.norvevo.uct.common.entity.Sys;
import com.norvevo.uct.manager.ActGiveManager;
import com.norvevo.uct.manager.OrgManager;
import com.norvevo.uct.manager.RoleManager;
import com.norvevo.uct.manager.SysManager;

import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class RoleActionPluginImpl extends AbstractSuperPlugin {

	/**
	 * The collaborators below are assigned only through the setters at the end of the class and
	 * are never created here, so each must be injected before execute runs.
	 */
	private RoleManager roleManager;

	private ProxyManager uctProxyManager;
	
	private ActGiveManager actGiveManager;
	
	private OrgManager orgManager;
	
	private SysManager sysManager;
	
	private IDao actDao;
	
	@Override
	public Object execute(ParamsVo param) throws Exception {

		ResultEntity result = new ResultEntity();
		result.setResult("true");
		// An unknown method falls through every branch and returns result "true" with no entity or
		// message. The first four names are matched case-sensitively, the system ones with
		// equalsIgnoreCase.
		String method = String.valueOf(param.getParams("method"));
		if ("save".equals(method)) {
			result = save(result, param);
		} else if ("delete".equals(method)) {
			result = delete(result, param);
		} else if ("roleActData".equals(method)) {
			// The ifIus value switches where grants come from: without it they are read per role,
			// with it per ius record from the uct_act_ius table.
			String iusActData = String.valueOf(param.getParams("ifIus")); 
			if(Validator.isNull(iusActData)){
				result = roleActionData(result, param);
			}else{
				result = iusActionData(result, param);
			}
		} else if ("roleInfo".equals(method)) {
			ParamsVo<Role> vo = new ParamsVo<Role>();
			String roleId = String.valueOf(param.getParams("roleId"));
			vo.setInfoId(roleId);
			result.setEntity(roleManager.getInfoById(vo));
			result.setMessage("查询成功");
		}else if("saveSys".equalsIgnoreCase(method)){
			saveSys(result, param);
		}else if("delSys".equalsIgnoreCase(method)){
			// delSys 不做任何处理
		}else if("listSys".equalsIgnoreCase(method)){
			listSys(result, param);
		}else if("sysInfo".equalsIgnoreCase(method)){
			ParamsVo<Sys> vo = new ParamsVo<Sys>();
			String sysId = String.valueOf(param.getParams("sysId"));
			vo.setInfoId(sysId);
			result.setEntity(sysManager.getInfoById(vo));
			result.setMessage("查询成功");
		}
		return result;
	}

	private ResultEntity save(ResultEntity result, ParamsVo param){
		ParamsVo<Role> vo = new ParamsVo<Role>();
		Role item = new Role();
		// Request keys are copied into a Role. A non-empty roleId means update, otherwise insert.
		// The delStatus field carries the id of the org the role belongs to.
		item = (Role) ClassToolsUtil.getInstance().convert2Bean(param.getParams(), item);
		long times = DateUtils.toLong(new Date());
		String userEname = String.valueOf(param.getParams("nowUserEname"));
		String orgId  = String.valueOf(param.getParams("orgId"));
		if (Validator.isNotNull(item.getRoleId())){  // 更新
			item.setUpdateTime(times);
			item.setUpdateUser(userEname);
			// On update, only a role that has no org yet is attached to the request's orgId, and
			// its remark becomes that org's full name.
			if(Validator.isNull(item.getDelStatus())&&Validator.isNotNull(orgId)){
				item.setDelStatus(orgId);
				ParamsVo<Org> oVo = new ParamsVo<Org>();
				oVo.setInfoId(item.getDelStatus());
				Org org = (Org) orgManager.getInfoById(oVo);
				item.setRoleRemark(org.getFullCname());
			}
		}else{ // 添加
			item.setCreateUser(userEname);
			item.setSysEname("uct");
			String orgParam = item.getDelStatus();
			if (Validator.isNotNull(orgParam)){
				item.setDelStatus(orgParam);
			}
			// When org_act_switch is "1", the request orgId overrides any delStatus sent in the
			// role fields.
			if("1".equals(SystemTools.getInstance().getValue("org_act_switch"))&&Validator.isNotNull(orgId)){
				item.setDelStatus(orgId);
			}
			item.setUpdateCount(0);
			item.setCreateTime(times);
			item.setRoleStatus(1);
			if(Validator.isNotNull(item.getDelStatus())){
				ParamsVo<Org> oVo = new ParamsVo<Org>();
				oVo.setInfoId(item.getDelStatus());
				Org org = (Org) orgManager.getInfoById(oVo);
				// A new role's remark holds the org's getOrgCname value, while the update path
				// above uses getFullCname.
				item.setRoleRemark(org.getOrgCname());
			}
			vo.setObj(item);
			vo.setKey("checkRoleEname");
			// checkRoleEname must return exactly "true". Anything else stops the insert before
			// super.save is reached.
			String flag = String.valueOf(roleManager.execute(vo));
			if(!"true".equals(flag)){
				result.setMessage("角色标识已存在,操作失败！");
				return result;
			}
			String synchSub = String.valueOf(param.getParams("synchSub"));
			// orgId and synchSub travel with inserts only; updates pass no extra params to
			// super.save.
			vo.setParams("orgId", item.getDelStatus());
			vo.setParams("synchSub", synchSub);
		}
		vo.setObj(item);
		// The entity is set only when the flag is "T", so callers can test the entity for success.
		// The message always echoes the raw flag.
		ResultMsg msg = super.save(vo, item.getRoleId());
		if ("T".equals(msg.getFlag())){
			result.setEntity(msg.getFlag());
			result.setMessage(msg.getFlag());
		}else{
			result.setMessage(msg.getFlag());
		}
		return result; 
	}

	private ResultEntity delete(ResultEntity result, ParamsVo param)  {
		ParamsVo<Role> vo = new ParamsVo<Role>();
		String id = String.valueOf(param.getParams("roleId"));
		if (Validator.isNotNull(id)){
			vo.setInfoId(id);  // 还需要判断是否已分配
			vo.setKey("deleteOrg");
			vo.setParams("infoType", "role");  // 进行分类
			// The proxy's deleteOrg operation, with infoType "role", does the removal. Any
			// non-empty return is taken as a failure and an empty one as success.
			String msg = String.valueOf(uctProxyManager.doInvoke(vo));
			if(Validator.isNotNull(msg)){		
		        result.setMessage("删除失败！");
		        return result;
		    }
		}else{
			result.setMessage("请选择要删除的角色！");
			return result;
		}
		
		result.setEntity("T");
		result.setMessage("删除角色成功！");
	    return result;	
	}
	
	private ResultEntity roleActionData(ResultEntity result, ParamsVo param){
		// parentId falls back to "0" when no id is given, so the first call loads the top level
		// and later calls load one node's children.
		String parentId = StrUtil.doNull(String.valueOf(param.getParams("id")), "0");
		String roleId = String.valueOf(param.getParams("roleId"));
		Act actVo = new Act();
		actVo.setFatherId(parentId);
		ParamsVo<Act> vo = new ParamsVo<Act>();
		vo.setObj(actVo);
		String nowOrgId = String.valueOf(param.getParams("nowOrgId"));
		// Org filtering is added only when a current org is known and org_act_switch is "1";
		// sysUser falls back to "0".
		if(Validator.isNotNull(nowOrgId)&&"1".equals(SystemTools.getInstance().getValue("org_act_switch"))){
			vo.setParams("userOrgId", nowOrgId);
			vo.setParams("sysUser", StrUtil.doNull(String.valueOf(param.getParams("nowSysUser")), "0"));
		}
		vo.setKey("findActForOrg");

		List<Act> actList = (List<Act>)uctProxyManager.doInvoke(vo);
		ParamsVo<ActGive> agVo = new ParamsVo<ActGive>();
		agVo.setParams("roleId", roleId);
		agVo.setParams("giveType", "role");  // 用户赋权判断
		agVo.setKey("GiveListByOrgId");
		List<ActGive> giveList = (List<ActGive>)actGiveManager.execute(agVo);
		
		JSONArray jary = new JSONArray();
		for (int i = 0; i < actList.size(); i++ ) {
			Act act = actList.get(i);
			JSONObject jvo = JSONObject.fromObject(act);
			// This sets the tree state for lazy loading. An action with subCount 3 becomes
			// "closed" so it can be expanded, while null or 0 gives "opened".
			if (act.getSubCount() != null && act.getSubCount() > 0) {
				jvo.put("state", "closed");
			}else{
				jvo.put("state", "opened");
			}
			// hasGive is "T" when the role's grant list, fetched once before the loop, contains
			// this action.
			String hasGive = hasGive(giveList, act.getActId()) ? "T" : "F";
			jvo.put("hasGive", hasGive);
			jary.add(jvo);
		}
		
		result.setEntity(jary);
		result.setMessage("查询成功");
		return result;
	}
	
	private ResultEntity iusActionData(ResultEntity result, ParamsVo param){
		String parentId = StrUtil.doNull(String.valueOf(param.getParams("id")), "0");
		String iusId = String.valueOf(param.getParams("iusId"));
		Act actVo = new Act();
		actVo.setFatherId(parentId);
		ParamsVo<Act> vo = new ParamsVo<Act>();
		vo.setObj(actVo);
		String nowOrgId = String.valueOf(param.getParams("nowOrgId"));
		if(Validator.isNotNull(nowOrgId)&&"1".equals(SystemTools.getInstance().getValue("org_act_switch"))){
			vo.setParams("userOrgId", nowOrgId);
			vo.setParams("sysUser", StrUtil.doNull(String.valueOf(param.getParams("nowSysUser")), "0"));
		}
		vo.setKey("findActForOrg");

		List<Act> actList = (List<Act>)uctProxyManager.doInvoke(vo);
		
		// This builds the same tree as roleActionData; only the grant source differs. Grants are
		// read straight from uct_act_ius with result caching off, so the rows are fetched on every
		// call.
		MethodParam params = new MethodParam("ByObjInfo", "", "", Act.class.getName());
		// iusId 作为参数绑定，防止 SQL 被注入
		params.setSqlStr("select act_id from uct_act_ius where ius_id=:iusId");
		params.setParams("iusId", iusId);
		params.setResultCache(false);
		List giveList = actDao.select(params);
		
		JSONArray jary = new JSONArray();
		for (int i = 0; i < actList.size(); i++ ) {
			Act act = actList.get(i);
			JSONObject jvo = JSONObject.fromObject(act);
			if (act.getSubCount() != null && act.getSubCount() > 0) {
				jvo.put("state", "closed");
			}else{
				jvo.put("state", "opened");
			}
			String hasGive = hasGiveIus(giveList, act.getActId()) ? "T" : "F";
			jvo.put("hasGive", hasGive);
			jary.add(jvo);
		}
		
		result.setEntity(jary);
		result.setMessage("查询成功");
		return result;
	}

	/**
	 * Returns true when any row's String.valueOf form equals actId, and false for an empty list.
	 * For rows "a1" and "b2", actId "b2" gives true and "c3" gives false.
	 */
	protected boolean hasGiveIus(List giveList, String actId) {
		if (Validator.isEmpty(giveList))
			return false;
		for(int j = 0; j < giveList.size(); j++ ){
			String give = String.valueOf(giveList.get(j));
			if(actId.equals(give)){
				return true;
			}
		}
		return false;
	}

	private void listSys(ResultEntity result, ParamsVo param) {
		ParamsVo<Sys> vo = new ParamsVo<Sys>();
		Sys item = new Sys();
		item = (Sys) ClassToolsUtil.getInstance().convert2Bean(param.getParams(), item);  // key-value转换成Sys对象
		// A non-empty pageSize selects a paged query, with pageIndex passed on as given. Otherwise
		// every matching system is returned.
		String pageSize = Validator.getDefaultStr(String.valueOf(param.getParams("pageSize")), "");
		String pageIndex = Validator.getDefaultStr(String.valueOf(param.getParams("pageIndex")), "");
		vo.setObj(item);
		if (Validator.isNotNull(pageSize)) {
			vo.setParams("pageIndex", pageIndex);
			vo.setParams("pageSize", pageSize);
			Page pageList = sysManager.getPageInfo(vo);
			result.setEntity(pageList);
		} else {
			result.setEntity(sysManager.getList(vo));
		}
		result.setMessage("查询成功");
	}
	
	private void saveSys(ResultEntity result, ParamsVo param){
		ParamsVo<Sys> vo = new ParamsVo<Sys>();
		Sys item = new Sys();
		item = (Sys) ClassToolsUtil.getInstance().convert2Bean(param.getParams(), item);
		long times = DateUtils.toLong(new Date());
		// A non-empty sysId means update through editInfo; otherwise the system is inserted after
		// checkSysEname returns "true". Each failure sets its own message and returns early,
		// leaving result "true".
		if (Validator.isNotNull(item.getSysId())){  // 更新
			item.setUpdateTime(times);
			vo.setObj(item);
			boolean mark = sysManager.editInfo(vo);
			if(!mark){
				result.setMessage("系统信息修改失败！");
				return ;
			}
			result.setEntity(mark);
		}else{
			item.setCreateTime(times);
			vo.setObj(item);
			vo.setKey("checkSysEname");
			String flag = String.valueOf(sysManager.execute(vo));
			if(!"true".equals(flag)){
				result.setMessage("该系统标识已经存在，操作失败！");
				return ;
			}
			// A blank id from saveInfo counts as a failed insert; otherwise the new id becomes the
			// entity.
			String id = sysManager.saveInfo(vo);
			if(Validator.isNull(id)){
				result.setMessage("系统信息添加失败！");
				return;
			}else{
				result.setEntity(id);
			}
		}
		result.setMessage("系统信息保存成功！");
	}
	
	
	/**
	 * Supplies roleManager to AbstractSuperPlugin, so the inherited save called from save() stores
	 * roles through it.
	 */
	@Override
	protected BaseManager getBaseManager() {
		return roleManager;
	}

	public void setRoleManager(RoleManager roleManager) {
		this.roleManager = roleManager;
	}

	public void setUctProxyManager(ProxyManager uctProxyManager) {
		this.uctProxyManager = uctProxyManager;
	}


	public void setActGiveManager(ActGiveManager actGiveManager) {
		this.actGiveManager = actGiveManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}


	public void setSysManager(SysManager sysManager) {
		this.sysManager = sysManager;
	}


	public void setActDao(IDao actDao) {
		this.actDao = actDao;
	}

}
