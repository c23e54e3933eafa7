/*
 * Creates, edits, deletes and queries roles through the injected role DAO. When the org_act_switch
 * system value is "1", it also writes and removes links between roles and organisations. Saving
 * inserts the role first and only then its links, and can add one cloned role per organisation
 * matched by the selected organisation's ename. List, page and count queries all go through
 * setMethodParams, which builds a query string with named parameters from the non-empty fields of
 * the requested role. Sort keys from the caller must pass a pattern check and otherwise fall back
 * to create_time.
 */
package com.norvevo.uct.service.impl;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;
import com.norvevo.exception.BusinessException;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.entity.Org;
import com.norvevo.uct.common.entity.Role;
import com.norvevo.uct.common.entity.RoleOrg;
import com.norvevo.uct.manager.RoleManager;
import com.norvevo.uct.util.UctStringUtil;

import java.util.List;

/**
 * 角色业务层实现
 */
public class RoleManagerImpl implements RoleManager{
	
	/**
	 * 角色DAO
	 */
	protected IDao roleDao;
	
	/**
	 * Used here only to delete role–organisation links; the link rows are inserted through
	 * roleDao.
	 */
	private IDao roleOrgDao;
	
	/**
	 * Used only when synchronising sub-organisations, to load the chosen organisation and find
	 * those that match its ename.
	 */
	private IDao orgDao;
	/**
	 * 实体名称
	 */
	protected final String entityName="com.norvevo.uct.common.entity.Role";
	
	
	/**
	 * Description:<br>
	 * 角色DAO设置
	 */
	
	public void setRoleDao(IDao roleDao) {
		this.roleDao = roleDao;
	}
	
	public void setRoleOrgDao(IDao roleOrgDao) {
		this.roleOrgDao = roleOrgDao;
	}

	public void setOrgDao(IDao orgDao) {
		this.orgDao = orgDao;
	}



	/**
	 * Description:<br>
	 * 保存角色
	 * @param ParamsVo<Role>
	 * @return String
	 */
	
	public String saveInfo(ParamsVo<Role> vo) throws BusinessException{
		Role role=vo.getObj();
		// The id is generated before the insert so it can be returned to the caller and reused for
		// the link rows.
		String infoId=Validator.generate();
		String cacheKey="";
		role.setRoleId(infoId);
		MethodParam param=new MethodParam("Role",cacheKey,"",entityName);
		String orgId=String.valueOf(vo.getParams("orgId"));
		
		param.setVaule(role);
		// Links are written only after the role row is inserted; a failed insert returns an empty
		// string and writes no link.
		if(roleDao.insert(param)) {
			if(Validator.isNotNull(orgId)) {
				saveRoleOrg(role,orgId,String.valueOf(vo.getParams("synchSub")));
			}
			return infoId;
		}
		return "";
	}
	
	/**
	 * Links the new role to orgId when org_act_switch is "1". With synchSub "1" it also adds, for
	 * each organisation the ename query returns, a role with a fresh id and the list index
	 * appended to its ename, plus one link to that organisation, so ename admin with two matches
	 * gives admin-0 and admin-1.
	 */
	private void saveRoleOrg(Role role ,String orgId,String synchSub) {
		//是否开启角色结构关联
		if("1".equals(SystemTools.getInstance().getValue("org_act_switch"))) {
			RoleOrg ro=new RoleOrg();
			ro.setRoleOrgId(Validator.generate());
			ro.setOrgId(orgId);
			ro.setRoleId(role.getRoleId());
			// The link is inserted through roleDao under key RoleOrg with the Role entity name,
			// not through roleOrgDao.
			MethodParam param=new MethodParam("RoleOrg","","",entityName);
			param.setVaule(ro);
			roleDao.insert(param);
			if("1".equals(synchSub)) {
				param=new MethodParam("ById","","",Org.class.getName());
				param.setInfoId(orgId);
				Org org=(Org)orgDao.selectById(param);
				// The same param object is reused for the second query by switching its key and
				// query text.
				param.setKey("ByOrgEname");
				param.setSqlStr(orgDao.getSql(4));
				param.setParams("orgId",orgId);
				// fullEname carries the LIKE pattern with wildcards included, so an org ename
				// "hq" is passed as %hq%.
				param.setParams("fullEname","%"+org.getOrgEname()+"%");
				List<Org> list=orgDao.select(param);
				if(!Validator.isEmpty(list)) {
					for(int i=0;i<list.size();i++) {
						String roleId=Validator.generate();
						Role roleV=(Role)StrUtil.clone(role);
						roleV.setRoleId(roleId);
						roleV.setRoleEname(roleV.getRoleEname()+"-"+i);
						param=new MethodParam("Role","","",entityName);
						param.setVaule(roleV);
						roleDao.insert(param);
						Org o=list.get(i);
						RoleOrg rog=new RoleOrg();
						rog.setRoleOrgId(Validator.generate());
						rog.setOrgId(o.getOrgId());
						rog.setRoleId(roleId);
						param=new MethodParam("RoleOrg","","",entityName);
						param.setVaule(rog);
						roleDao.insert(param);
					}
				}
			}
		}
		
	}
	/**
	 * Description:<br>
	 * 修改角色
	 * @param ParamsVo<Role>
	 * @return boolean
	 */
	
