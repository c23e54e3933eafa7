/*
 * Deletes an org or a dept after checking that no user, dept or child entry still refers to it. It
 * then removes the function grants, org data rights, role grants and, when the "org_act_switch"
 * setting is "1", the roles tied to it, and finally the entity itself. When the final delete
 * succeeds, it clears the cached grants for that id. doDelInfo also handles the user, act and role
 * types; execute runs no pre-delete check for them. It returns an empty string on success or the
 * first message produced.
 */
package com.norvevo.uct.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.database.constant.Validator;
import com.norvevo.uct.common.entity.ActGive;
import com.norvevo.uct.common.entity.DataRight;
import com.norvevo.uct.common.entity.Dept;
import com.norvevo.uct.common.entity.Org;
import com.norvevo.uct.common.entity.RoleGive;
import com.norvevo.uct.common.entity.User;
import com.norvevo.uct.manager.ActGiveManager;
import com.norvevo.uct.manager.ActManager;
import com.norvevo.uct.manager.DataRightManager;
import com.norvevo.uct.manager.DeptManager;
import com.norvevo.uct.manager.OrgManager;
import com.norvevo.uct.manager.RoleGiveManager;
import com.norvevo.uct.manager.RoleManager;
import com.norvevo.uct.manager.UserManager;

/**
 * 
 * 机构删除插件
 * 
 * 
 */
public class DeleteOrgPlugins implements PluginConnector {

	private OrgManager orgManager;
	private UserManager userManager;
	private DeptManager deptManager;
	private ActGiveManager actGiveManager;// 功能授权
	private DataRightManager dataRightManager;// 数据授权(机构)
	private RoleManager roleManager;// 角色
	private ActManager actManager;// 功能
	private RoleGiveManager roleGiveManager;// 角色授权
	
	public Object execute(ParamsVo vo) throws Exception {
		String result = "";
		String infoType = String.valueOf(vo.getParams("infoType"));
		// For orgs, a non-empty orgId parameter replaces the infoId; depts use infoId as given.
		if("org".equals(infoType)){
			if(Validator.isNotNull(String.valueOf(vo.getParams("orgId")))){
				String infoId = String.valueOf(vo.getParams("orgId"));
				vo.setInfoId(infoId);
			}
			result = checkDelInfo(vo.getInfoId());
		}else if("dept".equals(infoType)){
			result = checkDelDeptInfo(vo.getInfoId());
		}
		// Any check message stops the call before anything is deleted.
		if(Validator.isNotNull(result)){
			return result;
		}
		result = doDelInfo(vo,infoType);
		if (Validator.isNotNull(result)) {
			return result;
		}else{
			// The cache is cleared only after the final entity delete reports success.
			ActCacheHelper.getInstance().delCache(vo.getInfoId(),infoType);
		}
		return "";
	}

	/**
	 * One ParamsVo is reused with its object swapped; the checks run in order (users, depts, child
	 * orgs) and stop at the first non-zero count.
	 */
	private String checkDelInfo(String orgId) {
		User user = new User();
		ParamsVo vo = new ParamsVo();
		user.setOrgId(orgId);
		vo.setObj(user);
		// 根据orgId判断用户是否存在
		long usNum = userManager.countInfo(vo);
		if (usNum > 0) {
			return "机构下存在用户,不能删除此机构";
		}
		Dept dept = new Dept();
		dept.setOrgId(orgId);
		vo.setObj(dept);
		// 根据orgId判断部门是否存在
		long dpNum = deptManager.countInfo(vo);
		if (dpNum > 0) {
			return "机构下存在部门,不能删除此机构";
		}
		Org org = new Org();
		org.setFatherId(orgId);
		vo.setObj(org);
		// 根据orgId判断子机构是否存在
		long orgNum = orgManager.countInfo(vo);
		if (orgNum > 0) {
			return "机构下存在子机构,不能删除此机构";
		}
		return "";
	}
	
