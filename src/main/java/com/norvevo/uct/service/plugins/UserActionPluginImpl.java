/*
 * Creates, updates and deletes person records, choosing the action from the "method" request
 * parameter. save binds the request onto a User and fills in organisation and department names
 * through orgManager and deptManager. For a new user it also sets defaults and runs the
 * name-uniqueness check, then hands off to the inherited save through userManager. delete routes
 * through the uct proxy rather than userManager. The "gc" and "backList" methods and unknown
 * methods return the default "true" result unchanged.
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
import com.norvevo.uct.common.entity.Dept;
import com.norvevo.uct.common.entity.Org;
import com.norvevo.uct.common.entity.User;
import com.norvevo.uct.manager.DeptManager;
import com.norvevo.uct.manager.OrgManager;
import com.norvevo.uct.manager.UserManager;

import java.util.Date;

/**
 * 
 * ClassName: UserActionPluginImpl <br/> 
 * Function: 人员相关操作业务插件. <br/> 
 *
 */
public class UserActionPluginImpl extends AbstractSuperPlugin {

	/**
	 * 操作使用用户
	 */
	private UserManager userManager;
	
	/**
	 * 机构
	 */
	private OrgManager orgManager;
	
	/**
	 * 部门
	 */
	private DeptManager deptManager;
	
	/**
	 * uct代理
	 */
	private ProxyManager uctProxyManager;
	
	@Override
	public Object execute(ParamsVo param) throws Exception {
		ResultEntity result = new ResultEntity();
		result.setResult("true");
		String method = String.valueOf(param.getParams("method"));
		if ("save".equals(method)) {
			result = save(result,param);
		}else if ("delete".equals(method)) {
			result = delete(result, param);
		}else if ("gc".equalsIgnoreCase(method) || "backList".equalsIgnoreCase(method)) {
		}
		return result;
	}

	/**
	 * 
	 * save:人员新建和修改. <br/> 
	 *
	 * @param param 参数
	 * @return 操作信息
	 */
	private ResultEntity save(ResultEntity result,ParamsVo param) {
		ParamsVo<User> vo = new ParamsVo<User>();
		User user = new User();
		user = (User)ClassToolsUtil.getInstance().convert2Bean(param.getParams(), user);
		long times = DateUtils.toLong(new Date());
		// nowOrgId is the fallback organisation for a new user who has none.
		buildUserInfo(user,param,String.valueOf(param.getParams("nowOrgId")));
		String md5Pass = String.valueOf(param.getParams("md5Pass"));
		if (Validator.isNotNull(user.getUserId())) {
			user.setUpdateTime(times);
			// The supplied md5Pass is stored lower-cased on both paths, and when it is missing the
			// existing password is left untouched.
			if (Validator.isNotNull(md5Pass)) {
				user.setUserPass(md5Pass.toLowerCase());
			}
		}else {
			if (Validator.isNotNull(md5Pass)) {
				user.setUserPass(md5Pass.toLowerCase());
			}
			// The creator is recorded as the new user's own English name, and sysEname defaults to
			// "uct".
			user.setCreateUser(user.getUserEname());
			user.setSysEname(Validator.getDefaultStr(user.getSysEname(), "uct"));
			user.setUpdateCount(0);
			user.setCreateTime(times);
			vo.setKey("checkUserEname");
			if (Validator.isNull(user.getDelStatus())) {
				user.setDelStatus("0");
			}else {
				// A delStatus given in the request is kept as it is only when nowSysUser is "1";
				// otherwise it is passed through StrUtil.doNull with "2" as the fallback.
				if (!"1".equals(StrUtil.doNull(String.valueOf(param.getParams("nowSysUser")), "0"))) {
					user.setDelStatus(StrUtil.doNull(user.getDelStatus(), "2"));
				}
			}
			if (Validator.isEmpty(user.getUserStatus())) {
				user.setUserStatus(1);
			}
			vo.setObj(user);
			// Under the "checkUserEname" key the manager returns a message when the name is
			// rejected, and any non-empty text aborts the save with that text as the message.
			String msg = String.valueOf(userManager.execute(vo));
			if (Validator.isNotNull(msg)) {
				result.setMessage(msg);
				return result;
			}
		}
		vo.setObj(user);
		ResultMsg msg = super.save(vo, user.getUserId());
		// The entity is set to the flag only when the flag is "T"; in every case the message is
		// the flag itself.
		if ("T".equals(msg.getFlag())) {
			result.setEntity(msg.getFlag());
			result.setMessage(msg.getFlag());
		}else {
			result.setMessage(msg.getFlag());
		}
		return result;
	}
	
