/*
 * Looks up a single Dept by deptId, deptEname or fullEname through the manager's "ByProperty"
 * query. A deptEname lookup also passes orgId and orgEname along. Any other property returns
 * result "true" with a refusal message and no entity. Any exception turns the result into "false"
 * with a failure message.
 */
package com.norvevo.uct.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.uct.common.entity.Dept;
import com.norvevo.uct.manager.DeptManager;

public class DeptEntityPlugin implements PluginConnector {
	private DeptManager deptManager;
	@Override
	public Object execute(ParamsVo vo) throws Exception {
		String propertyName = String.valueOf(vo.getParams("propertyName"));
		String propertyValue = String.valueOf(vo.getParams("propertyValue"));
		ResultEntity result = new ResultEntity();
		try {
			result.setResult("true");
			// Only these three property names are accepted. Everything else falls to the else
			// branch.
			if("deptId".equals(propertyName) || "deptEname".equals(propertyName) || "fullEname".equals(propertyName)){
				ParamsVo pvo = new ParamsVo();
				pvo.setParams("propertyName", propertyName);
				pvo.setParams("propertyValue", propertyValue);
				pvo.setKey("ByProperty");
				if("deptEname".equals(propertyName)){
					String orgId = String.valueOf(vo.getParams("orgId"));
					String orgEname = String.valueOf(vo.getParams("orgEname"));
					pvo.setParams("orgId", orgId);
					pvo.setParams("orgEname", orgEname);
				}
				Dept dept = (Dept)deptManager.execute(pvo);
				result.setEntity(dept);
				result.setMessage("部门查询成功！");
			}else{
				result.setMessage("不支持属性"+propertyName+"的查询！");
			}
		} catch (Exception e) {
			result.setResult("false");
			result.setMessage("部门查询失败！");
		}
		return result;
	}
	public void setDeptManager(DeptManager deptManager) {
		this.deptManager = deptManager;
	}
}
