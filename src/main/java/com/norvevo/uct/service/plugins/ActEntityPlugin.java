/*
 * Looks up an act by a single property, accepting only actId or fullEname, through ActManager's
 * "ByActProperty" query. Other names return result "true" with a message and no entity. Any
 * exception is logged and turned into result "false" with a failure message.
 */
package com.norvevo.uct.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.uct.manager.ActManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 根据条件获取对应的权限实体
 */
public class ActEntityPlugin implements PluginConnector {

	private Logger log = LoggerFactory.getLogger(ActEntityPlugin.class);

	// 注入的service
	private ActManager actManager;

	/*
	 * 执行
	 */
	@Override
	public Object execute(ParamsVo vo) throws Exception {
		ResultEntity result = new ResultEntity();
		try {
			result.setResult("true");
			String propertyName = String.valueOf(vo.getParams("propertyName"));
			String propertyValue = String.valueOf(vo.getParams("propertyValue"));
			// A missing propertyName becomes "null" through String.valueOf and falls into the
			// unsupported branch.
			if("actId".equals(propertyName) || "fullEname".equals(propertyName)){
				ParamsVo pvo = new ParamsVo();
				pvo.setParams("propertyName", propertyName);
				pvo.setParams("propertyValue", propertyValue);
				pvo.setKey("ByActProperty");
				result.setEntity(actManager.execute(pvo));
				result.setMessage("查询成功");
			} else {
				result.setMessage("不支持["+propertyName+"]属性查询");
			}
		} catch (Exception e) {
			result.setResult("false");
			log.error("执行机构查询失败 ", e);
			result.setMessage("机构查询失败！");
		}
		return result;
	}

	public void setActManager(ActManager actManager) {
		this.actManager = actManager;
	}
}
