/*
 * Manages resources (Act rows) and answers permission queries that join them to grants in ActGive
 * and role assignments in RoleGive. The resources form a tree through fatherId. Every operation
 * builds a MethodParam from the ParamsVo and makes one or more calls on the IDao injected through
 * setActDao. Inserts and deletes keep the parent's stored child count in step through
 * updateSubCount, and a successful delete also clears the whole resource cache held by
 * ActCacheHelper. The list, page and count queries share one condition builder. When the
 * org_act_switch setting is 1, that builder also limits results to resources granted to the
 * caller's organisation or department.
 */
package com.norvevo.uct.service.impl;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;
import com.norvevo.exception.BusinessException;
import com.norvevo.uct.common.entity.Act;
import com.norvevo.uct.common.vo.ActVo;
import com.norvevo.uct.manager.ActManager;
import com.norvevo.uct.service.plugins.ActCacheHelper;

import java.util.List;

/**
 * 资源 服务 实现类
 */
public class ActManagerImpl implements ActManager {
	/** 资源对象 数据库操作接口**/
	protected IDao actDao;
	protected final String entityName="com.norvevo.uct.common.entity.Act";
	
	/**
	 * 设置dao对象
	 * @param actDao
	 */
	public void setActDao(IDao actDao) {
		this.actDao = actDao;
	}
	/** 
	 * 插入方法
	 * 
	 * @return vo的主键ID,为空为失败 
	 */
	public String saveInfo(ParamsVo<Act> vo) throws BusinessException{
		// 获取实体方法
		Act act = vo.getObj();
		// The new id is set on the entity before the insert. The parent's child count is raised
		// only after a successful insert, so a failed insert leaves counts untouched and returns
		// an empty string.
		String infoId = Validator.generate();
		String cacheKey = "";
		act.setActId(infoId);
 
		MethodParam param = new MethodParam("Act", cacheKey, "", entityName);
		param.setVaule(act);
		boolean flag = actDao.insert(param);
		if(flag){
			updateSubCount(act.getFatherId(),true); //添加时更新父节点的孩子数
			return infoId;
		}
		return "";
	}

	/** 
	 * 编辑方法
	 * 
	 * @return 执行结果
	 */
	public boolean editInfo(ParamsVo<Act> vo) throws BusinessException {
		Act act = vo.getObj();
		// An edit without an actId returns false without calling the DAO.
		if(Validator.isNotNull(act.getActId())){
			String cacheKey = "";
			MethodParam param = new MethodParam("Act", cacheKey, "", entityName);
			param.setVaule(act);
		    return actDao.edit(param); 
		}else{
			return false;
		}
	}
	
	/**
	 * 更新父节点的孩子数
	 * @param fatherId
	 * @param isAdd
	 */
	private void updateSubCount(String fatherId,boolean isAdd){
		// "0" marks a top-level resource, which has no parent row to update. No fatherId, or a
		// parent that no longer exists, finds no row and is skipped as well.
		if("0".equals(fatherId)) {
			return ;
		}
		// The parent row is read, its counter adjusted and the whole row written back. A null
		// subCount counts as 0, so a parent holding 3 stores 4 on add and 2 on delete.
		MethodParam param = new MethodParam("ById", "", "", entityName);
		param.setInfoId(fatherId);
		Act act = (Act) actDao.selectById(param);
		if(Validator.isEmpty(act)) {
			return ;
		}
		int count=0;
		if(!Validator.isEmpty(act.getSubCount())) {
			count=act.getSubCount();
		}
		if(isAdd) {
			act.setSubCount(count+1);
		}else {
			act.setSubCount(count-1);
		}
		param = new MethodParam("Act", "", "", entityName);
		param.setVaule(act);
		actDao.edit(param);
	}

