/*
 * Dispatches a ParamsVo to the PluginConnector registered under its methodKey, after checking the
 * license and an interface password, and casts the connector's result to ResultEntity.
 */
package com.norvevo.uct.service;

import com.norvevo.api.api.ApiService;
import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.exception.ServiceException;
import com.norvevo.license.validator.LicenseValidate;
import com.norvevo.tools.ConfigUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 权限服务类
 */
public class UctServiceImpl implements ApiService{

	private Logger log = LoggerFactory.getLogger(UctServiceImpl.class);
	/**
	 * setPlugins replaces this map as a whole; its keys are method keys.
	 */
	private Map<String,PluginConnector> plugins = new HashMap<String,PluginConnector>();
	
	
	public ResultEntity doService(ParamsVo vo) throws ServiceException {
		
		ResultEntity result = new ResultEntity();
		// Stays "false" on every early return, including an unknown key.
		result.setResult("false");
		
		if(!Validator.isEmpty(this.plugins.get(vo.getMethodKey()))){
			try {

				//验证licence-权限控制
				if (!LicenseValidate.getInstance().isEffective()){
					result.setMessage("功能已停用或已删除");
					log.error("系统license已过期,请重新申请license文件");
					return result;
				}

				//校验接口密码
				String sysPass = String.valueOf(vo.getParams("sysPass"));
				if(!ConfigUtil.getInstance().interfacePass().equals(sysPass)){
					result.setMessage("非法访问");
					return result;
				}

				return (ResultEntity)this.plugins.get(vo.getMethodKey()).execute(vo);
				
			} catch (Exception e) {
				log.error("异常",e);
				// Any failure inside, including a ClassCastException from the cast, is logged and
				// rethrown wrapped with the method key.
				throw new ServiceException("执行方法["+vo.getMethodKey() + "]",e);
			}
		}
		
		result.setMessage("没有确要执行的方法");
		return result;
	}
	
	public void setPlugins(Map<String,PluginConnector> plugins) {
		this.plugins = plugins;
	}


	

	
	
}
