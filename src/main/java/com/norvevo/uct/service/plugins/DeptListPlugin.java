/*
 * Lists departments that match request filters. setMethodParams builds the SQL from the DAO's
 * type-2 statement, one " and field = :field" clause per supplied filter, and a descending
 * create_time order. Without paging values, execute returns the manager's full list for a Dept
 * bean built from the same parameters. Otherwise it returns a Page from the DAO. Any exception
 * becomes result "false" and is logged.
 */
package com.norvevo.uct.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;
import com.norvevo.tools.ClassToolsUtil;
import com.norvevo.uct.common.entity.Dept;
import com.norvevo.uct.manager.DeptManager;
import com.norvevo.uct.util.UctStringUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeptListPlugin implements PluginConnector {
	private Logger log = LoggerFactory.getLogger(DeptListPlugin.class);
	private IDao deptDao;
	private DeptManager deptManager;
	@Override
	public Object execute(ParamsVo vo) throws Exception {
		String orderBy = "create_time";
		ResultEntity result = new ResultEntity();
		ParamsVo<Dept> deptVo = new ParamsVo<Dept>();
		Dept dept = new Dept();
		// This bean is used only by the unpaged branch. The paged branch uses the MethodParam
		// instead.
		dept = (Dept)ClassToolsUtil.getInstance().convert2Bean(vo.getParams(), dept);
		deptVo.setObj(dept);
		try {
			result.setResult("true");
			MethodParam param = setMethodParams(vo, 2, orderBy);
			// With no filter parameter at all, setMethodParams returns null. The call then ends
			// with result "true", a message and no entity, even when no paging was asked for.
			if(Validator.isEmpty(param)){
				result.setMessage("查询条件为空或不存在相关信息");
				return result;
			}
			// pageSize comes from pageSize, then rows, then "0"; pageIndex comes from pageIndex,
			// then page. For example, rows=20 with no pageSize gives 20. Non-numeric text makes
			// Integer.valueOf throw, which the catch reports as failure.
			int pageSize = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageSize")), Validator.getDefaultStr(String.valueOf(vo.getParams("rows")),"0")));
			int pageIndex = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageIndex")), Validator.getDefaultStr(String.valueOf(vo.getParams("page")),"0")));
			// Only when both values are 0 is the whole list returned. Any non-zero value selects
			// the paged query.
			if(pageSize==0 && pageIndex==0){
				List<Dept> list = deptManager.getList(deptVo);
				result.setEntity(list);
			}else{
				param.setPageIndex(pageIndex);
				param.setPageSize(pageSize);
				param.setOrderby(orderBy + " desc");
				Page page = deptDao.pageSelect(param);
				result.setEntity(page);
			}
		} catch (Exception e) {
			result.setResult("false");
			log.error("执行机构查询失败 ",e);
			result.setMessage("机构查询失败！");
		}
		return result;
	}
	private MethodParam setMethodParams(ParamsVo vo, int type, String orderBy) {
		// The type-2 statement is the base. The filter clauses are appended right after it, each
		// starting with " and ".
		StringBuffer sb = new StringBuffer(deptDao.getSql(type));
		MethodParam param = new MethodParam("ByProperty", "", "", Dept.class.getName());
		String str = buildParams(param, vo);
		if(Validator.isNull(str)){
			return null;
		}
		sb.append(str);
		if(Validator.isNotNull(orderBy)){
			// The column name is passed through UctStringUtil.toCamelNamed before the order clause
			// is added.
			sb.append(" order by "+UctStringUtil.toCamelNamed(orderBy)+" desc");
		}
		// The same MethodParam now carries the full SQL text and, from buildParams, the named
		// values it binds.
		param.setSqlStr(sb.toString());
		return param;
	}

	/**
	 * 构造查询参数
	 * @param param
	 * @param vo
	 */
	private String buildParams(MethodParam param, ParamsVo vo) {
		// Each non-empty parameter adds one clause and binds its value under the same name, so
		// values are never pasted into the SQL text. Clauses always appear in this fixed order.
		// With no filters the result is "", which makes setMethodParams return null.
		StringBuffer sb = new StringBuffer();
		if(Validator.isNotNull(String.valueOf(vo.getParams("sysEname")))){
			sb.append(" and sysEname = :sysEname");
			param.setParams("sysEname", String.valueOf(vo.getParams("sysEname")));
		}
		if(Validator.isNotNull(String.valueOf(vo.getParams("orgId")))){
			sb.append(" and orgId = :orgId");
			param.setParams("orgId", String.valueOf(vo.getParams("orgId")));
		}
		if(Validator.isNotNull(String.valueOf(vo.getParams("deptId")))){
			sb.append(" and deptId = :deptId");
			param.setParams("deptId", String.valueOf(vo.getParams("deptId")));
		}
		if(Validator.isNotNull(String.valueOf(vo.getParams("orgEname")))){
			sb.append(" and orgEname = :orgEname");
			param.setParams("orgEname", String.valueOf(vo.getParams("orgEname")));
		}
		if(Validator.isNotNull(String.valueOf(vo.getParams("deptCode")))){
			sb.append(" and deptCode = :deptCode");
			param.setParams("deptCode", String.valueOf(vo.getParams("deptCode")));
		}
		if(Validator.isNotNull(String.valueOf(vo.getParams("deptEname")))){
			sb.append(" and deptEname = :deptEname");
			param.setParams("deptEname", String.valueOf(vo.getParams("deptEname")));
		}
		if(Validator.isNotNull(String.valueOf(vo.getParams("fullEname")))){
			sb.append(" and fullEname = :fullEname");
			param.setParams("fullEname", String.valueOf(vo.getParams("fullEname")));
		}
		if(Validator.isNotNull(String.valueOf(vo.getParams("fullCname")))){
			sb.append(" and fullCname = :fullCname");
			param.setParams("fullCname", String.valueOf(vo.getParams("fullCname")));
		}
		if(Validator.isNotNull(String.valueOf(vo.getParams("deptCname")))){
			sb.append(" and deptCname = :deptCname");
			param.setParams("deptCname", String.valueOf(vo.getParams("deptCname")));
		}
		if(Validator.isNotNull(String.valueOf(vo.getParams("fatherId")))){
			sb.append(" and fatherId = :fatherId");
			param.setParams("fatherId", String.valueOf(vo.getParams("fatherId")));
		}
		if(Validator.isNotNull(String.valueOf(vo.getParams("deptRemark")))){
			sb.append(" and deptRemark = :deptRemark");
			param.setParams("deptRemark", String.valueOf(vo.getParams("deptRemark")));
		}
		return sb.toString();
	}

	public void setDeptDao(IDao deptDao) {
		this.deptDao = deptDao;
	}
	public void setDeptManager(DeptManager deptManager) {
		this.deptManager = deptManager;
	}

}