	/** 
	 * 删除方法
	 * 
	 * @return 执行结果
	 */
	public boolean deleteInfo(ParamsVo<Act> vo) throws BusinessException {
		//获取需要删除对象的主键ID 然后删除
		String key = vo.getKey();
		boolean flag = false;
		if(Validator.isNull(key)){
			String infoId = vo.getInfoId();
			if(Validator.isNull(infoId)){
				return false;
			}
			String cacheKey = "";
			// isDelete selects the mode: the string false sends the loaded row through edit
			// instead of removing it, and any other value or none deletes it by actId.
			String mark = Validator.getDefaultStr(vo.getParams("isDelete")+"", "true");
			MethodParam param = new MethodParam("ById", cacheKey, "", entityName);
			param.setInfoId(infoId);
			// The row is loaded first so its fatherId is still known for the child count after the
			// delete; a missing row returns false and nothing is removed.
			Act info = (Act) actDao.selectById(param);
			if(Validator.isEmpty(info)){
				return false;
			}else {
				param.setVaule(info);
			}
			//mark为false时执行编辑,否则物理删除
			if("false".equals(mark)){
				param.setKey("Act");
				flag = actDao.edit(param);
			}else {
				param.setParams("actId", infoId);
				param.setDelete(true);
				flag = actDao.delete(param);
			}
			if(flag) {
				// Runs for either mode once the DAO reports success.
				updateSubCount(info.getFatherId(),false);//删除时更新父节点的孩子数
			}
		}else {
			// BySysEname is the only key recognised here; any other key leaves flag false, skips
			// the cache reset and returns false.
			if("BySysEname".equals(key)){
				String sysEname = vo.getParams("sysEname")+"";
				MethodParam param = new MethodParam("BySysEname", "", actDao.getSql(7), entityName);
				param.setParams("sysEname", sysEname);
				param.setDelete(true);
				flag=actDao.delete(param);
			}
		} 
		//清空资源缓存
		if(flag) {
			// The cache is dropped as a whole, after any successful delete including the bulk
			// delete by sysEname.
			ActCacheHelper.getInstance().delActCacheAll();
		}
		return flag;
	}
	
	/** 
	 * 通过主键id获取唯一实体对象
	 * 
	 * @return 对象
	 * */
	public Object getInfoById(ParamsVo<Act> vo){
		String infoId = vo.getInfoId();
		String cacheKey = "";
		if(Validator.isNull(infoId)){
			return null;
		}
		MethodParam param = new MethodParam("ById", cacheKey, "", entityName);
		param.setInfoId(infoId);
		return actDao.selectById(param);
	}
	
