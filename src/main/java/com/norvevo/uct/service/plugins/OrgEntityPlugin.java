/*
 * Looks up a single Org whose property propertyName equals propertyValue. It accepts only orgId,
 * orgEname and fullEname as the property name, and passes the lookup to orgManager under key
 * "ByOrgProperty".
 */
package com.norvevo.uct.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.uct.common.entity.Org;
import com.norvevo.uct.manager.OrgManager;

/**
 * 查询单个机构接口
 *
 */
public class OrgEntityPlugin implements PluginConnector{
	
	private OrgManager orgManager;

	@Override
	public Object execute(ParamsVo vo) throws Exception {
		String propertyName = String.valueOf(vo.getParams("propertyName"));
		String propertyValue = String.valueOf(vo.getParams("propertyValue"));
		ResultEntity result = new ResultEntity();
		try {
			result.setResult("true");
			// Any other property name gets an unsupported-property message, with the result still
			// "true" and no entity.
			if("orgId".equals(propertyName) || "orgEname".equals(propertyName) || "fullEname".equals(propertyName)){
				ParamsVo pvo = new ParamsVo();
				pvo.setParams("propertyName", propertyName);
				pvo.setParams("propertyValue", propertyValue);
				pvo.setKey("ByOrgProperty");
				Org org = (Org)orgManager.execute(pvo);
				result.setEntity(org);
				result.setMessage("机构查询成功！");
			}else{
				result.setMessage("不支持属性"+propertyName+"的查询！");			
			}
		} catch (Exception e) {
			result.setResult("false");
			result.setMessage("机构查询失败！");
		}
		return result;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}
	
}