	/**
	 * Checks users in the dept first, then child depts found by fatherId.
	 */
	private String checkDelDeptInfo(String deptId) {
		User user = new User();
		ParamsVo vo = new ParamsVo();
		user.setDeptId(deptId);
		vo.setObj(user);
		// 根据deptId判断用户是否存在
		long usNum = userManager.countInfo(vo);
		if (usNum > 0) {
			return "部门下存在用户,不能删除此部门";
		}
		Dept dept = new Dept();
		dept.setFatherId(deptId);
		vo.setObj(dept);
		// 根据deptId判断子部门是否存在
		long dpNum = deptManager.countInfo(vo);
		if (dpNum > 0) {
			return "部门下存在子机构,不能删除此部门";
		}
		
		return "";
	}
	
	
	/*
	 * 删除信息及其关联的授权
	 * (infoType为org、dept、user、act或者role)
	 */
	private String doDelInfo(ParamsVo vo,String infoType){
		ParamsVo param = new ParamsVo();
		ActGive ag = new ActGive();
		
		// Act grants are matched by actId; every other type by roleId plus giveType, since grants
		// store the target id in roleId.
		if("act".equals(infoType)){
			ag.setActId(vo.getInfoId());
		}else{
			ag.setRoleId(vo.getInfoId());
			ag.setGiveType(infoType);
		}
		param.setObj(ag);
		// 删除功能授权
		actGiveManager.deleteInfo(param);
		// Data rights are matched by dataName "org" and dataKey set to the deleted id.
		if("org".equals(infoType) || "dept".equals(infoType) || "user".equals(infoType)){
			DataRight dr = new DataRight();
			dr.setDataName("org");
			dr.setDataKey(vo.getInfoId());
			param.setObj(dr);
			// 删除机构授权
			dataRightManager.deleteInfo(param);
		}
		
		if("role".equals(infoType) || "user".equals(infoType)){
			RoleGive roleGive = new RoleGive();
			if("role".equals(infoType)){
				roleGive.setRoleId(vo.getInfoId());
			}else{
				roleGive.setUserId(vo.getInfoId());
			}
			param.setObj(roleGive);
			//删除角色授权
			roleGiveManager.deleteInfo(param);
		}
		
		// The switch is read from SystemTools on each call.
		if("1".equals(SystemTools.getInstance().getValue("org_act_switch"))){
			//查询此角色;或者机构对应的角色是否存在并进行删除
			if("role".equals(infoType)||"org".equals(infoType)){
				ParamsVo paramv = new ParamsVo();
				paramv.setInfoId(vo.getInfoId());
				// The key passes the info type, role or org, to roleManager.
				paramv.setKey(infoType);
				roleManager.deleteInfo(paramv);
			}
		}
		boolean mark = false;
		// The key is emptied before the same vo goes to the entity managers below.
		vo.setKey("");
		if("org".equals(infoType)){
			// 删除此机构
			mark = orgManager.deleteInfo(vo);
		}else if("dept".equals(infoType)){
			// 删除此部门
			mark = deptManager.deleteInfo(vo);
		}else if("user".equals(infoType)){
			//删除用户
			mark = userManager.deleteInfo(vo);
		}else if("act".equals(infoType)){
			//删除功能
			mark = actManager.deleteInfo(vo);
		}else if("role".equals(infoType)){
			//删除角色
			mark = roleManager.deleteInfo(vo);
		}
		// An info type outside the five listed leaves mark false and returns the failure message.
		if (!mark) {
			return "删除信息失败!";
		}
		
		return "";
	}

	

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public void setUserManager(UserManager userManager) {
		this.userManager = userManager;
	}

	public void setDeptManager(DeptManager deptManager) {
		this.deptManager = deptManager;
	}

	public void setActGiveManager(ActGiveManager actGiveManager) {
		this.actGiveManager = actGiveManager;
	}

	public void setDataRightManager(DataRightManager dataRightManager) {
		this.dataRightManager = dataRightManager;
	}

	public void setRoleManager(RoleManager roleManager) {
		this.roleManager = roleManager;
	}

	public void setActManager(ActManager actManager) {
		this.actManager = actManager;
	}

	public void setRoleGiveManager(RoleGiveManager roleGiveManager) {
		this.roleGiveManager = roleGiveManager;
	}

	

}