	/** 
	 * 其他方法
	 * 
	 * @return 执行结果
	 */
	@Override
	public Object execute(ParamsVo<Act> vo) {
		Object obj = null;
		String key = vo.getKey();
		//查询方法结果集
		if("userActAll".equals(key)){
			obj = userActAll(vo);
		}else if("userActAllList".equals(key)){
			obj=userActAllList(vo);
		}else if("userActVoAllList".equals(key)){
			obj=userActVoAllList(vo);
		}else if("userActByRoleId".equals(key)){
			obj=userActByRoleId(vo,true);
		}else if("checkActEname".equals(key)) {
			//检测actEname是否存在
			Act act = vo.getObj();
			// Returns true when no resource under that parent already uses the name.
			obj=checkActEname(act.getFatherId(),act.getActEname());
		}else if("actsByRoleIdOrUserId".equals(key)) {
			//通过账号或角色获取资源集合
			obj=userActByRoleId(vo,false);
		}else if("ByActProperty".equals(key)) {
			String propertyName = vo.getParams("propertyName")+"";
			String propertyValue = vo.getParams("propertyValue")+"";
			obj=getActByProperty(propertyName,propertyValue);
		}
		return obj;
	}
	private Act getActByProperty(String propertyName, String propertyValue) {
		// propertyName is spliced into the query text rather than bound, so only names shaped like
		// a Java identifier are accepted; a rejected name returns null without querying.
		if(!isPropertyName(propertyName)) {
			return null;
		}
		MethodParam param = new MethodParam("ByProperty", "", "", entityName);
		param.setSqlStr(actDao.getSql(2)+" and "+propertyName+"=:"+propertyName);
		param.setParams(propertyName, propertyValue);
		// Only the first match is returned, or null when nothing matches.
		List<Act> list = actDao.select(param);
		if(!Validator.isEmpty(list)) {
			return list.get(0);
		}else {
			return null;
		}
	}
	private boolean isPropertyName(String name) {
		// Checks the first character as an identifier start and the rest as identifier parts:
		// actEname passes, act ename fails at the space, and 1act fails at its first character.
		if(Validator.isNull(name) || !Character.isJavaIdentifierStart(name.charAt(0))) {
			return false;
		}
		for(int i = 1; i < name.length(); i++) {
			if(!Character.isJavaIdentifierPart(name.charAt(i))) {
				return false;
			}
		}
		return true;
	}
	private boolean checkActEname(String fatherId,String actEname) {
		// Counts rows in SQL slot 8 for this parent and name; any count above zero means the name
		// is already taken under that parent.
		MethodParam param = new MethodParam("ByActEnameAndFatherId", "", actDao.getSql(8), entityName);
		param.setParams("fatherId", fatherId);
		param.setParams("actEname", actEname);
		long count = actDao.count(param);
		if(count>0) {
			return false;
		}else {
			return true;
		}
	}
	/** 
	 * 分页获取用户所有资源
	 * 
	 * @return 分页对象
	 * */
	private Page userActAll(ParamsVo<Act> vo){
		String userId = vo.getParams("userId")+"";
		MethodParam param = new MethodParam("ByAllUserId", "", actDao.getSql(5), entityName);
		int pageSize = Integer.valueOf(Validator.getDefaultStr(vo.getParams("pageSize")+"", "10"));
		int pageIndex = Integer.valueOf(Validator.getDefaultStr(vo.getParams("pageIndex")+"", "1"));
		param.setPageIndex(pageIndex);
		param.setPageSize(pageSize);
		param.setParams("userId", userId);
		// The current time in milliseconds, as a string, is bound as invalidTime for the slot 5
		// query.
		param.setParams("invalidTime", System.currentTimeMillis()+"");
		param.setResultCache(false);
		Page page = actDao.pageSelect(param);
		 return page;
	}
	private List userActAllList(ParamsVo<Act> vo){
		String userId = vo.getParams("userId")+"";
		MethodParam param = new MethodParam("ByAllUserId", "", actDao.getSql(5), entityName);
		param.setParams("userId", userId);
		param.setParams("invalidTime", System.currentTimeMillis()+"");
		param.setResultCache(false);
		return actDao.select(param);
	}
	private List userActVoAllList(ParamsVo<Act> vo){
		String userId = vo.getParams("userId")+"";
		// 功能连同授权方式与授权对象(ActVo)
		MethodParam param = new MethodParam("ByUserIdForActVo", "", "select a.actId, a.fullEname, a.actUrl, g.giveType, g.roleId from Act a join ActGive g on a.actId=g.actId"
				+ " where ( g.roleId=:userId and (g.invalidTime is null or g.invalidTime >:invalidTime ) ) or g.roleId in ( select roleId from RoleGive where userId=:userId)", ActVo.class.getName());
		param.setParams("userId", userId);
		param.setParams("invalidTime", System.currentTimeMillis()+"");
		if(Validator.isNotNull(vo.getParamsToStr("fatherId"))){
			//如果父ID不为空则附加父ID查询条件
			param.setParams("fatherId", vo.getParamsToStr("fatherId"));
		}
		param.setResultCache(false);
		return actDao.select(param);
	}
	private Page userActByRoleId(ParamsVo<Act> vo,boolean isPage){
		String userId=vo.getParams("userId")+"";
		String roleId=vo.getParams("roleId")+"";
		MethodParam param = new MethodParam("ByRoleId", "", "", entityName);
		// Paging is set only when isPage is true, with the same 10 rows, page 1 fallbacks.
		if(isPage) {
			int pageSize = Integer.valueOf(Validator.getDefaultStr(vo.getParams("pageSize")+"", "10"));
			int pageIndex = Integer.valueOf(Validator.getDefaultStr(vo.getParams("pageIndex")+"", "1"));
			param.setPageIndex(pageIndex);
			param.setPageSize(pageSize);
		}
		if(Validator.isNotNull(userId)) {
			param.setSqlStr(actDao.getSql(6)+" and roleId in (select roleId from RoleGive where userId=:userId) )");
			param.setParams("userId", userId);
		}
		if(Validator.isNotNull(roleId)) {
			// When both userId and roleId are given, this roleId query replaces the userId one,
			// because the second setSqlStr call overwrites the first.
			param.setSqlStr(actDao.getSql(6)+" and roleId =:roleId) )");
			param.setParams("roleId", roleId);
		}
		param.setParams("invalidTime", System.currentTimeMillis()+"");
		param.setResultCache(false);
		Page page = actDao.pageSelect(param);
		 return page;
	}
	/** 
	 * 分页查询方法
	 * 
	 * @return 分页对象
	 * */
	@Override
	public Page getPageInfo(ParamsVo<Act> vo) {
		
		String orderBy="create_time";
		// A non-empty orderBy makes the builder append an order by clause; countInfo passes an
		// empty one so its count query carries no ordering.
		MethodParam param = setMethodParams(vo,2,orderBy);
		int pageSize = Integer.valueOf(Validator.getDefaultStr(vo.getParams("pageSize")+"", "10"));
		int pageIndex = Integer.valueOf(Validator.getDefaultStr(vo.getParams("pageIndex")+"", "1"));
		param.setPageIndex(pageIndex);
		param.setPageSize(pageSize);
		param.setOrderby(" order_Num asc,create_Time desc");
		Page page = actDao.pageSelect(param);
		return page;
	} 
	
