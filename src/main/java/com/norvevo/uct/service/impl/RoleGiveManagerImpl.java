/*
 * Manages RoleGive rows, which pair a userId with a roleId, through an injected IDao, and keeps
 * the ActCacheHelper user-role cache in step with inserts and deletes. Save writes a row and then
 * adds the pair to the cache. Delete either removes one row by id or removes rows matched by
 * roleId, userId or both, and then clears the matching cache entries. Edits and the isDelete
 * "false" path change only the table. List, page and count reads build filtered queries in
 * setMethodParams, and execute serves a paged user-to-role view.
 */
package com.norvevo.uct.service.impl;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;
import com.norvevo.exception.BusinessException;
import com.norvevo.uct.common.entity.RoleGive;
import com.norvevo.uct.manager.RoleGiveManager;
import com.norvevo.uct.service.plugins.ActCacheHelper;

import java.util.List;

public class RoleGiveManagerImpl implements RoleGiveManager {

	protected IDao roleGiveDao;

	public void setRoleGiveDao(IDao roleGiveDao) {
		this.roleGiveDao = roleGiveDao;
	}

	/**
	 * Fully qualified RoleGive class name given to every MethodParam built here.
	 */
	protected final String entityName="com.norvevo.uct.common.entity.RoleGive";

	@Override
	public String saveInfo(ParamsVo<RoleGive> vo) throws BusinessException {
		RoleGive roleGive=vo.getObj();
		String infoId=Validator.generate();
		// Cache keys are left empty for every RoleGive operation in this class.
		String cacheKey="";
		roleGive.setGiveId(infoId);
		MethodParam param=new MethodParam("RoleGive",cacheKey,"",entityName);
		param.setVaule(roleGive);
		if(roleGiveDao.insert(param)){
			// The user-role cache is written only after the insert succeeds, so a failed insert
			// adds nothing to it.
			ActCacheHelper.getInstance().writeRoleUser(roleGive.getUserId(), roleGive.getRoleId(), true);
			return infoId;
		}
		return "";
	}

	@Override
	public boolean editInfo(ParamsVo<RoleGive> vo) throws BusinessException {
		RoleGive roleGive=vo.getObj();
		if(Validator.isNotNull(roleGive.getGiveId())){
			String cacheKey="";
			MethodParam param=new MethodParam("RoleGive",cacheKey,"",entityName);
			param.setVaule(roleGive);
			return roleGiveDao.edit(param);
		}
		return false;		
	}

