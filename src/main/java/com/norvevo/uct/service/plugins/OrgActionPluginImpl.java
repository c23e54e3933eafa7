/*
 * Dispatches organisation actions by the "method" request parameter. "orgSave" creates or updates
 * an Org, "orgDel" deletes one through the proxy manager, and "orgActData" returns one level of
 * the action tree, each action marked with whether it is granted. Any other method value returns
 * the initial "true" result with no entity. Saving is handed to the superclass save, which reaches
 * orgManager through getBaseManager. The managers are set through setters and must be injected
 * before execute runs.
 */
package com.norvevo.uct.service.plugins;

import com.norvevo.api.manager.BaseManager;
import com.norvevo.api.manager.ProxyManager;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.tools.ClassToolsUtil;
import com.norvevo.tools.DateUtils;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.entity.Act;
import com.norvevo.uct.common.entity.ActGive;
import com.norvevo.uct.common.entity.Dept;
import com.norvevo.uct.common.entity.Org;
import com.norvevo.uct.manager.ActGiveManager;
import com.norvevo.uct.manager.ActManager;
import com.norvevo.uct.manager.DeptManager;
import com.norvevo.uct.manager.OrgManager;

import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 机构操作插件实现
 *
 */
public class OrgActionPluginImpl extends AbstractSuperPlugin {
	
    private OrgManager orgManager;
    
    private ProxyManager uctProxyManager;
    
    private ActManager actManager;
    
    private ActGiveManager actGiveManager;
    
    private DeptManager deptManager;

	@Override
	public Object execute(ParamsVo param) throws Exception {
		ResultEntity result = new ResultEntity();
		result.setResult("true");
        String method=String.valueOf(param.getParams("method"));
        if("orgSave".equals(method)){
        	result = save(result, param);
        }else if("orgDel".equals(method)){
        	result = delete(result, param);
        }else if("orgActData".equals(method)){
        	result = orgActData(result, param);
        }
		return result;
	}

	/**
	 * A non-empty orgId means update, otherwise create. Both paths prefix the parent's full names
	 * to the org's own names. For example, parent fullEname "/hq" with orgEname "sales" gives
	 * "/hq/sales", and a root org gives "/sales".
	 */
	private ResultEntity save(ResultEntity result, ParamsVo param) {
		ParamsVo<Org> vo = new ParamsVo<Org>();
		Org item = new Org();
		item = (Org) ClassToolsUtil.getInstance().convert2Bean(param.getParams(), item);
		// A missing fatherId is treated as the root value "0", which the full-name logic below
		// relies on.
		if(Validator.isNull(item.getFatherId())){
			item.setFatherId("0");
		}
		long times = DateUtils.toLong(new Date());
		String userEname = String.valueOf(param.getParams("nowUserEname"));
		boolean mark = false;
		if(Validator.isNotNull(item.getOrgId())){
			if(!"0".equals(item.getFatherId())){
				ParamsVo pvo = new ParamsVo();
				pvo.setInfoId(item.getFatherId());
				// The parent is loaded by its id so its stored full names can be extended.
				Org org = (Org)orgManager.getInfoById(pvo);
				item.setFullEname(org.getFullEname()+"/"+item.getOrgEname());
				item.setFullCname(org.getFullCname()+"/"+item.getOrgCname());
			}else{
				item.setFullEname("/"+item.getOrgEname());
				item.setFullCname("/"+item.getOrgCname());
			}
			item.setUpdateTime(times);
			// A null count is read as 0, so the first update stores 1.
			int updateCount = item.getUpdateCount()==null?0:item.getUpdateCount();
			item.setUpdateCount(updateCount+1);
			item.setUpdateUser(userEname);
		}else{
			// When org_act_switch is "1" and the caller's nowSysUser is not "1" (missing counts as
			// "0"), creating a root org is refused. The message is set, but the result stays
			// "true" with no entity.
			if("1".equals(SystemTools.getInstance().getValue("org_act_switch")) && !"1".equals(StrUtil.doNull(String.valueOf(param.getParams("nowSysUser")), "0"))){
				if("0".equals(item.getFatherId())){//只有顶级的根节点才单独处理权限
					result.setMessage("您没有此项操作权限！");
					return result;
				}
			}
			if(!"0".equals(item.getFatherId())){
				ParamsVo pvo = new ParamsVo();
				pvo.setInfoId(item.getFatherId());
				Org org = (Org)orgManager.getInfoById(pvo);
				item.setFullEname(org.getFullEname()+"/"+item.getOrgEname());
				item.setFullCname(org.getFullCname()+"/"+item.getOrgCname());
			}else{
				item.setFullEname("/"+item.getOrgEname());
				item.setFullCname("/"+item.getOrgCname());
			}
			item.setCreateUser(userEname);
			item.setSysEname("uct");
			item.setUpdateCount(0);
			item.setCreateTime(times);
			item.setRegTime(times);
			vo.setObj(item);
			// orgManager's checkOrgEname check must return "true" for the name to be free. Any
			// other value stops the create before anything is saved.
			vo.setKey("checkOrgEname");
			String flag = String.valueOf(orgManager.execute(vo));
			if(!"true".equals(flag)){
				result.setMessage("机构标识["+item.getOrgEname()+"]已经被使用");
				return result;
			}
			// Marks a create, so the member department below is added only for new orgs and never
			// on update.
			mark = true;
		}
		vo.setObj(item);
		// The orgId passed here is empty on create and set on update.
		ResultMsg msg = super.save(vo, item.getOrgId());
		if("T".equals(msg.getFlag())){
			result.setEntity(msg.getFlag());
			result.setMessage(msg.getFlag());
			if(mark){//默认加上会员部
				String ifSaveDept=String.valueOf(param.getParams("ifSaveDept"));
				// The department is added only when ifSaveDept is "T" in any letter case and orgId
				// is non-empty. It reuses the org's id, gets the suffix "_member" on the org's
				// ename, and sits at the top of that org.
				if("T".equalsIgnoreCase(ifSaveDept)&&Validator.isNotNull(item.getOrgId())){
					Dept dept=new Dept();
					dept.setDeptId(item.getOrgId());
					dept.setDeptEname(item.getOrgEname()+"_member");
					dept.setDeptCname("会员部");
					dept.setDeptStatus(1);
					dept.setOrgId(item.getOrgId());
					dept.setOrgEname(item.getOrgEname());
					dept.setFatherId("0");
					
					ParamsVo dvo=new ParamsVo();
					dvo.setObj(dept);
					deptManager.saveInfo(dvo);
				}
			}
		}else{
			result.setMessage(msg.getFlag());
		}
		return result;
	}
	