	/** 
	 * 不分页查询方法
	 * 
	 * @return 对象列表
	 * */
	public List<Act> getList(ParamsVo<Act> vo){

		String orderBy="create_time";
		MethodParam param = setMethodParams(vo,2,orderBy);
		param.setOrderby(" order_Num asc,create_Time desc");
		//禁用缓存
		param.setResultCache(false);
		return actDao.select(param);
	}
	
	/** 
	 * 获取数量方法
	 * 
	 * @return 数量
	 * */
	@Override
	public long countInfo(ParamsVo<Act> vo) {
		String orderBy="";
		MethodParam param = setMethodParams(vo,1,orderBy);
		return actDao.count(param);
	} 

	/** 
	 * 按实体属性及机构资源开关组装查询条件
	 *  */
	private MethodParam setMethodParams(ParamsVo<Act> vo,int type,String orderBy){
		
		String methodKey = Validator.getDefaultStr(vo.getMethodKey(), "ByProperty");
		StringBuffer sb=new StringBuffer(actDao.getSql(type));
		MethodParam param = new MethodParam(methodKey, "", "", entityName);
	 
		Act act = vo.getObj();
		// A null entity skips every field filter, leaving only the organisation switch and
		// ordering to shape the query.
		if(!Validator.isEmpty(act)) {
			if(Validator.isNotNull(act.getSysEname()) ){
				sb.append(" and sysEname =:sysEname");
				param.setParams("sysEname", act.getSysEname());

			}
			if(Validator.isNotNull(act.getActEname()) ){
				sb.append(" and actEname =:actEname");
				param.setParams("actEname", act.getActEname());

			}
			if(Validator.isNotNull(act.getActCname()) ){
				sb.append(" and actCname =:actCname");
				param.setParams("actCname", act.getActCname());

			}
			if(Validator.isNotNull(act.getFullEname()) ){
				sb.append(" and fullEname =:fullEname");
				param.setParams("fullEname", act.getFullEname());

			}
			if(Validator.isNotNull(act.getFullCname()) ){
				sb.append(" and fullCname =:fullCname");
				param.setParams("fullCname", act.getFullCname());

			}
			if(Validator.isNotNull(act.getActType())){
				sb.append(" and actType =:actType");
				param.setParams("actType", act.getActType());

			}
			if(Validator.isNotNull(act.getFatherId()) ){
				sb.append(" and fatherId =:fatherId");
				param.setParams("fatherId", act.getFatherId());

			}
			if(Validator.isNotNull(act.getActUrl()) ){
				sb.append(" and actUrl =:actUrl");
				param.setParams("actUrl", act.getActUrl());

			}
			if(Validator.isNotNull(act.getActRemark()) ){
				sb.append(" and actRemark =:actRemark");
				param.setParams("actRemark", act.getActRemark());

			}
		}
		//资源开关 1表示开启
		if("1".equals(SystemTools.getInstance().getValue("org_act_switch"))){
			String orgId =vo.getParams("userOrgId")+"";
			String deptId =vo.getParams("userDeptId")+"";
			String sysUser =vo.getParams("sysUser")+"";
			//不是系统用户执行下面代码
			if(!"1".equals(sysUser)){
				 //为空为机构
				if(Validator.isNull(deptId)){
					sb.append(" and actId in(select actId from ActGive where giveType='org' and roleId=:actIds)");
					param.setParams("actIds", orgId);
					param.setParams("giveType", "org");
				}else{
					sb.append(" and actId in(select actId from ActGive where giveType='dept' and roleId=:actIds)");
					param.setParams("actIds", deptId);
					param.setParams("giveType", "dept");
				}
			 }
		}
		
	
		  // The ordering clause must follow every condition, so it is appended last.
		  if(Validator.isNotNull(orderBy)){
				sb.append(" order by orderNum asc,createTime desc");
		  }
	
			param.setSqlStr(sb.toString());
 
		return param;
	}

	
 
}
