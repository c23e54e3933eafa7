/*
 * Serves single lookups, filtered or paged listings and saves of system records, choosing the
 * operation from the "method" request parameter. execute always starts from a result marked
 * "true"; the save and filtered-list branches report their outcome only through the message and
 * entity, while the single-record lookup sets "false" when its query throws. Lookups and listings
 * go straight to sysDao, and saves go through sysManager. setMethodParams and buildParams together
 * build the listing SQL: they take the base statement for type 2 and append an " and ..." clause
 * with a bound parameter for each filter supplied.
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
import com.norvevo.tools.DateUtils;
import com.norvevo.uct.common.entity.Sys;
import com.norvevo.uct.manager.SysManager;

import java.util.Date;

/**
 * 
 * ClassName: SysEntityPlugin <br/> 
 * Description: 系统实体
 *
 */
public class SysEntityPlugin implements PluginConnector {

	/**
	 * 系统对应关系记录
	 */
	private IDao sysDao;
	
	/**
	 * 系统基础信息
	 */
	private SysManager sysManager;
	
	public SysEntityPlugin() {
		
	}
	
	
	@Override
	public Object execute(ParamsVo vo) throws Exception {
		// A missing or empty method falls through to the single-record lookup, and an unrecognised
		// method returns the untouched "true" result.
		String key = String.valueOf(vo.getParams("method"));
		ResultEntity result = new ResultEntity();
		result.setResult("true");
		if (Validator.isNull(key)) {
			selectDefault(result,vo);
		} else if ("sysData".equalsIgnoreCase(key)) {
			selectSysList(result,vo);
        } else if ("sysSave".equalsIgnoreCase(key)) {
            sysSave(result,vo);
        }
		return result;
	}
	
	/**
	 * 
	 * sysSave:保存系统信息
	 *
	 * @param result
	 * @param param
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
    private void sysSave(ResultEntity result,ParamsVo param) {
	    // The sysId bound from the request decides the path: when present the record is updated,
	    // and otherwise it is created after a uniqueness check.
	    ParamsVo<Sys> vo = new ParamsVo<Sys>();
	    long times = DateUtils.toLong(new Date());
        String userEname = String.valueOf(param.getParams("userEname"));
        Sys item = new Sys();
        item = (Sys)ClassToolsUtil.getInstance().convert2Bean(param.getParams(), item);
            if (Validator.isNotNull(item.getSysId())) {
                item.setUpdateTime(times);
                item.setUpdateUser(userEname);
                vo.setObj(item);
                boolean mark = sysManager.editInfo(vo);
                if(!mark){
                    result.setMessage("系统信息修改失败！");
                }else{
                    result.setEntity(mark);
                    result.setMessage("系统信息修改成功！");
                }
            }else {
                item.setCreateUser(userEname);
                item.setCreateTime(times);
                vo.setObj(item);
                vo.setKey("checkSysEname");
                // The manager is asked, under the "checkSysEname" key, whether the English name is
                // free, and only the literal answer "true" allows the insert; any other answer
                // gives the "already exists" message.
                String flag = String.valueOf(sysManager.execute(vo));
                if ("true".equals(flag)) {
                    String id = sysManager.saveInfo(vo);
                    // An empty id from saveInfo is treated as a failed insert.
                    if (Validator.isNull(id)) {
                        result.setMessage("系统信息添加失败！");
                    }else {
                        result.setEntity(id);
                        result.setMessage("系统信息添加成功！");
                    }
                }else {
                    result.setMessage("该系统标识已经存在，操作失败！");
                }
            }
    }

    /**
	 * 默认返回查询
	 */
	private void selectDefault(ResultEntity result,ParamsVo vo) {
		String propertyName = String.valueOf(vo.getParams("propertyName"));
		String propertyValue = String.valueOf(vo.getParams("propertyValue"));
		try {
			// Only sysId and sysEname are accepted as lookup properties, and any other property
			// yields an "unsupported" message while the result stays "true".
			if ("sysId".equals(propertyName) || "sysEname".equals(propertyName)) {
				MethodParam param = new MethodParam("ById","","",Sys.class.getName());
				Sys sys = null;
				if ("sysEname".equals(propertyName)) {
					param.setKey("BySysEname");
					// The sysEname lookup narrows the type 2 base SQL with a bound parameter,
					// whereas the sysId lookup goes by primary key through selectById.
					param.setSqlStr(sysDao.getSql(2)+" and sysEname=:sysEname");
					param.setParams(propertyName, propertyValue);
					sys = (Sys)sysDao.selectSingle(param);
				}else {
					param.setInfoId(propertyValue);
					sys = (Sys)sysDao.selectById(param);
				}
				result.setEntity(sys);
				result.setMessage("系统信息查询成功！");
			}else {
				result.setMessage("不支持属性"+propertyName+"的查询！");
			}
		} catch (Exception e) {
			
			// Any exception from either lookup turns the result to "false" and leaves the entity
			// unset.
			result.setResult("false");
			result.setMessage("系统信息查询失败！");
		}
	}
	
