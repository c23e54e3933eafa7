/*
 * Stores and queries resource grants (ActGive rows) through an IDao, which setActGiveDao must
 * inject before any other call. Each method turns a ParamsVo into a MethodParam and hands it to
 * one DAO call. A MethodParam carries an operation key, optional query text and named parameters,
 * and the query text is the DAO's numbered SQL plus appended conditions. Deletes choose their
 * condition from whichever fields or key are present. The list, page and count methods share one
 * condition builder, so the same filters apply to all three.
 */
package com.norvevo.uct.service.impl;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;
import com.norvevo.exception.BusinessException;
import com.norvevo.uct.common.entity.ActGive;
import com.norvevo.uct.manager.ActGiveManager;

import java.util.List;

/**
 * 资源赋权 服务 实现类
 */
public class ActGiveManagerImpl implements ActGiveManager {
	/** 资源赋权对象 数据库操作接口**/
	protected IDao actGiveDao;
	/**
	 * Entity class name passed to every MethodParam built in this class.
	 */
	protected final String entityName="com.norvevo.uct.common.entity.ActGive";
	
	/**
	 * 设置dao对象
	 * @param actGiveDao
	 */
	public void setActGiveDao(IDao actGiveDao) {
		this.actGiveDao = actGiveDao;
	}
	/** 
	 * 插入方法
	 * 
	 * @return vo的主键ID,为空为失败 
	 */
	public String saveInfo(ParamsVo<ActGive> vo) throws BusinessException{
		// 获取实体方法
		ActGive actGive = vo.getObj();
		// The key is generated here and set on the entity before the insert, so the caller gets
		// back the stored id; an empty string means the DAO reported the insert as failed.
		String infoId = Validator.generate();
		String cacheKey = "";
		actGive.setGiveId(infoId);
 
		MethodParam param = new MethodParam("ActGive", cacheKey, "", entityName);
		param.setVaule(actGive);
		boolean flag = actGiveDao.insert(param);
		if(flag){
 
			return infoId;
		}
		return "";
	}

	/** 
	 * 编辑方法
	 * 
	 * @return 执行结果
	 */
	public boolean editInfo(ParamsVo<ActGive> vo) throws BusinessException {
		ActGive actGive = vo.getObj();
		// With no giveId there is no row to target, so the edit returns false without calling the
		// DAO.
		if(Validator.isNotNull(actGive.getGiveId())){
			String cacheKey = "";
			MethodParam param = new MethodParam("ActGive", cacheKey, "", entityName);
			param.setVaule(actGive);
		    return actGiveDao.edit(param); 
		}else{
			return false;
		}
	}

	/** 
	 * 删除方法
	 * 
	 * @return 执行结果
	 */
	public boolean deleteInfo(ParamsVo<ActGive> vo) throws BusinessException {
		//根据对象属性或系统标识组装删除条件
		 String key = vo.getKey();
		 MethodParam param = null;
		 // With no key, the condition comes from the entity fields, tried in a fixed order, and
		 // only the first matching branch is used; e.g. actId A1, roleId R1 and giveType org take
		 // the first branch and ignore giveType, while giveType org and roleId R1 with no actId
		 // take the second.
		 if(Validator.isNull(key)){
			 ActGive actGive = vo.getObj();
			 if(Validator.isNotNull(actGive.getActId())&&Validator.isNotNull(actGive.getRoleId())){
				 param = new MethodParam("ByActIdAndObjId", "",actGiveDao.getSql(4), entityName);
				 param.setParams("roleId", actGive.getRoleId());
				 param.setParams("actId", actGive.getActId());
				 param.setDelete(true);
			 }else if(Validator.isNotNull(actGive.getGiveType())&&Validator.isNotNull(actGive.getRoleId())){
				 param = new MethodParam("ByGiveTypeAndObjId", "",actGiveDao.getSql(3), entityName);
				 param.setParams("roleId", actGive.getRoleId());
				 param.setParams("giveType", actGive.getGiveType());
				 param.setDelete(true);
			 }else if(Validator.isNotNull(actGive.getActId())){
				 param = new MethodParam("ByActId", "",actGiveDao.getSql(5), entityName);
				 param.setParams("actId", actGive.getActId());
				 param.setDelete(true);
			 }
		 }else{
			 // Any non-blank key, whatever its value, deletes the grants matching the sysEname
			 // parameter.
			 String sysEname = vo.getParams("sysEname")+"";
			 	 param = new MethodParam("BySysEname", "", actGiveDao.getSql(6), entityName);
			 	 param.setParams("sysEname", sysEname);
				 param.setDelete(true);
		 }
		return actGiveDao.delete(param);	
	}
	/** 
	 * 通过主键id获取唯一实体对象
	 * 
	 * @return 对象
	 * */
	public Object getInfoById(ParamsVo<ActGive> vo){
		String infoId = vo.getInfoId();
		String cacheKey = "";
		if(Validator.isNull(infoId)){
			return null;
		}
		MethodParam param = new MethodParam("ById", cacheKey, "", entityName);
		param.setInfoId(infoId);
		return actGiveDao.selectById(param);
	}
	
