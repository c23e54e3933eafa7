/*
 * Grants or revokes one function (act) permission for an org, user, dept or role target, chosen by
 * the "flag" parameter. On "add" it fills an ActGive from the act and from the target record,
 * which it loads through the manager for actGiveType, then saves it. If the save returns an id, it
 * writes the act's full name and URL into ActCacheHelper's cache for that target. Any other flag
 * deletes by actId and target id and clears that cache entry. It returns an empty string on
 * success or a failure message, and every injected manager used on a path must be set before
 * execute runs.
 */
package com.norvevo.uct.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.database.constant.Validator;
import com.norvevo.uct.common.entity.Act;
import com.norvevo.uct.common.entity.ActGive;
import com.norvevo.uct.common.entity.Dept;
import com.norvevo.uct.common.entity.Org;
import com.norvevo.uct.common.entity.Role;
import com.norvevo.uct.common.entity.User;
import com.norvevo.uct.manager.ActGiveManager;
import com.norvevo.uct.manager.ActManager;
import com.norvevo.uct.manager.DeptManager;
import com.norvevo.uct.manager.OrgManager;
import com.norvevo.uct.manager.RoleManager;
import com.norvevo.uct.manager.UserManager;

public class ActGiveExecutePlugins implements PluginConnector {

	private ActManager actManager;
	private ActGiveManager actGiveManager;
	private UserManager userManager;
	private RoleManager roleManager;
	private OrgManager orgManager;
	private DeptManager deptManager;
	
	public Object execute(ParamsVo vo) throws Exception {
		String result = "";
		// Only the exact value "add" creates a grant; every other flag value goes to the delete
		// branch.
		String flag = String.valueOf(vo.getParams("flag"));
		String actId = String.valueOf(vo.getParams("actId"));
		String objId = String.valueOf(vo.getParams("objId"));
		String actGiveType = String.valueOf(vo.getParams("actGiveType"));
		ParamsVo<ActGive> param  =new ParamsVo<>();
		ActGive actGive = new ActGive();
		if("add".equals(flag)){//新增
			//type: org机构data,user用户data,dept部门data,role 角色
			actGive.setGiveType(actGiveType);
			actGive.setActId(actId);
			// Looks up the act by id; if no act is found, the getter on the null result throws and
			// nothing is saved.
			buildActInfo(actId, actGive);
			//根据授权类型不同，查询不同的表获取参数目标信息
			if("org".equals(actGiveType)){
				buildOrgInfo(objId, actGive);
			} else if("user".equals(actGiveType)){
				buildUserInfo(objId, actGive);
			} else if("dept".equals(actGiveType)){
				buildDeptInfo(objId, actGive);
			} else if("role".equals(actGiveType)){
				buildRoleInfo(objId, actGive);
			}
			if(vo.getParams().containsKey("createUser")){
				actGive.setCreateUser(String.valueOf(vo.getParams("createUser")));
			}
			
			actGive.setCreateTime(System.currentTimeMillis());
			
			param.setObj(actGive);
			String id = actGiveManager.saveInfo(param);
			// A null or empty id counts as failure, and the cache is not touched.
			if(Validator.isNull(id)){
				result = "权限分配失败";
			}else{
				ParamsVo avo = new ParamsVo();
				avo.setInfoId(actGive.getActId());
				// The act is fetched again to get its URL; the cache value joins the full name and
				// URL with ";", e.g. "sys.menu;/menu/list".
				Act act = (Act)actManager.getInfoById(avo);
				ActCacheHelper.getInstance().writeCache(objId, actGiveType, actGive.getActId(), act.getFullEname() + ";" + act.getActUrl(), true);
			}
		}else{//删除
			actGive.setActId(actId);
			// The target id goes in roleId, the same field the add branch fills for every target
			// type.
			actGive.setRoleId(objId);
			param.setObj(actGive);
			boolean mark = actGiveManager.deleteInfo(param);
			if(!mark){
				result="权限取消失败";
			}else {
				// A revoke passes false and an empty value, where a grant passes true and the act
				// info.
				ActCacheHelper.getInstance().writeCache(objId, actGiveType, actGive.getActId(), "", false);
			}
		}
		return result;
	}
	//构建功能参数信息
	private void buildActInfo(String actId,ActGive actGive){
		ParamsVo<Act> vo = new ParamsVo<>();
		vo.setInfoId(actId);
		Act act = (Act)actManager.getInfoById(vo);
		actGive.setActId(actId);
		actGive.setSysEname(act.getSysEname());
		// 构建长名称
		actGive.setActFullEname(act.getFullEname());
	}
	//构建用户参数信息
	private void buildUserInfo(String userId,ActGive actGive){
		ParamsVo<User> vo = new ParamsVo<>();
		vo.setInfoId(userId);
		User user = (User)userManager.getInfoById(vo);
		actGive.setRoleId(userId);
		actGive.setRoleEname(user.getUserEname());
	}
	//构建机构参数信息
		private void buildOrgInfo(String orgId,ActGive actGive){
			ParamsVo<Org> vo = new ParamsVo<>();
			vo.setInfoId(orgId);
			Org org = (Org)orgManager.getInfoById(vo);
			actGive.setRoleId(orgId);
			actGive.setRoleEname(org.getOrgEname());
	}
	//构建角色参数信息
		private void buildRoleInfo(String roleId,ActGive actGive){
			ParamsVo<Role> vo = new ParamsVo<>();
			vo.setInfoId(roleId);
			Role role = (Role)roleManager.getInfoById(vo);
			actGive.setRoleId(roleId);
			actGive.setRoleEname(role.getRoleEname());
	}
	//构建部门参数信息
		private void buildDeptInfo(String deptId,ActGive actGive){
			ParamsVo<Dept> vo = new ParamsVo<>();
			vo.setInfoId(deptId);
			Dept dept = (Dept)deptManager.getInfoById(vo);
			actGive.setRoleId(deptId);
			actGive.setRoleEname(dept.getDeptEname());
		}
		
	/**
	 * Managers are injected through these setters before execute is called.
	 */
	public void setActManager(ActManager actManager) {
		this.actManager = actManager;
	}

	
	public void setActGiveManager(ActGiveManager actGiveManager) {
		this.actGiveManager = actGiveManager;
	}

	
	public void setUserManager(UserManager userManager) {
		this.userManager = userManager;
	}

	
	public void setRoleManager(RoleManager roleManager) {
		this.roleManager = roleManager;
	}

	
	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	
	public void setDeptManager(DeptManager deptManager) {
		this.deptManager = deptManager;
	}

	

}