	private void selectSysList(ResultEntity result,ParamsVo vo) {
		 MethodParam param = setMethodParams(vo,2);
		 if (Validator.isEmpty(param)) {
			 result.setMessage("查询条件为空或不存在相关信息");
			 return;
		 }
		 // pageSize falls back to rows and then to "0"; for example, with no pageSize and rows
		 // "20" it becomes 20. A value that is not numeric throws NumberFormatException out of
		 // execute, since nothing here catches it.
		 int pageSize = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageSize")), Validator.getDefaultStr(String.valueOf(vo.getParams("rows")), "0")));
		 int pageIndex = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageIndex")), Validator.getDefaultStr(String.valueOf(vo.getParams("page")), "0")));
		 param.setOrderby(" order_num asc,create_time desc");
		 // The full list is returned only when both values resolve to 0; pageSize 20 with
		 // pageIndex 0 still takes the paged branch.
		 if (pageSize == 0 && pageIndex == 0) {
			result.setEntity(sysDao.select(param));
		 }else {
			param.setPageIndex(pageIndex);
			param.setPageSize(pageSize);
			Page page = sysDao.pageSelect(param);
			result.setEntity(page);	
		 }
	}
	
	private MethodParam setMethodParams(ParamsVo vo,int type) {
    	StringBuffer sb = new StringBuffer(sysDao.getSql(type));
    	MethodParam param = new MethodParam("ByProperty","","",Sys.class.getName());
    	String sysAll = String.valueOf(vo.getParams("sysAll"));
    	// When sysAll is present, all filters are skipped and every record is returned ordered by
    	// orderNum.
    	if (Validator.isNull(sysAll)) {
    		String str = buildParams(param,vo);
    		// When no filter is supplied, the base SQL is returned without the orderNum clause.
    		if (Validator.isNull(str)) {
				param.setSqlStr(sb.toString());
				return param;
			}else {
				sb.append(str);
			}
		}
    	sb.append(" order by orderNum");
    	param.setSqlStr(sb.toString());
    	return param;
    }
	
	/**
	 * Each non-empty request value adds one " and" clause bound as a named parameter; the two name
	 * filters are wrapped for substring matching, so sysCname "crm" binds "%crm%", while the other
	 * filters require exact equality.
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
	 * setSysDao:系统对应关系记录.
	 *
	 * @param sysDao 系统对应关系记录
	 */
	public void setSysDao(IDao sysDao) {
		this.sysDao = sysDao;
	}

	/**
	 * 
	 * setSysManager:系统Manager.
	 *
	 * @param sysManager 系统Manager
	 */
	public void setSysManager(SysManager sysManager) {
		this.sysManager = sysManager;
	}
	
}
