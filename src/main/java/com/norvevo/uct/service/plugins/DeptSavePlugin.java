/*
 * Saves a department according to doCode and deptId. With doCode "deptSave" and no deptId, addDept
 * stores a new Dept through the manager and returns its id as the entity. With a deptId it goes to
 * editDept. Any other doCode gets a message saying no method ran. An exception sets result "false"
 * with a failure message.
 */
package com.norvevo.uct.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.tools.ClassToolsUtil;
import com.norvevo.uct.common.entity.Dept;
import com.norvevo.uct.manager.DeptManager;

/**
 * 
 * 保存部门信息
 */
public class DeptSavePlugin implements PluginConnector {
	private DeptManager deptManager;

	public void setDeptManager(DeptManager deptManager) {
		this.deptManager = deptManager;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object execute(ParamsVo vo) throws Exception {
		ResultEntity result = new ResultEntity();
		Dept dept = new Dept();
		dept = (Dept)ClassToolsUtil.getInstance().convert2Bean(vo.getParams(), dept);
		try {
			result.setResult("true");
			String doCode = String.valueOf(vo.getParams("doCode"));
			String deptId = String.valueOf(vo.getParams("deptId"));
			//根据doCode值确定该保存业务为那种
			if("deptSave".equals(doCode) && Validator.isNull(deptId)){
				//保存部门
				addDept(result, vo);
			}else if("deptSave".equals(doCode) && Validator.isNotNull(deptId)){
				//修改部门
				editDept(result, vo);
			}else{
				result.setMessage("没有可用方法被执行！");
			}
		} catch (Exception e) {
			result.setResult("false");
			result.setMessage("执行失败！");
		}
		return result;
	}
	
	/**
	 * 读取参数的字符串值，为空时返回空串
	 * 
	 * @param vo
	 * @param attrName
	 * @return
	 */
	private String getParamStr(ParamsVo vo, String attrName) {
		// Validator.getDefaultStr supplies "" when the parameter is blank, so callers get a String
		// rather than null.
		return Validator.getDefaultStr(String.valueOf(vo.getParams(attrName)), "");
	}
	private void addDept(ResultEntity result, ParamsVo vo) {
		Dept dept = new Dept();
		dept = (Dept)ClassToolsUtil.getInstance().convert2Bean(vo.getParams(), dept);
		ParamsVo<Dept> deptVo = new ParamsVo<Dept>();
		deptVo.setObj(dept);
		// saveInfo returns the id of the stored department, which becomes the result entity.
		String deptId = deptManager.saveInfo(deptVo);
		result.setEntity(deptId);
		result.setMessage("操作成功！");
	}
	private void editDept(ResultEntity result, ParamsVo vo) {
		Dept dept = new Dept();
		dept = (Dept)ClassToolsUtil.getInstance().convert2Bean(vo.getParams(), dept);
		
	}
}