	@Override
	public boolean deleteInfo(ParamsVo<RoleGive> vo) throws BusinessException {
		String infoId=vo.getInfoId();
		RoleGive roleGive=vo.getObj();
		// An infoId deletes a single row by id. Without one, the set fields of the passed RoleGive
		// choose which rows go. With neither, false is returned.
		if(Validator.isNotNull(infoId)){
			String cacheKey="";
			// Only isDelete "false" takes the edit path, which writes the loaded row back and
			// leaves the cache alone. Any other value deletes the row and clears the pair from the
			// cache.
			String mark=Validator.getDefaultStr(String.valueOf(vo.getParams("isDelete")),"true");
			MethodParam param=new MethodParam("ById",cacheKey,"",entityName);
			param.setInfoId(infoId);
			RoleGive info=(RoleGive)roleGiveDao.selectById(param);
			if(Validator.isEmpty(info)){
				return false;
			}
			param.setVaule(info);
			if("false".equals(mark)){
				param.setKey("RoleGive");
				return roleGiveDao.edit(param);
			}else {
				param.setParams("giveId", infoId);
				param.setDelete(true);
				if(roleGiveDao.delete(param)){
					ActCacheHelper.getInstance().writeRoleUser(info.getUserId(), info.getRoleId(), false);
					return true;
				}
				return false;
			}
		}else if(!Validator.isEmpty(roleGive)){
			MethodParam param=new MethodParam("ByRoleIdOrUserId", "", "", entityName);
			String hql="";
			List<RoleGive> gives=null;
			if(Validator.isNotNull(roleGive.getRoleId())&&Validator.isNotNull(roleGive.getUserId())){
				// Conditions are appended straight after getSql(3) with no leading "and", unlike
				// the filters in setMethodParams.
				hql=roleGiveDao.getSql(3)+" roleId=:roleId and userId=:userId";
				param.setParams("roleId", roleGive.getRoleId());
				param.setParams("userId", roleGive.getUserId());
			}else if(Validator.isNotNull(roleGive.getRoleId())){
				hql=roleGiveDao.getSql(3)+" roleId=:roleId";
				param.setParams("roleId", roleGive.getRoleId());
				// The holders are read before the delete, so their cached roles can be cleared.
				gives=getList(vo);
			}else if(Validator.isNotNull(roleGive.getUserId())){
				hql=roleGiveDao.getSql(3)+" userId=:userId";
				param.setParams("userId", roleGive.getUserId());
			}
			param.setDelete(true);
			param.setSqlStr(hql);
			boolean delFlag =roleGiveDao.delete(param);
			if(delFlag){
				// Both ids remove that single pairing from the cache. A userId alone drops every
				// cached role of that user. A roleId alone removes the role from each user that
				// held it.
				if(Validator.isNotNull(roleGive.getUserId())&&Validator.isNotNull(roleGive.getRoleId())){
					ActCacheHelper.getInstance().writeRoleUser(roleGive.getUserId(), roleGive.getRoleId(), false);
				}else if(Validator.isNotNull(roleGive.getUserId())&&Validator.isNull(roleGive.getRoleId())){
					ActCacheHelper.getInstance().delRoleUserByUserId(roleGive.getUserId());
				}else if(gives!=null){
					// The role id comes from the request, and each user id comes from a row read
					// before the delete.
					for(RoleGive give:gives){
						ActCacheHelper.getInstance().writeRoleUser(give.getUserId(), roleGive.getRoleId(), false);
					}
				}			
			}	
			return delFlag;
		}
		return false;
	}

	@Override
	public Object getInfoById(ParamsVo<RoleGive> vo) {
		String infoId=vo.getInfoId();
		String cacheKey="";
		if(Validator.isNull(infoId)){
			return null;
		}
		MethodParam param=new MethodParam("ById",cacheKey,"",entityName);
		param.setInfoId(infoId);
		return roleGiveDao.selectById(param);
	}

	@Override
	public Object execute(ParamsVo<RoleGive> vo) {		
		String key=vo.getKey();
		if("userToRole".equals(key)){
			return userToRolePage(vo);
		}
		return null;
	}	

	private Page userToRolePage(ParamsVo<RoleGive> vo){
		// Pages the view from base statement 4 for the given userId, sorted by roleCname
		// ascending. pageSize defaults to 10 and pageIndex to 1.
		String userId=String.valueOf(vo.getParams("userId"));	
		String hql=roleGiveDao.getSql(4);	
		MethodParam param=new MethodParam("ByUserToRole", "", "", entityName);
		int pageSize=Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageSize")), "10")); 
		int pageIndex=Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageIndex")), "1"));
		param.setPageIndex(pageIndex);
		param.setPageSize(pageSize);
		param.setParams("userId", userId);
		// With org_act_switch on, roles are limited to those linked to the user's org in
		// UCT_ROLE_ORG. With no userOrgId, the in('') clause matches only an empty roleId.
		if("1".equals(SystemTools.getInstance().getValue("org_act_switch"))){
			String userOrgId=String.valueOf(vo.getParams("userOrgId"));
			String sysUser=String.valueOf(vo.getParams("sysUser"));
			if(Validator.isNotNull(userOrgId)){
				hql+=" and r.roleId in(select roleId from UCT_ROLE_ORG where orgId=:orgId )";
				param.setParams("orgId", userOrgId);
			}else{
				hql+=" and r.roleId in('')";
			}
			// sysUser "1" switches the method key to ByUserToRoleForSys. "0" passes a user filter
			// as the sysUser parameter, and any other value passes an or-clause on r.del_status.
			if("1".equals(sysUser)){
				param.setKey("ByUserToRoleForSys");
			}else if("0".equals(sysUser)){
				// The userId is placed in the text only if it holds just letters, digits,
				// underscores or hyphens; otherwise an empty id is used. For example, "u-01" stays
				// and "a'b" becomes "".
				String userIdLiteral=userId.matches("[A-Za-z0-9_\\-]+")?userId:"";
				param.setParams("sysUser", " and g.user_id ='"+userIdLiteral+"'");
			}else{
				param.setParams("sysUser", " or r.del_status is null");
			}

		}
		param.setSqlStr(hql+" ORDER BY r.roleCname asc");
		Page page =roleGiveDao.pageSelect(param);
		return page;
	}

