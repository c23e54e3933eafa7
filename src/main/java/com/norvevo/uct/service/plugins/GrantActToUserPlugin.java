/*
 * Grants (doAdd "true") or revokes (doAdd "false") access for one user, who is found by account
 * name, by id, or by both. A roleId, or for grants a roleEname, switches to role assignment
 * through RoleGiveManager. Otherwise permission grants are written as ActGive rows of give type
 * "user" through ActGiveManager and mirrored into ActCacheHelper. Act and user lookups extend the
 * base SQL of actDao and userDao with named-parameter conditions. The helper's message doubles as
 * the success signal, since execute sets the entity "true" only for the two success texts.
 */
package com.norvevo.uct.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.database.constant.Validator;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.uct.common.entity.Act;
import com.norvevo.uct.common.entity.ActGive;
import com.norvevo.uct.common.entity.Role;
import com.norvevo.uct.common.entity.RoleGive;
import com.norvevo.uct.common.entity.User;
import com.norvevo.uct.manager.ActGiveManager;
import com.norvevo.uct.manager.RoleGiveManager;
import com.norvevo.uct.manager.RoleManager;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 全局公用用户授权插件
 * Grants or revokes a role, or one or more permissions, for a single user chosen by userId or
 * userEname.
 */
public class GrantActToUserPlugin implements PluginConnector{
	
	private Logger log = LoggerFactory.getLogger(GrantActToUserPlugin.class);
	
	/**
	 * Used for user lookup and also for loading a Role by id.
	 */
	private IDao userDao;
	
	/**
	 * Supplies the base Act query that getActByAttr extends with conditions.
	 */
	private IDao actDao;
	
	private ActGiveManager actGiveManager;
	
	private RoleGiveManager roleGiveManager;
	
	private RoleManager roleManager;
	
	@Override
	public Object execute(ParamsVo vo) throws Exception{
		ResultEntity result = new ResultEntity();
		try {
			result.setResult("true");
			// Compared case-insensitively below; any value other than true or false ends with the
			// "方法参数不正确" message and entity "false".
			String doAdd=String.valueOf(vo.getParams("doAdd"));
			if(Validator.isNull(doAdd)){
				result.setMessage("方法参数为空或操作失败");
			}
			String userId=String.valueOf(vo.getParams("userId"));
			String userEname=String.valueOf(vo.getParams("userEname"));
			// Either identifier is enough; when both are given, both must match the same row.
			User user = getUserByUserIdOrUserEname(userId, userEname);
			if(Validator.isEmpty(user)){
				result.setMessage("用户唯一标识参数未传递或查询的用户对象不存在");
				// Returns with result still "true" and no entity set, so only the message signals
				// the missing user.
				return result ;
			}
			String roleId=String.valueOf(vo.getParams("roleId"));
			String roleEname=String.valueOf(vo.getParams("roleEname"));
			
			if("true".equalsIgnoreCase(doAdd)){
				result.setMessage(addAct(vo,user,roleId,roleEname));
			}else if("false".equalsIgnoreCase(doAdd)){
				result.setMessage(delAct(vo,user,roleId));
			}else{
				result.setMessage("方法参数不正确");
			}
			// Success is read back from the exact message text, so any change to those strings in
			// the helpers must be mirrored here.
			if("授权成功".equals(result.getMessage()) || "剥夺权限成功".equals(result.getMessage())){
				result.setEntity("true");
			}else{
				result.setEntity("false");
			}
			
		} catch (Exception e) {
			// On exception the result is "false", and no entity is set.
			result.setResult("false");
			log.error("执行机构查询失败 ", e);
			result.setMessage("机构查询失败！");
		}
		return result;
	}
	/**
	 * 进行用户某权限点授权
	 * @param vo 请求参数对象
	 * @param user 需要授权用户
	 * @return 授权结果消息
	 */
	private String addAct(ParamsVo vo,User user,String roleId,String roleEname){
		//传入角色ID或角色编码时，直接为用户授予角色
		if(Validator.isNotNull(roleId) || Validator.isNotNull(roleEname)){
			// A role identifier takes priority over any actId or actIds in the same request;
			// getRoleByRoleId prefers roleId over roleEname.
			Role role = getRoleByRoleId(roleId, roleEname);
			if(!Validator.isEmpty(role)){
				// The RoleGive links user and role by both id and code.
				RoleGive rg = new RoleGive();
				rg.setUserId(user.getUserId());
				rg.setRoleId(role.getRoleId());
				rg.setRoleEname(role.getRoleEname());
				rg.setUserEname(user.getUserEname());
				ParamsVo<RoleGive> gvo = new ParamsVo<RoleGive>();
				gvo.setObj(rg);
				roleGiveManager.saveInfo(gvo);
				return "授权成功";
			}
			return "角色不存在,操作失败";
		}
		//按权限点为用户授权
		String actId=String.valueOf(vo.getParams("actId"));
		String actEname=String.valueOf(vo.getParams("actEname"));
		String fullEname=String.valueOf(vo.getParams("fullEname"));
		//如果actIds传递，只用actIds
		String actIds=String.valueOf(vo.getParams("actIds"));
		// actIds, when present, overrides actId, actEname and fullEname; for example "a,,b,"
		// splits into "a", "" and "b", and entries that Validator.isNull rejects are skipped.
		if(Validator.isNotNull(actIds)){
			String[] ids = actIds.split(",");
			for(int i=0 ; i<ids.length ; i++){
				if(Validator.isNull(ids[i])){
					continue;
				}
				actId = ids[i];
				buildUserAct(actId,"","",user);
			}
			// Each id's own result is discarded, so this message is returned even when some ids
			// were unknown or already granted.
			return "授权成功";
		}
		return buildUserAct(actId, actEname, fullEname, user);
	}
	
