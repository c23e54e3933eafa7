/*
 * Routes a request to the plugin connectors registered under the request's key and returns the
 * value from the last one. Both entry points behave the same: with no map, or no list for the key,
 * they return null. Any exception from a plugin is logged and rethrown as BusinessException, which
 * ends the run.
 */
package com.norvevo.uct.service.impl;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.manager.ProxyManager;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.database.constant.Validator;
import com.norvevo.exception.BusinessException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UctProxyManagerImpl implements ProxyManager{
    
	private Logger log=LoggerFactory.getLogger(UctProxyManagerImpl.class);
	
	/**
	 * Maps a request key to the plugins run for it, in list order; the setter replaces the whole
	 * map.
	 */
	protected Map<String,List<PluginConnector>>plugins=new HashMap<>();
	
	public void setPlugins(Map<String, List<PluginConnector>> plugins) {
		this.plugins = plugins;
	}

	/**
	 * Description:<br>
	 * 添加保存
	 * @param ParamsVo
	 * @return Object
	 */
	
	public Object saveInvoke(final ParamsVo vo)throws BusinessException {
		String key=vo.getKey();
		if(Validator.isEmpty(plugins)||Validator.isEmpty(plugins.get(key)))return null;
		try {
			Object result=null;
			for(PluginConnector plugin:plugins.get(key)) {
				// Each result overwrites the previous one, so only the last plugin's value is
				// returned.
				result=plugin.execute(vo);
			}
			return result;
		}catch(Exception e) {
			log.error("异常",e);
			throw new BusinessException("执行出错",e);
		}
	}
	/**
	 * Description:<br>
	 * 执行服务
	 * @param ParamsVo
	 * @return Object
	 */
	
	public Object doInvoke(final ParamsVo vo)  throws BusinessException{
		String key=vo.getKey();
		if(Validator.isEmpty(plugins)||Validator.isEmpty(plugins.get(key)))return null;
		try {
			Object result=null;
			for(PluginConnector plugin:plugins.get(key)) {
				result=plugin.execute(vo);
			}
			return result;
		}catch(Exception e) {
			log.error("异常",e);
			throw new BusinessException("执行出错",e);
		}
	}

}
