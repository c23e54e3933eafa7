/*
 * Returns the child Acts of the fatherId held in the request's Act object. When org_act_switch is
 * "1" and the caller is not a sys user, it uses the DAO's type-4 statement. That query is
 * restricted to grants of giveType "org" whose roleId is userOrgId. Otherwise it uses the type-3
 * statement filtered only by fatherId.
 */
package com.norvevo.uct.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.uct.common.entity.Act;

/**
 * 
 * 获取某个权限下的子权限，通过机构权限进行权限过滤。
 */
public class FindActForOrgPlugins implements PluginConnector {
	private IDao actDao;
	@Override
	public Object execute(ParamsVo vo) throws Exception {
		// The request must carry an Act as its obj, since fatherId is read from it.
		Act actVo = (Act)vo.getObj();
		String orgId = String.valueOf(vo.getParams("userOrgId"));
		String isSysUser = String.valueOf(vo.getParams("sysUser"));
		String fatherId = actVo.getFatherId();
		// A sysUser of "1" skips the organisation filter, as does a switch value other than "1".
		// DeptActionPluginImpl sends "0" when the caller gives no nowSysUser.
		if(!"1".equals(isSysUser) && "1".equals(SystemTools.getInstance().getValue("org_act_switch"))){
			//通过机构查询
			MethodParam param = new MethodParam("ByFatherIdAndObjId", "", actDao.getSql(4), Act.class.getName());
			param.setParams("giveType", "org");
			param.setParams("roleId", orgId);
			param.setParams("fatherId", fatherId);
			return actDao.select(param);
		}else{
			//通过父权限查询所有权限
			MethodParam param = new MethodParam("ByProperty", "", actDao.getSql(3), Act.class.getName());
			param.setParams("fatherId", fatherId);
			return actDao.select(param);
		}
	}
	/**
	 * @param actDao the actDao to set
	 */
	public void setActDao(IDao actDao) {
		this.actDao = actDao;
	}

}
