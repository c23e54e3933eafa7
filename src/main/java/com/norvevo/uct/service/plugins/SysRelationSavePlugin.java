/*
 * Keeps other records in step with the systems they belong to, dispatching on the method key
 * carried by the ParamsVo. On save it creates one root-level "menu" resource that represents the
 * new system. On delete it removes, by the system's English name and id, the resources, the grants
 * on those resources, and the lock records, in that order. execute always returns null, so callers
 * get no status back; each path expects a Sys object in vo.getObj().
 */
package com.norvevo.uct.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.uct.common.entity.Act;
import com.norvevo.uct.common.entity.Sys;
import com.norvevo.uct.manager.ActGiveManager;
import com.norvevo.uct.manager.ActManager;
import com.norvevo.uct.manager.LockManager;

import java.util.Date;

/**
 * 
 * ClassName: SysRelationSavePlugin <br/> 
 * Function: 子系统添加相关操作. <br/> 
 *
 */
public class SysRelationSavePlugin implements PluginConnector {

	/**
	 * 资源记录
	 */
	private ActManager actManager;
	
	/**
	 * 资源权限相关
	 */
	private ActGiveManager actGiveManager;
	
	/**
	 * 角色信息
	 */
	private LockManager lockManager;
	
	@Override
	public Object execute(ParamsVo vo) throws Exception {
		String key = vo.getMethodKey();
		// Unmatched keys do nothing.
		if ("saveInfo".equalsIgnoreCase(key)) {
			saveInfo(vo);
		}else if ("deleteInfo".equalsIgnoreCase(key)) {
			deleteInfo(vo);
		}
		return null;
	}

	/**
	 * 
	 * saveInfo:添加子系统调用. <br/> 
	 *
	 * @param vo 参数
	 */
	private void saveInfo(ParamsVo vo) {
		Sys sys = (Sys)vo.getObj();
		Act act = new Act();
		act.setCreateUser(sys.getCreateUser());
		act.setSysEname(sys.getSysEname());
		act.setActCname(sys.getSysCname());
		act.setActEname(sys.getSysEname());
		// The root entry's full paths are just "/" plus the system name, for example "/crm";
		// fatherId "0" marks it as top level, and status 1 with type "menu" fixes its state and
		// kind.
		act.setFullEname("/"+sys.getSysEname());
		act.setFullCname("/"+sys.getSysCname());
		act.setActStatus(1);
		act.setActType("menu");
		act.setFatherId("0");
		act.setCreateTime(new Date().getTime());
		ParamsVo<Act> actVo = new ParamsVo<Act>();
		actVo.setObj(act);
		actManager.saveInfo(actVo);
	}
	
	/**
	 * 
	 * deleteInfo:删除独立子系统调用. <br/> 
	 *
	 * @param vo 参数
	 */
	private void deleteInfo(ParamsVo vo) {
		Sys sys = (Sys)vo.getObj();
		ParamsVo pv = new ParamsVo();
		pv.setParams("sysEname", sys.getSysEname());
		pv.setParams("sysId", sys.getSysId());
		// One ParamsVo under the "BySysEname" key, holding both sysEname and sysId, is shared by
		// all three deletions.
		pv.setKey("BySysEname");
		actManager.deleteInfo(pv);
		actGiveManager.deleteInfo(pv);
		lockManager.deleteInfo(pv);
	}

	/**
	 * 
	 * setActManager:资源记录.
	 *
	 * @param actManager 资源记录
	 */
	public void setActManager(ActManager actManager) {
		this.actManager = actManager;
	}

	/**
	 * 
	 * setActGiveManager:资源权限相关.
	 *
	 * @param actGiveManager 资源权限相关
	 */
	public void setActGiveManager(ActGiveManager actGiveManager) {
		this.actGiveManager = actGiveManager;
	}

	/**
	 * 
	 * setLockManager:角色信息.
	 *
	 * @param lockManager 角色信息
	 */
	public void setLockManager(LockManager lockManager) {
		this.lockManager = lockManager;
	}
	
}