	/**
	 * 调用授权方法
	 * @param actId 权限ID
	 * @param actEname 权限编码
	 * @param fullEname 权限全路径
	 * @param user 授权用户对象
	 * @return 授权成功与否
	 */
	private String buildUserAct(String actId,String actEname,String fullEname,User user){
		// Null here means no identifier was given or nothing matched.
		Act act = getActByAttr(actId, actEname, fullEname);
		if(null == act){
			return "权限的唯一标识未传递或权限不存在,操作失败";
		}
		//查看重复数据,
		List<ActGive> list=getActGives(user.getUserId(), act.getActId());
		if(!Validator.isEmpty(list)) {
			return "该用户已经拥有该权限,无需再次授权";
		}
		ParamsVo<ActGive> avo =new ParamsVo<ActGive>();
		ActGive actGive=new ActGive();
		actGive.setGiveType("user");
		actGive.setActId(act.getActId());
		// roleId and roleEname hold the user's id and account name here; giveType "user" marks the
		// row as a user grant rather than a role grant.
		actGive.setRoleId(user.getUserId());
		actGive.setRoleEname(user.getUserEname());
		actGive.setCreateTime(System.currentTimeMillis());
		actGive.setActFullEname(act.getFullEname());
		actGive.setSysEname(act.getSysEname());
		avo.setObj(actGive);
		actGiveManager.saveInfo(avo);
		//写权限缓存
		ActCacheHelper.getInstance().writeCache(user.getUserId(), "user", act.getActId(),act.getFullEname() + ";" + act.getActUrl(),true);
		return "授权成功";
	}
	
	/**
	 * 进行用户权限的剥夺，这个是逆向的操作
	 * @param vo 请求参数对象
	 * @param user 需要剥夺权限的用户
	 * @return String消息提示
	 */
	private String delAct(ParamsVo vo,User user,String roleId){
		// Only roleId revokes a role; roleEname is not consulted on this path, and the delete
		// matches on userId plus roleId.
		if(Validator.isNotNull(roleId)){
			RoleGive rg = new RoleGive();
			rg.setUserId(user.getUserId());
			rg.setRoleId(roleId);
			ParamsVo<RoleGive> gvo = new ParamsVo<RoleGive>();
			gvo.setObj(rg);
			roleGiveManager.deleteInfo(gvo);
			return "剥夺权限成功";
		}
		//此时roleId为空，单独进行用户权限的剥夺
		String actId=String.valueOf(vo.getParams("actId"));
		String actEname=String.valueOf(vo.getParams("actEname"));
		String fullEname=String.valueOf(vo.getParams("fullEname"));
		String actIds=String.valueOf(vo.getParams("actIds"));
		if(Validator.isNotNull(actIds)){
			String[] ids = actIds.split(",");
			for(int i=0 ; i<ids.length ; i++){
				if(Validator.isNull(ids[i])){
					continue;
				}
				buildDelUserAct(ids[i],"","",user);
			}
			// As with grants, per-id results are ignored.
			return "剥夺权限成功";
		}
		return buildDelUserAct(actId,actEname,fullEname,user);
	}
	