	/**
	 * Any non-empty value returned by the proxy's "deleteOrg" call is treated as failure. Only an
	 * empty return sets entity "T".
	 */
	private ResultEntity delete(ResultEntity result, ParamsVo param) {
		ParamsVo<Org> vo = new ParamsVo<Org>();
		String id = String.valueOf(param.getParams("orgId"));
		if(Validator.isNotNull(id)){
			vo.setInfoId(id);
			vo.setKey("deleteOrg");
			vo.setParams("infoType", "org");
			String msg = String.valueOf(uctProxyManager.doInvoke(vo));
			if(Validator.isNotNull(msg)){
				result.setMessage("删除失败！");
				return result;
			}
		}else{
			result.setMessage("请选择要删除的机构！");
			return result;
		}
		result.setEntity("T");
		result.setMessage("删除机构成功！");
		return result;
	}

	/**
	 * Lists the children of action "id", which defaults to "0" for the top level. Each child
	 * carries a state and a hasGive flag for the given orgId.
	 */
	private ResultEntity orgActData(ResultEntity result, ParamsVo param){
		String parentId = StrUtil.doNull(String.valueOf(param.getParams("id")), "0");
		String orgId = String.valueOf(param.getParams("orgId"));
		Act actVo = new Act();
		actVo.setFatherId(parentId);
		ParamsVo<Act> vo = new ParamsVo<Act>();
		vo.setObj(actVo);
		String nowOrgId=String.valueOf(param.getParams("nowOrgId"));
		// Actions are scoped to the caller's org only when nowOrgId is present and org_act_switch
		// is "1".
		if(!Validator.isNull(nowOrgId)&&"1".equals(SystemTools.getInstance().getValue("org_act_switch"))){
			vo.setParams("userOrgId", nowOrgId);
			vo.setParams("sysUser", StrUtil.doNull(String.valueOf(param.getParams("nowSysUser")), "0"));
		}
		String objType=StrUtil.doNull(String.valueOf(param.getParams("objType")), "org");
		List<Act> actList = actManager.getList(vo);
		ParamsVo<ActGive> agVo=new ParamsVo<ActGive>();
		agVo.setParams("roleId", orgId);
		agVo.setParams("giveType", objType);
		agVo.setKey("GiveListByOrgId");
		// Grants are looked up with roleId set to orgId and giveType set to objType, which
		// defaults to "org".
		List<ActGive> giveList = (List<ActGive>)actGiveManager.execute(agVo);
		JSONArray jary = new JSONArray();
		for(int i=0; i<actList.size(); i++){
			Act act = actList.get(i);
			JSONObject jvo = JSONObject.fromObject(act);
			// Actions with a positive subCount are marked "closed"; those with a null or zero
			// subCount are marked "opened".
			if(act.getSubCount()!=null && act.getSubCount()>0){
				jvo.put("state", "closed");
			}else{
				jvo.put("state", "opened");
			}
			String hasGive = hasGive(giveList, act.getActId())?"T":"F";
			jvo.put("hasGive", hasGive);
			jary.add(jvo);
		}
		result.setEntity(jary);
		result.setMessage("查询成功");
		return result;
	}
	
	/**
	 * Supplies orgManager to the superclass, which the superclass save in save() uses to persist
	 * the Org.
	 */
	@Override
	protected BaseManager getBaseManager() {
		return orgManager;
	}
	
	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public void setUctProxyManager(ProxyManager uctProxyManager) {
		this.uctProxyManager = uctProxyManager;
	}
	
	public void setActManager(ActManager actManager) {
		this.actManager = actManager;
	}

	public void setActGiveManager(ActGiveManager actGiveManager) {
		this.actGiveManager = actGiveManager;
	}

	public void setDeptManager(DeptManager deptManager) {
		this.deptManager = deptManager;
	}
}
