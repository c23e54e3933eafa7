/*
 * Manages registered system records through one DAO and notifies a list of plugin connectors after
 * a successful save or delete. Before passing the same request to each plugin, save and delete set
 * its method key to saveInfo or deleteInfo. A plugin failure is only logged, so the DAO result
 * still decides the return value. List, page and count share setMethodParams, which matches ename
 * and cname with LIKE and the other fields by equality, all through named parameters. Sort keys
 * may carry asc or desc and otherwise fall back to order_num with no direction given.
 */
package com.norvevo.uct.service.impl;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;
import com.norvevo.exception.BusinessException;
import com.norvevo.uct.common.entity.Sys;
import com.norvevo.uct.manager.SysManager;
import com.norvevo.uct.util.UctStringUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务注册业务层实现 
 */
public class SysManagerImpl implements SysManager{
	
	/**
	 * 服务注册DAO
	 */
	protected IDao sysDao;
	/**
	 * 实体名称
	 */
	protected final String entityName="com.norvevo.uct.common.entity.Sys";

	/**
	 * Optional; when null or empty, save and delete skip the plugin calls.
	 */
	private List<PluginConnector> plugins;
	
	/**
	 * The logger is named after the SysManager interface rather than this class.
	 */
	private Logger log=LoggerFactory.getLogger(SysManager.class);
	
	/**
	 * Description:<br>
	 * 服务注册DAO设置
	 */
	
	public void setSysDao(IDao sysDao) {
		this.sysDao = sysDao;
	}

	public void setPlugins(List<PluginConnector> plugins) {
		this.plugins = plugins;
	}

	/**
	 * Description:<br>
	 * 保存服务注册
	 * @param ParamsVo<Sys>
	 * @return String
	 */
	
	public String saveInfo(ParamsVo<Sys> vo) throws BusinessException{
		Sys sys=vo.getObj();
		// The generated id is set on the object before the insert, so both plugins and the caller
		// see it.
		String infoId=Validator.generate();
		String cacheKey="";
		sys.setSysId(infoId);
		MethodParam param=new MethodParam("Sys",cacheKey,"",entityName);
		param.setVaule(sys);
		if(sysDao.insert(param)) {
			if(!Validator.isEmpty(plugins)) {
				vo.setMethodKey("saveInfo");
				// The try wraps the whole loop, so the first plugin that throws stops the
				// remaining ones; the save still returns its id.
				try {
					for(PluginConnector plugin:plugins) {
						plugin.execute(vo);
					}
				}catch(Exception e) {
					log.error("执行系统注册保存插件出错",e);
				}
			}
			return infoId;
		}
		return "";
	}
	/**
	 * Description:<br>
	 * 修改服务注册
	 * @param ParamsVo<Sys>
	 * @return boolean
	 */
	
	public boolean editInfo(ParamsVo<Sys> vo) throws BusinessException{
		Sys sys=vo.getObj();
		// Without a sysId nothing is written and false is returned.
		if(Validator.isNotNull(sys.getSysId())){
			String cacheKey="";
			MethodParam param=new MethodParam("Sys",cacheKey,"",entityName);
			param.setVaule(sys);
			return sysDao.edit(param);
		}
		return false;
	}
	/**
	 * Description:<br>
	 * 删除
	 * @param ParamsVo<Sys>
	 * @return boolean
	 */
	
	public boolean deleteInfo(ParamsVo<Sys> vo) throws BusinessException{
		String infoId=vo.getInfoId();
		if(Validator.isNull(infoId))return false;
		String cacheKey="";
		// isDelete defaults to true; only "false" routes to an edit of the loaded record instead
		// of a delete.
		String mark=Validator.getDefaultStr(String.valueOf(vo.getParams("isDelete")),"true");
		MethodParam param=new MethodParam("ById",cacheKey,"",entityName);
		param.setInfoId(infoId);
		Sys info=(Sys)sysDao.selectById(param);
		if(Validator.isEmpty(info))return false;
		param.setVaule(info);
		boolean flag=false;
		if("false".equals(mark)){
			param.setKey("Sys");
			flag=sysDao.edit(param);
		}else {
			param.setParams("sysId", infoId);
			param.setDelete(true);
			flag=sysDao.delete(param);
		}
		if(flag&&!Validator.isEmpty(plugins)) {
			// Plugins receive the record loaded before the change rather than the caller's object,
			// so they see all of its fields.
			vo.setObj(info);
			vo.setMethodKey("deleteInfo");
			try {
				for(PluginConnector plugin:plugins) {
					plugin.execute(vo);
				}
			}catch(Exception e) {
				log.error("执行系统注册保存插件出错",e);
			}
		}
		return flag;
	}
	
	/**
	 * Description:<br>
	 * 获取服务注册
	 * @param ParamsVo<Sys>
	 * @return Object
	 */
	
