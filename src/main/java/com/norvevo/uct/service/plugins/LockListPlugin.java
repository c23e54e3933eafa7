/*
 * Answers a lock-list query by building a filtered MethodParam and running it through the injected
 * lockDao, either as a full select or as a paged select. setMethodParams takes the base SQL from
 * lockDao and appends the clause text that buildParams returns. buildParams also binds each named
 * value onto the same MethodParam. setLockDao must be called before execute, since every path
 * reads lockDao.
 */
package com.norvevo.uct.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;
import com.norvevo.uct.common.entity.Lock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 操作锁列表查询
 */
public class LockListPlugin implements PluginConnector {

	private Logger log = LoggerFactory.getLogger(LockListPlugin.class);

	private IDao lockDao;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Object execute(ParamsVo vo) throws Exception {
		ResultEntity result = new ResultEntity();
		try {
			result.setResult("true");
			// The base SQL comes from lockDao.getSql(2), and the filters from the request are
			// appended to it.
			MethodParam param = setMethodParams(vo, 2);
			if (Validator.isEmpty(param)) {
				result.setMessage("查询条件为空或不存在相关信息");
				return result;
			}
			// Integer.valueOf throws on non-numeric text such as "abc". The catch below reports
			// that as a failed query with result "false".
			int pageSize = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageSize")), "0"));
			int pageIndex = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageIndex")), "0"));
			// Only when both values are 0 does the query run unpaged. For example, pageSize 0 with
			// pageIndex 1 still goes to pageSelect.
			if (pageSize == 0 && pageIndex == 0) {
				param.setOrderby(" order_num asc");
				result.setEntity(lockDao.select(param));
			} else {
				param.setPageIndex(pageIndex);
				param.setPageSize(pageSize);
				param.setOrderby(" order_num asc");
				Page page = lockDao.pageSelect(param);
				result.setEntity(page);
			}
		} catch (Exception e) {
			result.setResult("false");
			log.error("执行机构查询失败 ", e);
			result.setMessage("机构查询失败！");
		}
		return result;
	}

	private MethodParam setMethodParams(ParamsVo vo, int type) {
		// Returns the base SQL plus the filter clauses and a trailing order by orderNum, with the
		// bound values stored on the returned param.
		StringBuffer sb = new StringBuffer(lockDao.getSql(type));
		MethodParam param = new MethodParam("ByProperty", "", "", Lock.class.getName());
		String paramStr = buildParams(param, vo);
		if (Validator.isNull(paramStr)) {
			return null;
		}
		sb.append(paramStr);
		sb.append(" order by orderNum");
		param.setSqlStr(sb.toString());
		return param;
	}

	/**
	 * Mutates param by binding one named value per clause, so each ":name" placeholder in the
	 * returned text must match the key passed to setParams.
	 */
	private String buildParams(MethodParam param, ParamsVo vo) {
		StringBuffer sb = new StringBuffer();
		if (Validator.isNotNull(String.valueOf(vo.getParams("lockEname")))) {
			sb.append(" and lockEname like :lockEname");
			// Like filters wrap the value for substring matching; lockEname "abc" binds "%abc%".
			param.setParams("lockEname", "%" + String.valueOf(vo.getParams("lockEname")) + "%");
		}
		if (Validator.isNotNull(String.valueOf(vo.getParams("lockCname")))) {
			sb.append(" and lockCname like :lockCname");
			param.setParams("lockCname", "%" + String.valueOf(vo.getParams("lockCname")) + "%");
		}
		if (Validator.isNotNull(String.valueOf(vo.getParams("lockPath")))) {
			sb.append(" and lockPath like :lockPath");
			param.setParams("lockPath", "%" + String.valueOf(vo.getParams("lockPath")) + "%");
		}
		if (Validator.isNotNull(String.valueOf(vo.getParams("lockType")))) {
			// From here on, filters other than the three name and path fields compare for exact
			// equality.
			sb.append(" and lockType = :lockType");
			param.setParams("lockType", String.valueOf(vo.getParams("lockType")));
		}
		if (Validator.isNotNull(String.valueOf(vo.getParams("actId")))) {
			sb.append(" and actId = :actId");
			param.setParams("actId", String.valueOf(vo.getParams("actId")));
		}
		if (Validator.isNotNull(String.valueOf(vo.getParams("actFullEname")))) {
			sb.append(" and actFullEname = :actFullEname");
			param.setParams("actFullEname", String.valueOf(vo.getParams("actFullEname")));
		}
		// This clause is appended on every call whatever the request holds, so only locks whose
		// lockStatus is "1" are ever listed.
		sb.append(" and lockStatus = :lockStatus");
		param.setParams("lockStatus", "1");
		if (Validator.isNotNull(String.valueOf(vo.getParams("lockRemark")))) {
			sb.append(" and lockRemark = :lockRemark");
			param.setParams("lockRemark", String.valueOf(vo.getParams("lockRemark")));
		}
		if (Validator.isNotNull(String.valueOf(vo.getParams("sysId")))) {
			sb.append(" and sysId = :sysId");
			param.setParams("sysId", String.valueOf(vo.getParams("sysId")));
		}
		if (Validator.isNotNull(String.valueOf(vo.getParams("sysCname")))) {
			sb.append(" and sysCname = :sysCname");
			param.setParams("sysCname", String.valueOf(vo.getParams("sysCname")));
		}
		if (Validator.isNotNull(String.valueOf(vo.getParams("sysEname")))) {
			sb.append(" and sysEname = :sysEname");
			param.setParams("sysEname", String.valueOf(vo.getParams("sysEname")));
		}
		return sb.toString();
	}

	public void setLockDao(IDao lockDao) {
		this.lockDao = lockDao;
	}
	
}