	public boolean editInfo(ParamsVo<Role> vo) throws BusinessException{
		Role role=vo.getObj();
		// Without a role id nothing is written and false is returned.
		if(Validator.isNotNull(role.getRoleId())){
			String cacheKey="";
			MethodParam param=new MethodParam("Role",cacheKey,"",entityName);
			param.setVaule(role);
			return roleDao.edit(param);
		}
		return false;
	}
	/**
	 * Description:<br>
	 * 删除
	 * @param ParamsVo<Role>
	 * @return boolean
	 */
	
	public boolean deleteInfo(ParamsVo<Role> vo) throws BusinessException{
		String infoId=vo.getInfoId();
		if(Validator.isNull(infoId))return false;
		String key=vo.getKey();
		// A non-empty key only removes links and returns true whatever the delete did; the role
		// row itself is kept.
		if(Validator.isNotNull(key)){//角色和机构关联关系删除
			// Key "role" means infoId is a role id; any other key treats it as an organisation id.
			if("role".equals(key)){
				deleteRoleOrg("",infoId);
			}else{
				deleteRoleOrg(infoId,"");
			}
			return true;
		}
		String cacheKey="";
		// isDelete defaults to true; only the text "false" takes the edit path below instead of
		// deleting the row.
		String mark=Validator.getDefaultStr(String.valueOf(vo.getParams("isDelete")),"true");
		MethodParam param=new MethodParam("ById",cacheKey,"",entityName);
		param.setInfoId(infoId);
		Role info=(Role)roleDao.selectById(param);
		// An id with no stored record gives false before any write.
		if(Validator.isEmpty(info))return false;
		param.setVaule(info);
		if("false".equals(mark)){
			param.setKey("Role");
			return roleDao.edit(param);
		}
		param.setParams("roleId", infoId);
		param.setDelete(true);
		return roleDao.delete(param);
	}
	
	/**
	 * Builds the delete by appending one condition to the DAO's numbered base statement; a
	 * non-empty roleId takes precedence, otherwise the orgId condition is used.
	 */
	private void deleteRoleOrg(String orgId,String roleId) {
		MethodParam param=new MethodParam("ByRoleOrgobjId","","",Role.class.getName());
		String hql=roleOrgDao.getSql(3);
		if(Validator.isNotNull(roleId)) {
			hql=hql+" roleId=:roleId";
			param.setParams("roleId", roleId);
			
		}else {
			hql=hql+" orgId=:orgId";
			param.setParams("orgId", orgId);
		}
		param.setSqlStr(hql);
		param.setDelete(true);
		roleOrgDao.delete(param);
	}
	/**
	 * Description:<br>
	 * 获取角色
	 * @param ParamsVo<Role>
	 * @return Object
	 */
	
	public Object getInfoById(ParamsVo<Role> vo){
		String infoId=vo.getInfoId();
		String cacheKey="";
		if(Validator.isNull(infoId))return null;

		MethodParam param=new MethodParam("ById",cacheKey,"",entityName);
		param.setInfoId(infoId);
		return roleDao.selectById(param);
	}
	/**
	 * Description:<br>
	 * 其他参数
	 * @param ParamsVo<Role>
	 * @return Object
	 */
	
	public Object execute(ParamsVo<Role> vo) {
		//角色编码校验
		String key=vo.getKey();
		if("checkRoleEname".equals(key)) {
			Role role=vo.getObj();
			return checkRoleEname(role.getRoleEname());
		}
		if("ByUserEname".equals(key)) {
			String userEname=String.valueOf(vo.getParams("userEname"));
			return getRolesByUserEname(userEname);
		}
		// Any other key returns null.
		return null;
	}
	
	private List getRolesByUserEname(String userEname) {
		if(Validator.isNull(userEname))return null;
		MethodParam param=new MethodParam("ByUserEname","","",entityName);
		param.setParams("userEname", userEname);
		// The subquery keeps only roles whose ids appear in RoleGive rows for this userEname.
		param.setSqlStr(roleDao.getSql(2)+" and roleId in(select roleId from RoleGive where userEname=:userEname)");
		return roleDao.select(param);
	}
	
	private boolean checkRoleEname(String roleEname) {
		MethodParam param=new MethodParam("ByRoleEname","",roleDao.getSql(1)+" and roleEname=:roleEname",entityName);
		param.setParams("roleEname", roleEname);
		// True means the ename is free; any existing row with it gives false.
		long count=roleDao.count(param);
		if(count>0) {
			return false;
		}
		return true;
	}
	/**
	 * Description:<br>
	 * 分页查询
	 * @param ParamsVo<Role>
	 * @return Page
	 */
	
