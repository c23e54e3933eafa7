/*
 * Gives plugin subclasses shared create/update and delete helpers that run through the BaseManager
 * each subclass supplies, and report outcomes as ResultMsg flags. It also offers a membership
 * check over a list of grants or ids.
 */
package com.norvevo.uct.service.plugins;

import com.norvevo.api.manager.BaseManager;
import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.cache.util.Validator;
import com.norvevo.uct.common.entity.ActGive;

import java.util.List;

public abstract class AbstractSuperPlugin implements PluginConnector {

	/**
	 * Each helper calls this on every use, so a subclass decides which manager backs save and
	 * delete.
	 */
	protected abstract BaseManager getBaseManager();
	
	/**
	 * 增加和修改基类
	 * @param vo 基类信息参数
	 * @param id 主键ID，有值则修改，否则新增
	 * @return 操作结果信息
	 */
	@SuppressWarnings({"rawtypes","unchecked" })
	protected ResultMsg save(ParamsVo vo,String id){
		ResultMsg rmsg = new ResultMsg("T","操作成功！");
		boolean mark = false;
		// A non-empty id means edit, and editInfo's boolean decides success. Otherwise saveInfo
		// creates the record, and an empty returned id marks failure.
		if(Validator.isNotNull(id)){
			mark = getBaseManager().editInfo(vo);
			if(!mark){
				rmsg = new ResultMsg("F","操作失败！");
			}
		}else{
			id = getBaseManager().saveInfo(vo);
			if(Validator.isNull(id)){
				rmsg = new ResultMsg("F","操作失败！");
			}
		}
		return rmsg;
	}
	
	/**
	 * 删除基类
	 * @param id 主键ID
	 * @return 操作结果信息
	 */
	@SuppressWarnings({"rawtypes","unchecked" })
	protected ResultMsg delete(String id){
		ResultMsg rmsg = new ResultMsg("T","删除成功！");
		ParamsVo vo = new ParamsVo();
		// A missing id never reaches the manager and returns flag "H" rather than "F".
		if(Validator.isNotNull(id)){
			vo.setInfoId(id);
			boolean mark = getBaseManager().deleteInfo(vo);
			if(!mark){
				rmsg.setFlag("F");
				rmsg.setMsg("删除失败！");
			}
		} else {
			rmsg.setFlag("H");
			rmsg.setMsg("请不要恶意操作！");
		}
		return rmsg;
	}
	
	@SuppressWarnings("rawtypes")
	protected boolean hasGive(List giveList,String actId){
		// A null or empty list returns false before actId is used.
		if(Validator.isEmpty(giveList)){
			return false;
		}
		for(int j=0;j<giveList.size();j++){
			Object obj = giveList.get(j);
			// ActGive elements are matched on their actId, and any other element on its
			// String.valueOf form. For example, a list of plain ids ["a1","a2"] matches actId
			// "a2".
			if(obj instanceof ActGive){
				ActGive give = (ActGive)obj;
				if(actId.equals(give.getActId())){
					return true;
				}
			}else{
				if(actId.equals(String.valueOf(obj))){
					return true;
				}
			}
		}
		return false;
	}
}