	/**
	 * 进行剥夺权限的具体操作，删除用户权限的关联
	 * @param actId 权限ID
	 * @param actEname 权限编码
	 * @param fullEname 权限全路径
	 * @param user 需要剥夺权限的用户
	 * @return String消息提示
	 */
	private String buildDelUserAct(String actId,String actEname,String fullEname,User user){
		// With an actId the row is deleted without checking that the permission exists; only
		// without one is it resolved from code or full path.
		if(Validator.isNull(actId)){//未传权限ID时按编码或全路径查询权限
			Act act = getActByAttr(actId, actEname, fullEname);
			if(null == act){
				return "权限的唯一标识未传递或权限不存在,操作失败";
			}
			actId=act.getActId();
		}
		
		ParamsVo<ActGive> avo =new ParamsVo<ActGive>();
		ActGive actGive=new ActGive();
		actGive.setActId(actId);
		actGive.setRoleId(user.getUserId());
		actGive.setGiveType("user");
		avo.setObj(actGive);
		// Deletes the user-type ActGive for this user and act, then updates the cache entry with
		// an empty value and false.
		actGiveManager.deleteInfo(avo);
		ActCacheHelper.getInstance().writeCache(user.getUserId(), "user", actId, "", false);
		return "剥夺权限成功";
	}
	
	/**
	 * 通过参数查询权限对象
	 * @param actId 权限ID
	 * @param actEname 权限编码
	 * @param fullEname 权限全路径
	 * @return 权限对象
	 */
	private Act getActByAttr(String actId,String actEname,String fullEname){
		// Conditions are ANDed onto actDao's base SQL in the order actEname, actId, fullEname and
		// bound as named parameters; with no condition no query runs and null is returned.
		MethodParam param = new MethodParam("ByActAttr", "", "",Act.class.getName());
		StringBuffer sb=new StringBuffer();
		if(Validator.isNotNull(actEname)){
			sb.append(" and actEname =:actEname");
			param.setParams("actEname", actEname);
		}
		if(Validator.isNotNull(actId)){
			sb.append(" and actId =:actId");
			param.setParams("actId", actId);
		}
		if(Validator.isNotNull(fullEname)){
			sb.append(" and fullEname =:fullEname");
			param.setParams("fullEname", fullEname);
		}
		//有查询条件时才查询权限
		if(!Validator.isNull(sb.toString())){
			param.setSqlStr(actDao.getSql(2) + sb.toString());
			return (Act) actDao.selectSingle(param);
		}
		return null;
		
	}
	
	/**
	 * 通过用户ID与权限ID查询授权列表(有可能是多个)
	 * @param userId 用户ID
	 * @param actId 权限ID
	 * @return 授权对象列表
	 */
	private List<ActGive> getActGives(String userId,String actId){
		// Query by example on actId, the user id stored in roleId, and give type "user".
		ParamsVo<ActGive> vo=new ParamsVo<ActGive>();
		ActGive ag=new ActGive();
		ag.setActId(actId);
		ag.setRoleId(userId);
		ag.setGiveType("user");
		vo.setObj(ag);
		return actGiveManager.getList(vo);
	}
	
	/**
	 * 通过角色ID或、Ename查询角色
	 * @param roleId 角色ID
	 * @param roleEname 角色编码
	 * @return 角色对象
	 */
	private Role getRoleByRoleId(String roleId,String roleEname){
		// roleId wins; roleEname is used only when roleId is absent, and the first listed match is
		// taken.
		if(Validator.isNotNull(roleId)){
			MethodParam param = new MethodParam("ById", "", "",Role.class.getName());
			param.setInfoId(roleId);
			return (Role) userDao.selectById(param);
		}else{
			ParamsVo vo = new ParamsVo();
			Role role = new Role();
			role.setRoleEname(roleEname);
			vo.setObj(role);
			List list = roleManager.getList(vo);
			if(!Validator.isEmpty(list)){
				return (Role) list.get(0);
			}
		}
		return null;
	}
	
	private User getUserByUserIdOrUserEname(String userId,String userEname){
		// Same pattern as getActByAttr, plus a fixed userStatus > -1 condition, so only users
		// whose status is above -1 are found.
		MethodParam param = new MethodParam("ByUserAttr", "", "",User.class.getName());
		StringBuffer sb=new StringBuffer();
		if(Validator.isNotNull(userEname)){
			sb.append(" and userEname =:userEname");
			param.setParams("userEname", userEname);
		}
		if(Validator.isNotNull(userId)){
			sb.append(" and userId =:userId");
			param.setParams("userId", userId);
		}
		if(!Validator.isNull(sb.toString())){
			param.setSqlStr(userDao.getSql(2) + sb.toString() + " and userStatus > -1");
			return (User) userDao.selectSingle(param);
		}
		return null;
	}

	/**
	 * Injected collaborator; the grant and revoke paths call it without a null check.
	 */
	public void setRoleGiveManager(RoleGiveManager roleGiveManager) {
		this.roleGiveManager = roleGiveManager;
	}

	public void setActDao(IDao actDao) {
		this.actDao = actDao;
	}

	public void setActGiveManager(ActGiveManager actGiveManager) {
		this.actGiveManager = actGiveManager;
	}

	public void setRoleManager(RoleManager roleManager) {
		this.roleManager = roleManager;
	}

	public void setUserDao(IDao userDao) {
		this.userDao = userDao;
	}
	
}