	/**
	 * 
	 * delete:人员相关删除操作. <br/> 
	 *
	 * @param param 参数
	 * @return
	 */
	private ResultEntity delete(ResultEntity result,ParamsVo param) {
		ParamsVo<User> vo = new ParamsVo<User>();
		String id = String.valueOf(param.getParams("userId"));
		if (Validator.isNotNull(id)) {
			vo.setInfoId(id);
			vo.setKey("deleteOrg");
			vo.setParams("infoType", "user");
			// The deletion runs through the proxy under the "deleteOrg" key with infoType "user",
			// and any non-empty return counts as a failure.
			String msg = String.valueOf(uctProxyManager.doInvoke(vo));
			if (Validator.isNotNull(msg)) {
				result.setMessage("删除失败！");
				return result;
			}
		}else {
			result.setMessage("请选择要删除的用户！");
			return result;
		}
		result.setEntity("T");
		result.setMessage("删除用户成功！");
		return result;
	}
	
	
	/**
	 * 
	 * buildUserInfo:信息完善. <br/> 
	 *
	 * @param item 人员对象
	 * @param param 参数
	 * @param orgId 所属机构编码
	 */
	private void buildUserInfo(User item,ParamsVo param,String orgId){
		if (Validator.isNull(item.getUserId()) && Validator.isNull(item.getOrgId())) {
			item.setOrgId(orgId);
		}
		// For an existing user, an empty orgId is restored from oldOrgId when the caller is
		// flagged nowSysUser "1" or the "org_act_switch" setting is anything other than "1".
		if (Validator.isNotNull(item.getUserId()) && ("1".equals(StrUtil.doNull(String.valueOf(param.getParams("nowSysUser")), "0")) || !"1".equals(SystemTools.getInstance().getValue("org_act_switch")))) {
			if (Validator.isNull(item.getOrgId())) {
				item.setOrgId(String.valueOf(param.getParams("oldOrgId")));
			}
		}
		// The same ParamsVo serves the organisation lookup and then the department lookup; its
		// infoId is overwritten in between.
		ParamsVo ovo = new ParamsVo();
		if (Validator.isNotNull(item.getOrgId())) {
			ovo.setInfoId(item.getOrgId());
			Org org =(Org)orgManager.getInfoById(ovo);
			item.setOrgEname(org.getOrgEname());
		}
		// An existing user with no deptId keeps the one passed as oldDeptId before the department
		// name is looked up.
		if (Validator.isNotNull(item.getUserId()) && Validator.isNull(item.getDeptId())) {
			item.setDeptId(String.valueOf(param.getParams("oldDeptId")));
		}
		if (Validator.isNotNull(item.getDeptId())) {
			ovo.setInfoId(item.getDeptId());
			Dept dept = (Dept)deptManager.getInfoById(ovo);
			item.setDeptName(dept.getDeptCname());
		}
	}
	
	
	
	@Override
	protected BaseManager getBaseManager() {
		return userManager;
	}


	/**
	 * 
	 * setUserManager:人员基础信息.
	 *
	 * @param userManager 人员基础信息
	 */
	public void setUserManager(UserManager userManager) {
		this.userManager = userManager;
	}

	/**
	 * 
	 * setOrgManager:机构信息.
	 *
	 * @param orgManager 机构信息
	 */
	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	/**
	 * 
	 * setDeptManager:部门信息.
	 *
	 * @param deptManager 部门信息
	 */
	public void setDeptManager(DeptManager deptManager) {
		this.deptManager = deptManager;
	}

	/**
	 * 
	 * setUctProxyManager:uct代理.
	 *
	 * @param uctProxyManager uct代理
	 */
	public void setUctProxyManager(ProxyManager uctProxyManager) {
		this.uctProxyManager = uctProxyManager;
	}
	
}
