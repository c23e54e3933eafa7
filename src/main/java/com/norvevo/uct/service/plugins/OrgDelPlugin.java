/*
 * Deletes an organisation by orgId. It reuses the incoming ParamsVo, sets key "deleteOrg" and
 * infoType "org" on it, and passes it to the proxy manager. Any text the proxy returns becomes the
 * message, while the result stays "true".
 */
package com.norvevo.uct.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.manager.ProxyManager;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;

/**
 * 机构删除的插件实现
 *
 */
public class OrgDelPlugin implements PluginConnector{
	private ProxyManager uctProxyManager;
	
	@Override
	public Object execute(ParamsVo vo) throws Exception{
		ResultEntity entity = new ResultEntity();
		entity.setMessage("删除成功");
		entity.setResult("true");
		String id = String.valueOf(vo.getParams("orgId"));
		if(Validator.isNotNull(id)){
			vo.setInfoId(id);
			vo.setKey("deleteOrg");
			vo.setParams("infoType", "org");
			String msg = String.valueOf(uctProxyManager.doInvoke(vo));
			// A non-empty return replaces the success message, but the result is still "true".
			if(Validator.isNotNull(msg)){
				entity.setMessage(msg);
			}
		} else {
			entity.setMessage("请选择要删除的机构！");	
			entity.setResult("false");
		}
		// The id is echoed as the entity even when it is missing.
		entity.setEntity(id);
		return entity;
	}

	public void setUctProxyManager(ProxyManager uctProxyManager) {
		this.uctProxyManager = uctProxyManager;
	}
	
}