	/** 
	 * 其他方法
	 * 
	 * @return 执行结果
	 */
	@Override
	public Object execute(ParamsVo<ActGive> vo) {
		Object obj = null;
		String key = vo.getKey();
		//查询方法结果集
		if("GiveListByOrgId".equals(key)){
			String roleId = vo.getParams("roleId")+"";
			String giveType = vo.getParams("giveType")+"";
		 obj = getGiveListByOrgIds(roleId,giveType);
		} 
		return obj;
	}
	/**
	 * 获取组织机构下的资源权限
	 * @param roleId
	 * @param giveType
	 * @return
	 */
	private List<ActGive> getGiveListByOrgIds(String roleId,String giveType){
		  // Both values are required; if either is blank nothing is queried and null is returned
		  // rather than an empty list.
		  if(Validator.isNull(roleId)||Validator.isNull(giveType)){
			  return null;
		  }else{
			  
			  String hql=actGiveDao.getSql(2)+" and roleId=:roleId and giveType=:giveType";
			  MethodParam param = new MethodParam("ByProperty", "",hql, entityName);
			  param.setParams("roleId", roleId);
			  param.setParams("giveType", giveType);
			 return actGiveDao.select(param);
		  }
		  
	  }
	/** 
	 * 分页查询方法
	 * 
	 * @return 分页对象
	 * */
	@Override
	public Page getPageInfo(ParamsVo<ActGive> vo) {
		MethodParam param = setMethodParams(vo,2);
		// Paging falls back to 10 rows on page 1 when the parameters are absent; a non-numeric
		// value makes Integer.valueOf throw NumberFormatException.
		int pageSize = Integer.valueOf(Validator.getDefaultStr(vo.getParams("pageSize")+"", "10"));
		int pageIndex = Integer.valueOf(Validator.getDefaultStr(vo.getParams("pageIndex")+"", "1"));
		param.setPageIndex(pageIndex);
		param.setPageSize(pageSize);
		Page page = actGiveDao.pageSelect(param);
		return page;
	} 
	
	/** 
	 * 不分页查询方法
	 * 
	 * @return 对象列表
	 * */
	public List<ActGive> getList(ParamsVo<ActGive> vo){
		MethodParam param = setMethodParams(vo,2);  
		return actGiveDao.select(param);
	}
	
	/** 
	 * 获取数量方法
	 * 
	 * @return 数量
	 * */
	@Override
	public long countInfo(ParamsVo<ActGive> vo) {
		// SQL slot 1 is the counting base and slot 2 the row query; the same filters are appended
		// to either.
		MethodParam param = setMethodParams(vo,1);
		return actGiveDao.count(param);
	} 

	/** 
	 * 按实体属性组装查询条件
	 *  */
	private MethodParam setMethodParams(ParamsVo<ActGive> vo,int type){
		
		// Each non-blank entity field adds one equality condition together with its named
		// parameter, so the text and the parameter map stay in step; e.g. actId A1 and roleId R1
		// give the base SQL followed by " and actId =:actId and roleId =:roleId".
		String methodKey = Validator.getDefaultStr(vo.getMethodKey(), "ByProperty");
		StringBuffer sb=new StringBuffer(actGiveDao.getSql(type));
		MethodParam param = new MethodParam(methodKey, "", "", entityName);
	 
		ActGive actGive = vo.getObj();
		if(Validator.isNotNull(actGive.getSysEname()) ){
			sb.append(" and sysEname =:sysEname");
			param.setParams("sysEname", actGive.getSysEname());

		}
		if(Validator.isNotNull(actGive.getGiveType()) ){
			sb.append(" and giveType =:giveType");
			param.setParams("giveType", actGive.getGiveType());

		}
		if(Validator.isNotNull(actGive.getActId())){
			sb.append(" and actId =:actId");
			param.setParams("actId", actGive.getActId());

		}
		if(Validator.isNotNull(actGive.getActFullEname())  ){
			sb.append(" and actFullEname =:actFullEname");
			param.setParams("actFullEname", actGive.getActFullEname());

		}
		if(Validator.isNotNull(actGive.getRoleId())  ){
			sb.append(" and roleId =:roleId");
			param.setParams("roleId", actGive.getRoleId());

		}
		if(Validator.isNotNull(actGive.getRoleEname())  ){
			sb.append(" and roleEname =:roleEname");
			param.setParams("roleEname", actGive.getRoleEname());

		}
		if(Validator.isNotNull(actGive.getUserId())  ){
			sb.append(" and userId =:userId");
			param.setParams("userId", actGive.getUserId());

		}
		if(Validator.isNotNull(actGive.getUserEname())  ){
			sb.append(" and userEname =:userEname");
			param.setParams("userEname", actGive.getUserEname());

		}
		if(Validator.isNotNull(actGive.getTmpFlag())  ){
			sb.append(" and tmpFlag =:tmpFlag");
			param.setParams("tmpFlag", actGive.getTmpFlag());

		}
		if(Validator.isNotNull(actGive.getGiveRemark()) ){
			sb.append(" and giveRemark =:giveRemark");
			param.setParams("giveRemark", actGive.getGiveRemark());

		}
			// The text is stored only after every field is checked; an entity with all fields
			// blank leaves the base SQL unchanged.
			param.setSqlStr(sb.toString());
		return param;
	}
 
}