	@Override
	public Page getPageInfo(ParamsVo<RoleGive> vo) {		
		MethodParam param=setMethodParams(vo,2);	
		int pageSize=Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageSize")), "10")); 
		int pageIndex=Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageIndex")), "1"));
		param.setPageIndex(pageIndex);
		param.setPageSize(pageSize);
		Page page=roleGiveDao.pageSelect(param);
		return page;
	}

	@Override
	public List<RoleGive> getList(ParamsVo<RoleGive> vo) {
		// No paging is applied; deleteInfo relies on this to read every holder of a role before
		// deleting.
		MethodParam param=setMethodParams(vo,2);
		return roleGiveDao.select(param);
	}

	@Override
	public long countInfo(ParamsVo<RoleGive> vo) {
		MethodParam param=setMethodParams(vo,1);
		return roleGiveDao.count(param);
	}

	/**
	 * 
	 * @param vo 参数对象
	 * @param type 	1、count语句 ,2、pageSelect or select
	 * @return
	 */
	private MethodParam setMethodParams(ParamsVo<RoleGive> vo,int type){

		String methodKey=Validator.getDefaultStr(vo.getMethodKey(),"ByProperty");
		// vo.getObj() is read without a null check, so callers must supply a RoleGive. Each set
		// field becomes an exact-match condition, and no sort clause is added.
		StringBuffer sb =new StringBuffer(roleGiveDao.getSql(type));
		MethodParam param=new MethodParam(methodKey,"","",entityName);

		RoleGive roleGive=vo.getObj();

		if(Validator.isNotNull(roleGive.getSysEname())){
			sb.append(" and sysEname =:sysEname");
			param.setParams("sysEname",roleGive.getSysEname());
		}

		if(Validator.isNotNull(roleGive.getUserId())){
			sb.append(" and userId =:userId");
			param.setParams("userId",roleGive.getUserId());
		}

		if(Validator.isNotNull(roleGive.getUserEname())){
			sb.append(" and userEname =:userEname");
			param.setParams("userEname",roleGive.getUserEname());
		}

		if(Validator.isNotNull(roleGive.getRoleId())){
			sb.append(" and roleId =:roleId");
			param.setParams("roleId",roleGive.getRoleId());
		}

		if(Validator.isNotNull(roleGive.getRoleEname())){
			sb.append(" and roleEname =:roleEname");
			param.setParams("roleEname",roleGive.getRoleEname());
		}

		if(Validator.isNotNull(roleGive.getTmpFlag())){
			sb.append(" and tmpFlag =:tmpFlag");
			param.setParams("tmpFlag",roleGive.getTmpFlag());
		}

		if(Validator.isNotNull(roleGive.getGiveRemark())){
			sb.append(" and giveRemark =:giveRemark");
			param.setParams("giveRemark",roleGive.getGiveRemark());
		}

		if(Validator.isNotNull(roleGive.getCreateUser())){
			sb.append(" and createUser =:createUser");
			param.setParams("createUser",roleGive.getCreateUser());
		}

		if(Validator.isNotNull(roleGive.getUpdateUser())){
			sb.append(" and updateUser =:updateUser");
			param.setParams("updateUser",roleGive.getUpdateUser());
		}
		param.setSqlStr(sb.toString());
		return param;
	}


}