	public Object getInfoById(ParamsVo<Sys> vo){
		String infoId=vo.getInfoId();
		String cacheKey="";
		if(Validator.isNull(infoId))return null;
		MethodParam param=new MethodParam("ById",cacheKey,"",entityName);
		param.setInfoId(infoId);
		return sysDao.selectById(param);
	}
	/**
	 * Description:<br>
	 * 其他参数
	 * @param ParamsVo<Sys>
	 * @return Object
	 */
	
	public Object execute(ParamsVo<Sys> vo) {
		//系统编码校验
		String key=vo.getKey();
		if("checkSysEname".equals(key)) {
			Sys sys=vo.getObj();
			return checkSysEname(sys.getSysEname());
		}
		return null;
	}
	
	/**
	 * Returns true when no registered system uses this sysEname.
	 */
	private boolean checkSysEname(String sysEname) {
		MethodParam param=new MethodParam("BySysEname","",sysDao.getSql(1)+" and sysEname=:sysEname",entityName);
		param.setParams("sysEname", sysEname);
		long count=sysDao.count(param);
		if(count>0) {
			return false;
		}
		return true;
	}

	
	
	/**
	 * Description:<br>
	 * 分页查询
	 * @param ParamsVo<Sys>
	 * @return Page
	 */
	
	public Page getPageInfo(ParamsVo<Sys> vo){
		String orderBy=vo.getKey();
		if(Validator.isNull(orderBy)||!isSortField(orderBy)){
			// A key such as "order_num desc" passes isSortField; one with other words or symbols
			// falls back to order_num.
			orderBy="order_num";
		}
		MethodParam param=setMethodParams(vo,2,orderBy);
		// Defaults are 10 rows and page 1; a non-numeric value makes Integer.valueOf throw
		// NumberFormatException.
		int pageSize=Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageSize")),"10"));
		int pageIndex=Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageIndex")),"1"));
		param.setPageIndex(pageIndex);
		param.setPageSize(pageSize);
		param.setOrderby( orderBy);
		Page page=sysDao.pageSelect(param);
		return page;
	}
	/**
	 * Description:<br>
	 * 查询服务注册
	 * @param ParamsVo<Sys>
	 * @return List<Sys>
	 */
	
	public List<Sys> getList(ParamsVo<Sys> vo){
		String orderBy=vo.getKey();
		if(Validator.isNull(orderBy)||!isSortField(orderBy)){
			orderBy="order_num";
		}
		MethodParam param=setMethodParams(vo,2,orderBy);
		param.setOrderby(orderBy);
		return  sysDao.select(param);
	}
	/**
	 * Description:<br>
	 * 查询条数
	 * @param ParamsVo<Sys>
	 * @return long
	 */
	
	public long countInfo(ParamsVo<Sys> vo){
		// An empty orderBy keeps the order by clause out of the count.
		MethodParam param=setMethodParams(vo,1,"");
		return sysDao.count(param);
	}
	
	private boolean isSortField(String orderBy){
		// Trims first, then accepts a field name made of letters, digits, underscores and dots,
		// optionally followed by whitespace and asc or desc in any case, so " orderNum DESC "
		// passes and "a,b" does not.
		return orderBy.trim().matches("[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i)(asc|desc))?");
	}
	
	private MethodParam setMethodParams(ParamsVo<Sys> vo,int type,String orderBy){
		String methodKey=Validator.getDefaultStr(vo.getMethodKey(),"ByProperty");
		StringBuffer sb=new StringBuffer(sysDao.getSql(type));
		MethodParam param=new MethodParam(methodKey,"","",entityName);
		Sys sys= vo.getObj();
		// A request without a Sys object gets the base statement with no filters.
		if(!Validator.isEmpty(sys)) {
			//以参数绑定，防止拼接语句被注入
			if(Validator.isNotNull(sys.getSysEname())){
				// Names are matched with LIKE and bound as parameters with the wildcards around
				// them, so O'Neil is passed as %O'Neil%.
				sb.append(" and sysEname like :sysEname");
				param.setParams("sysEname", "%"+sys.getSysEname()+"%");
			}
			if(Validator.isNotNull(sys.getSysCname())){
				sb.append(" and sysCname like :sysCname");
				param.setParams("sysCname", "%"+sys.getSysCname()+"%");
			}
			// The remaining fields must match exactly.
			if(Validator.isNotNull(sys.getSysPass())){
				sb.append(" and sysPass =:sysPass");
				param.setParams("sysPass", sys.getSysPass());
			}
			if(Validator.isNotNull(sys.getCheckIp())){
				sb.append(" and checkIp =:checkIp");
				param.setParams("checkIp", sys.getCheckIp());
			}
			if(Validator.isNotNull(sys.getAllowIplist())){
				sb.append(" and allowIplist =:allowIplist");
				param.setParams("allowIplist", sys.getAllowIplist());
			}
			if(Validator.isNotNull(sys.getSysRemark())){
				sb.append(" and sysRemark =:sysRemark");
				param.setParams("sysRemark", sys.getSysRemark());
			}
		}
		if(Validator.isNotNull(orderBy))
			sb.append(" order by "+UctStringUtil.toCamelNamed(orderBy));
		param.setSqlStr(sb.toString());
		return param;
	}
	
}
