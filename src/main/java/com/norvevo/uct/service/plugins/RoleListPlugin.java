/*
 * Answers role queries, either filtered by role fields and org scope or limited to the roles
 * granted to one user. With no userEname, buildParams turns request parameters into query
 * conditions with named parameters, and setMethodParams puts the DAO's base statement in front of
 * them. execute then runs that query paged or unpaged. With a userEname, roles are selected
 * through a RoleGive subquery. Any exception gives result "false" and a logged error.
 */
package com.norvevo.uct.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;
import com.norvevo.uct.common.entity.Role;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RoleListPlugin implements PluginConnector {

	private Logger log = LoggerFactory.getLogger(RoleListPlugin.class);
	
	private IDao roleDao;
	
	@Override
	public Object execute(ParamsVo vo) throws Exception {
		ResultEntity result = new ResultEntity();
		try {
			result.setResult("true");
			String userEname = String.valueOf(vo.getParams("userEname"));
			if(Validator.isNull(userEname)){  // 单表查询或分页查询
				MethodParam param = setMethodParams(vo, 2);
				// A null param means no condition matched and roleAll was not requested, so
				// nothing is queried.
				if (Validator.isEmpty(param)){
					result.setResult("false");
					result.setMessage("查询条件为空或不存在相关信息");
					return result;
				}
				// Missing paging values default to 0, and a non-numeric value throws into the
				// catch below. When both are 0 the full list is returned; any other pair returns a
				// page.
				int pageSize = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageSize")),"0"));
				int pageIndex = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageIndex")),"0"));
				if (pageSize == 0 && pageIndex == 0){			
					param.setOrderby(" create_time desc");
					result.setEntity(roleDao.select(param));
				} else {
					param.setPageIndex(pageIndex);
					param.setPageSize(pageSize);
					param.setOrderby(" create_time desc");
					Page page = roleDao.pageSelect(param);
					result.setEntity(page);
				}
			}else{
				MethodParam param = new MethodParam("ByUserEname", "", "", Role.class.getName());
				param.setParams("userEname", userEname);
				// The type 2 base statement is narrowed to roles that have a RoleGive row for this
				// user. userEname is bound as a parameter, not concatenated.
				param.setSqlStr(roleDao.getSql(2) + " and roleId in(select roleId from RoleGive where userEname=:userEname)");
				result.setEntity(roleDao.select(param));
			}
			result.setMessage("查询成功");
		   } catch (Exception e) {
			result.setResult("false");
			log.error("执行机构查询失败 ", e);
			result.setMessage("机构查询失败！");
		   }
		return result;
	}
	
	
	// 构建角色查询语句，无条件且未要求查询全部时返回null
	private MethodParam setMethodParams(ParamsVo<Role> vo, int type) {
		
		StringBuffer sb = new StringBuffer(roleDao.getSql(type));
		MethodParam param = new MethodParam("ByPropertyOrgId", "", "", Role.class.getName());
		// buildParams must run before roleAll is read below, because it may set roleAll on vo
		// itself and may rekey param to ByRoleOrgId.
		String str = buildParams(param, vo);  // 对分类的角色进行判断操作
		
		if (Validator.isNull(str)) {
			String all = String.valueOf(vo.getParams("roleAll"));
			if (Validator.isNull(all)) {
				return null;
			}			
		} else if ("ByRoleOrgId".equals(param.getKey())) {
			// For ByRoleOrgId, buildParams already started from base statement type 3, so the type
			// 2 prefix is dropped.
			sb = new StringBuffer(str); // 机构角色查询已是完整语句
		} else {
			sb.append(str);
		}
		
		sb.append(" order by createTime desc");	
		param.setSqlStr(sb.toString());	
		return param;
	}
	
	
	// 构建查询参数
	private String buildParams(MethodParam param, ParamsVo vo) {
		StringBuffer sb = new StringBuffer();
		
		if (Validator.isNotNull(String.valueOf(vo.getParams("sysEname")))) {
			sb.append(" and sysEname = :sysEname");
			param.setParams("sysEname", String.valueOf(vo.getParams("sysEname")));		
		}
		
		if (Validator.isNotNull(String.valueOf(vo.getParams("roleEname")))) {
			sb.append(" and roleEname = :roleEname");
			param.setParams("roleEname", String.valueOf(vo.getParams("roleEname")));		
		}
		
		if (Validator.isNotNull(String.valueOf(vo.getParams("roleCname")))) {
			sb.append(" and roleCname = :roleCname");
			param.setParams("roleCname", String.valueOf(vo.getParams("roleCname")));		
		}
		
		if (Validator.isNotNull(String.valueOf(vo.getParams("roleRemark")))) {
			sb.append(" and roleRemark = :roleRemark");
			param.setParams("roleRemark", String.valueOf(vo.getParams("roleRemark")));		
		}
		// Sets the org scope. With no userOrgId, the request orgId filters by org, through RoleOrg
		// when org_act_switch is "1" and by delStatus otherwise. With a userOrgId, orgId falls
		// back to it.
		String userOrgId = String.valueOf(vo.getParams("userOrgId"));
		String orgId = String.valueOf(vo.getParams("orgId"));
		if(Validator.isNull(userOrgId)){
			if("1".equals(SystemTools.getInstance().getValue("org_act_switch"))){
				if(Validator.isNotNull(orgId)){ // 虚拟机构添加角色查询
					sb.append(" and (delStatus is null or roleId in(select roleId from RoleOrg where orgId=:orgId) )");
					param.setParams("orgId", orgId);
				}
			}else if(Validator.isNotNull(orgId)){ // delStatus 存角色所属机构ID
				sb.append(" and delStatus =:delStatus");
				param.setParams("delStatus", orgId);
			}
		}else{
			orgId = Validator.getDefaultStr(orgId, userOrgId); // 只负责前端的应用
			if(Validator.isNotNull(orgId)){
				if("1".equals(SystemTools.getInstance().getValue("org_act_switch"))){
					// Users whose sysUser is not "1" get only the roles linked to their org via
					// statement type 3, which discards the conditions appended above. A sysUser
					// with no other condition is flagged roleAll so every role is listed.
					if(!"1".equals(String.valueOf(vo.getParams("sysUser")))){
						sb = new StringBuffer(); 
						sb.append(roleDao.getSql(3));
						sb.append(" and orgId = :orgId");
						param.setParams("orgId", orgId);
						param.setParams("sysRoles", orgId); // 存储去被交集以外的关系
						param.setKey("ByRoleOrgId");
						
					}else if(Validator.isNull(sb.toString())){
						vo.setParams("roleAll", "roleAll"); // 超级用户查询所有
					}
				}else{
					String delStatus = String.valueOf(vo.getParams("delStatus")); // 对角色进行分类
					if(Validator.isNotNull(delStatus)){
						sb.append(" and delStatus =:delStatus");
						param.setParams("delStatus", delStatus);
					}
					// With the switch off, roleAll is always set here, so a request with no field
					// conditions still returns every role, optionally narrowed by delStatus.
					vo.setParams("roleAll", "roleAll"); // 超级用户查询所有
				}
			}else{
				String delStatus = String.valueOf(vo.getParams("delStatus")); // 对角色进行分类
				if(Validator.isNotNull(delStatus)){
					sb.append(" and delStatus =:delStatus");
					param.setParams("delStatus", delStatus);
				}
				vo.setParams("roleAll", "roleAll"); // 超级用户查询所有
			}
		}
				
		return sb.toString(); 
	}

	public void setRoleDao(IDao roleDao) {
		this.roleDao = roleDao;
	}

}