	public Page getPageInfo(ParamsVo<Role> vo){
		String orderBy=vo.getKey();
		// A key that fails isSortField, such as "name desc" with its space, falls back to
		// create_time.
		if(Validator.isNull(orderBy)||!isSortField(orderBy)){
			orderBy="create_time";
		}
		MethodParam param=setMethodParams(vo,2,orderBy);
		// Page size and index default to 10 and 1; a non-numeric value makes Integer.valueOf throw
		// NumberFormatException.
		int pageSize=Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageSize")),"10"));
		int pageIndex=Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageIndex")),"1"));
		param.setPageIndex(pageIndex);
		param.setPageSize(pageSize);
		// Results here are always sorted descending.
		param.setOrderby(orderBy+" desc");
		Page page=roleDao.pageSelect(param);
		return page;
	}
	/**
	 * Description:<br>
	 * 查询角色
	 * @param ParamsVo<Role>
	 * @return List<Role>
	 */
	
	public List<Role> getList(ParamsVo<Role> vo){
		String orderBy=vo.getKey();
		if(Validator.isNull(orderBy)||!isSortField(orderBy)){
			orderBy="create_time";
		}
		MethodParam param=setMethodParams(vo,2,orderBy);
		param.setOrderby( orderBy+" desc");
		return  roleDao.select(param);
	}
	/**
	 * Description:<br>
	 * 查询条数
	 * @param ParamsVo<Role>
	 * @return long
	 */
	
	public long countInfo(ParamsVo<Role> vo){
		// Passing an empty orderBy keeps the order by clause out of the count query.
		MethodParam param=setMethodParams(vo,1,"");
		return roleDao.count(param);
	}
	
	private boolean isSortField(String orderBy){
		// Accepts a letter or underscore followed by letters, digits, underscores or dots, so
		// create_time and r.roleId pass but any space or direction word fails.
		return orderBy.matches("[A-Za-z_][A-Za-z0-9_.]*");
	}
	
	/**
	 * Each non-empty role field adds an and-condition bound as a named parameter, so field values
	 * never enter the query text; type selects which numbered base statement the DAO returns.
	 */
	private MethodParam setMethodParams(ParamsVo<Role> vo,int type,String orderBy){
		String methodKey=Validator.getDefaultStr(vo.getMethodKey(),"ByProperty");
		StringBuffer sb=new StringBuffer();
		String orgId=String.valueOf(vo.getParams("orgId"));
		if(Validator.isNull(""))
			sb=new StringBuffer(roleDao.getSql(type));
		MethodParam param=new MethodParam(methodKey,"","",entityName);
		Role role= vo.getObj();
		if(Validator.isNotNull(role.getSysEname())){
			sb.append(" and sysEname =:sysEname");
			param.setParams("sysEname", role.getSysEname());
		}
		if(Validator.isNotNull(role.getRoleEname())){
			sb.append(" and roleEname =:roleEname");
			param.setParams("roleEname", role.getRoleEname());
		}
		if(Validator.isNotNull(role.getRoleCname())){
			sb.append(" and roleCname =:roleCname");
			param.setParams("roleCname", role.getRoleCname());
		}
		if(Validator.isNotNull(role.getRoleRemark())){
			sb.append(" and roleRemark =:roleRemark");
			param.setParams("roleRemark", role.getRoleRemark());
		}
		if(Validator.isNotNull(role.getCreateUser())){
			sb.append(" and createUser =:createUser");
			param.setParams("createUser", role.getCreateUser());
		}
		if(Validator.isNotNull(role.getUpdateUser())){
			sb.append(" and updateUser =:updateUser");
			param.setParams("updateUser", role.getUpdateUser());
		}
		if(Validator.isNotNull(orgId)) {//关联查询
			if("1".equals(SystemTools.getInstance().getValue("org_act_switch")) && !"1".equals(String.valueOf(vo.getParams("sysUser")))) {
				// With an orgId, the switch on and sysUser not "1", the query built so far is
				// replaced by the DAO's third base statement filtered by orgId, and the key
				// becomes ByRoleOrgId.
				sb=new StringBuffer();
				sb.append(roleDao.getSql(3));
				sb.append(" and orgId = :orgId");
				param.setParams("orgId", orgId);
				param.setKey("ByRoleOrgId");
			}
		}else {
			// delStatus is filtered only when no orgId is given.
			if(Validator.isNotNull(role.getDelStatus())){
				sb.append(" and delStatus =:delStatus");
				param.setParams("delStatus", role.getDelStatus());
			}
		}
		if(Validator.isNotNull(orderBy)){
			// The sort field passes through UctStringUtil.toCamelNamed before it is appended.
			sb.append(" order by "+UctStringUtil.toCamelNamed(orderBy)+" desc");
		}
		param.setSqlStr(sb.toString());
		return param;
	}
	
}
