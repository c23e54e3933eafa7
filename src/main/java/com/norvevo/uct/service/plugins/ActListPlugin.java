/*
 * Queries acts in one of two modes. If a userId or roleId is given, it uses SQL 5 with userId, or
 * SQL 6 extended with a roleId condition, plus an optional actType. Otherwise it builds a WHERE
 * clause from act properties on SQL 2, limited to actStatus 1. Paging is applied only when both
 * page size and page index are positive. Results come back in a ResultEntity whose result is
 * "false" only when an exception was caught.
 */
package com.norvevo.uct.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;
import com.norvevo.uct.common.entity.Act;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 功能查询插件
 * 
 */
@SuppressWarnings("rawtypes")
public class ActListPlugin implements PluginConnector {
	private Logger log = LoggerFactory.getLogger(ActListPlugin.class);

	private IDao actDao;

	@SuppressWarnings("unchecked")
	@Override
	public Object execute(ParamsVo vo) throws Exception {

		ResultEntity result = new ResultEntity();
		try {
			result.setResult("true");
			String userId = String.valueOf(vo.getParams("userId"));
			String roleId = String.valueOf(vo.getParams("roleId"));
			// The page size is read from "pageSize", falling back to "rows" and then to "0"; a
			// non-numeric value makes Integer.valueOf throw, which the catch turns into result
			// "false".
			int pageSize = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageSize"))
					,Validator.getDefaultStr(String.valueOf(vo.getParams("rows")),"0")));
			int pageIndex = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageIndex"))
					,Validator.getDefaultStr(String.valueOf(vo.getParams("page")),"0")));
			
			boolean isPage = false;
			// Both values must be positive, e.g. pageSize 10 with pageIndex 0 gives an unpaged
			// query.
			if(pageSize > 0 && pageIndex > 0){
				isPage = true;
			}
			// When both are given, userId is used and roleId is ignored.
			if(Validator.isNotNull(roleId) || Validator.isNotNull(userId)){ //按当前的userId/roleId查询，不再按其他属性查询
				MethodParam param = new MethodParam("ByAllUserId","", actDao.getSql(5), Act.class.getName());
				param.setParams("invalidTime", System.currentTimeMillis()+"");
			
				// In this branch actType is the only extra filter taken from the request.
				if(Validator.isNotNull(String.valueOf(vo.getParams("actType")))){
					param.setParams("actType", String.valueOf(vo.getParams("actType")));
				}
				// The paged branch still calls select, not pageSelect, so its entity is whatever
				// select returns, not a Page.
				if(isPage){
					param.setPageIndex(pageIndex);
					param.setPageSize(pageSize);
					if(Validator.isNotNull(userId)){
						param.setParams("userId", userId);
					}else{
						param.setKey("ByRoleId");
						// The appended text closes the brackets opened inside SQL 6, binds roleId
						// as a named parameter, and orders by full_Ename.
						param.setSqlStr(actDao.getSql(6) + " and roleId = :roleId) )");
						param.setParams("roleId", roleId);
						param.setOrderby(" full_Ename ");
					}
					param.setResultCache(false);
					result.setEntity(actDao.select(param));
					return result;
				}
				// The unpaged path makes the same userId-or-roleId choice as the paged path above.
				if(Validator.isNotNull(userId)){
					param.setParams("userId", userId);
				}else{
					param.setKey("ByRoleId");
					param.setSqlStr(actDao.getSql(6) + " and roleId = :roleId) )");
					param.setParams("roleId", roleId);
					param.setOrderby(" full_Ename ");
				}
				param.setResultCache(false);
				result.setEntity(actDao.select(param));
				return result;
			}else{
				// Returns null when no property filter was given; that case reaches the else
				// branch, which keeps result "true" and only sets a message.
				MethodParam param = setMethodParams(vo, 2);
				if (!Validator.isEmpty(param)) {
					if(isPage){
						param.setPageIndex(pageIndex);
						param.setPageSize(pageSize);
						param.setOrderby(" order_Num asc,create_Time desc");
						// Only this property-filter path returns a Page object.
						Page page = actDao.pageSelect(param);
						result.setEntity(page);
						return result;
					}
					param.setOrderby(" order_Num asc,create_Time desc");
					result.setEntity(actDao.select(param));
					return result;
				} else {
					result.setMessage("查询条件为空或不存在相关信息");
					return result;
				}	
			}
		} catch (Exception e) {
			result.setResult("false");
			log.error("执行机构查询失败 ", e);
			result.setMessage("机构查询失败！");
		}
		return result;

	}

	/**
	 * Starts from the DAO's SQL for the given type and appends the property conditions. It then
	 * always adds actStatus = 1 and an ordering by orderNum and createTime. It returns null when
	 * buildParams produced no condition.
	 */
	private MethodParam setMethodParams(ParamsVo<Act> vo, int type) {
		StringBuffer sb = new StringBuffer(actDao.getSql(type));
		MethodParam param = new MethodParam("ByProperty", "", "", Act.class.getName());
		String conditions = buildParams(param, vo);
		if (Validator.isNull(conditions)) {
			return null;
		}
		sb.append(conditions);
		sb.append(" and actStatus = :actStatus");
		param.setParams("actStatus", "1");
		sb.append(" order by orderNum asc,createTime desc");
		param.setSqlStr(sb.toString());
		return param;
	}

	/**
	 * Every non-empty request value appends " and column = :name" and binds the same name, so the
	 * clause and the parameters stay matched. actCname and fullCname use LIKE with the value
	 * wrapped, e.g. "user" binds "%user%". It returns an empty string when no value is set.
	 */
	private String buildParams(MethodParam param, ParamsVo vo) {
		StringBuffer sb = new StringBuffer();
		if (Validator.isNotNull(String.valueOf(vo.getParams("sysEname")))) {
			sb.append(" and sysEname = :sysEname");
			param.setParams("sysEname", String.valueOf(vo.getParams("sysEname")));
		}
		if (Validator.isNotNull(String.valueOf(vo.getParams("actEname")))) {
			sb.append(" and actEname = :actEname");
			param.setParams("actEname", String.valueOf(vo.getParams("actEname")));
		}
		if (Validator.isNotNull(String.valueOf(vo.getParams("actCname")))) {
			sb.append(" and actCname like :actCname");
			param.setParams("actCname", "%" + String.valueOf(vo.getParams("actCname")) + "%");
		}
		if (Validator.isNotNull(String.valueOf(vo.getParams("fullEname")))) {
			sb.append(" and fullEname = :fullEname");
			param.setParams("fullEname", String.valueOf(vo.getParams("fullEname")));
		}
		if (Validator.isNotNull(String.valueOf(vo.getParams("fullCname")))) {
			sb.append(" and fullCname like :fullCname");
			param.setParams("fullCname", "%" + String.valueOf(vo.getParams("fullCname")) + "%");
		}
		if (Validator.isNotNull(String.valueOf(vo.getParams("actType")))) {
			sb.append(" and actType = :actType");
			param.setParams("actType", String.valueOf(vo.getParams("actType")));
		}
		if (Validator.isNotNull(String.valueOf(vo.getParams("fatherId")))) {
			sb.append(" and fatherId = :fatherId");
			param.setParams("fatherId", String.valueOf(vo.getParams("fatherId")));
		}
		if (Validator.isNotNull(String.valueOf(vo.getParams("actUrl")))) {
			sb.append(" and actUrl = :actUrl");
			param.setParams("actUrl", String.valueOf(vo.getParams("actUrl")));
		}
		if (Validator.isNotNull(String.valueOf(vo.getParams("actRemark")))) {
			sb.append(" and actRemark = :actRemark");
			param.setParams("actRemark", String.valueOf(vo.getParams("actRemark")));
		}
		return sb.toString();
	}

	public void setActDao(IDao actDao) {
		this.actDao = actDao;
	}

}
