/*
 * Answers system list queries: it builds filtered SQL from the request and returns either every
 * matching record or one page of them, sorted by order_num. setMethodParams builds on the type 2
 * base SQL from sysDao, adding clauses through buildParams. Unlike a call with filters, a request
 * that has no filter and no sysAll flag stops early with a message and no entity. Any exception,
 * including a page value that isn't a number, is logged and turns the result to "false".
 */
package com.norvevo.uct.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;
import com.norvevo.uct.common.entity.Sys;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysListPlugin implements PluginConnector {

	private Logger log = LoggerFactory.getLogger(SysListPlugin.class);
	private IDao sysDao;
	
	public SysListPlugin() {
	}

	@Override
	public Object execute(ParamsVo vo) throws Exception {
		log.info(vo.getMethodKey(),vo.getParams());
		ResultEntity result = new ResultEntity();
		try {
			  result.setResult("true");
				 MethodParam param = setMethodParams(vo,2);
				 // Reached with null when neither sysAll nor any filter was supplied; the result
				 // still reads "true" and the message explains that nothing was queried.
				 if (Validator.isEmpty(param)) {
					 result.setMessage("查询条件为空或不存在相关信息");
					 return result;
				 }
				 // pageSize falls back to rows and then to 0, and pageIndex falls back to page and
				 // then to 0, so a request carrying only rows "10" gets a paged query with
				 // pageIndex 0.
				 int pageSize = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageSize")), Validator.getDefaultStr(String.valueOf(vo.getParams("rows")), "0")));
				 int pageIndex = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageIndex")), Validator.getDefaultStr(String.valueOf(vo.getParams("page")), "0")));
				 // The unpaged select runs only when both values are 0.
				 if (pageSize == 0 && pageIndex == 0) {
					 param.setOrderby(" order_num asc");
		 			result.setEntity(sysDao.select(param));
				 }else {
					 param.setPageIndex(pageIndex);
					 param.setPageSize(pageSize);
					 param.setOrderby(" order_num asc");
						Page page = sysDao.pageSelect(param);
						result.setEntity(page);	
				 }
			 } catch (Exception e) {
				 result.setResult("false");
				 log.error("执行机构查询失败 ", e);
				 result.setMessage("机构查询失败！");
			}
		return result;
	}
	
    private MethodParam setMethodParams(ParamsVo vo,int type) {
    	StringBuffer sb = new StringBuffer(sysDao.getSql(type));
    	MethodParam param = new MethodParam("ByProperty","","",Sys.class.getName());
    	String sysAll = String.valueOf(vo.getParams("sysAll"));
    	// sysAll set bypasses the filters and lists every system ordered by orderNum.
    	if (Validator.isNull(sysAll)) {
    		String str = buildParams(param,vo);
    		if (Validator.isNull(str)) {
				// Returning null here, instead of the bare base SQL, prevents an unfiltered
				// listing unless sysAll asks for one.
				return null;
			}else {
				sb.append(str);
			}
		}
    	sb.append(" order by orderNum");
    	param.setSqlStr(sb.toString());
    	return param;
    }
    
    /**
     * Appends an " and" clause with a named parameter for each non-empty request value; sysCname
     * and sysEname match as substrings, so "oa" binds "%oa%", and the remaining fields require
     * exact equality.
     */
    private String buildParams(MethodParam param,ParamsVo vo) {
    	StringBuffer sb = new StringBuffer();
    	if (Validator.isNotNull(String.valueOf(vo.getParams("sysCname")))) {
    		sb.append(" and sysCname like :sysCname");
    		param.setParams("sysCname", "%"+String.valueOf(vo.getParams("sysCname"))+"%");
		}
    	if (Validator.isNotNull(String.valueOf(vo.getParams("sysEname")))) {
    		sb.append(" and sysEname like :sysEname");
    		param.setParams("sysEname", "%"+String.valueOf(vo.getParams("sysEname"))+"%");
    	}
    	/*根据是否校验IP来进行处理，主要针对数据库数据参数类型和页面选择数据处理一致*/
        if (Validator.isNotNull(String.valueOf(vo.getParams("checkIp")))) {
        	sb.append(" and checkIp = :checkIp");
    		param.setParams("checkIp", String.valueOf(vo.getParams("checkIp")));
        }
        if (Validator.isNotNull(String.valueOf(vo.getParams("allowIplist")))) {
        	sb.append(" and allowIplist = :allowIplist");
    		param.setParams("allowIplist", String.valueOf(vo.getParams("allowIplist")));
        }
        if (Validator.isNotNull(String.valueOf(vo.getParams("sysStatus")))) {
        	sb.append(" and sysStatus = :sysStatus");
        	param.setParams("sysStatus", String.valueOf(vo.getParams("sysStatus")));
        }
        if (Validator.isNotNull(String.valueOf(vo.getParams("sysRemark")))) {
        	sb.append(" and sysRemark = :sysRemark");
        	param.setParams("sysRemark", String.valueOf(vo.getParams("sysRemark")));
        }
        /*删除状态*/
        if (Validator.isNotNull(String.valueOf(vo.getParams("delStatus")))) {
        	sb.append(" and delStatus = :delStatus");
        	param.setParams("delStatus", String.valueOf(vo.getParams("delStatus")));
        }
        /*机构编码*/
        if (Validator.isNotNull(String.valueOf(vo.getParams("orgId")))) {
        	sb.append(" and orgId = :orgId");
        	param.setParams("orgId", String.valueOf(vo.getParams("orgId")));
        }
    	return sb.toString();
    }

	/**
	 * 
	 * setSysDao:系统相关Dao.
	 *
	 * @param sysDao 系统相关Dao
	 */
	public void setSysDao(IDao sysDao) {
		this.sysDao = sysDao;
	}

}
