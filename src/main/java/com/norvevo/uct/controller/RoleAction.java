/*
 * Serves the role administration pages: the list view and its paged grid data, the add/edit form,
 * saving and deleting roles, and the act tree that shows what a role has been granted. A role's
 * owning organisation is stored in delStatus and its roleRemark holds that organisation's full
 * name, so save looks the organisation up whenever delStatus is set. The system value
 * org_act_switch decides whether lists are scoped to the session user's organisation or to an
 * orgId parameter. Reads and writes go through RoleManager, organisation lookups through
 * OrgManager, and deletion and the act tree through the proxy manager.
 */
package com.norvevo.uct.controller;

import com.norvevo.api.manager.BaseManager;
import com.norvevo.api.manager.ProxyManager;
import com.norvevo.api.vo.AouthSecurity;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.api.vo.Token;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.database.constant.Validator;
import com.norvevo.database.model.Page;
import com.norvevo.tools.DateUtils;
import com.norvevo.uct.common.BaseAction;
import com.norvevo.uct.common.entity.Act;
import com.norvevo.uct.common.entity.ActGive;
import com.norvevo.uct.common.entity.Org;
import com.norvevo.uct.common.entity.Role;
import com.norvevo.uct.common.entity.User;
import com.norvevo.uct.manager.ActGiveManager;
import com.norvevo.uct.manager.OrgManager;
import com.norvevo.uct.manager.RoleManager;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("uct/role/")
public class RoleAction extends BaseAction<Role> {

	@Autowired
	private RoleManager roleManager;

	@Autowired
	private ProxyManager uctProxyManager;

	@Autowired
	private ActGiveManager actGiveManager;
	
	@Autowired
	private OrgManager orgManager;


	/**
	 * Only renders the list page; the orgId is handed to the page so its grid can ask for the
	 * matching data.
	 */
	@RequestMapping("list.action")
	public ModelAndView list(HttpServletRequest request) {
		ModelAndView view = new ModelAndView(LIST);
		String orgId = request.getParameter("orgId");
		if(Validator.isNotNull(orgId)){
			request.setAttribute("orgId", orgId);
		}
		return view;
	}

	@RequestMapping("role!data.action")
	@ResponseBody
	protected Object data(HttpServletRequest request, String page, String rows) {
		ParamsVo<Role> vo = new ParamsVo<Role>();
		Role role = new Role();
		User user = getSessionUser(request);
		// When the switch is "1" the request's orgId is ignored and the session user's
		// organisation and system flag scope the query instead.
		if("1".equals(SystemTools.getInstance().getValue("org_act_switch"))){
			vo.setParams("orgId", user.getOrgId());
			vo.setParams("sysUser", getSysFlag(request));
		}else{
			String orgId = request.getParameter("orgId");
			if(Validator.isNotNull(orgId)){
				// delStatus carries the owning org id of a role
				role.setDelStatus(orgId);
				request.setAttribute("orgId", orgId);
			}
		}
		vo.setParams("pageIndex", page);
		vo.setParams("pageSize", rows);
		vo.setObj(role);
		Page pageList = roleManager.getPageInfo(vo);
		Map<String, Object> mapData = new HashMap<String, Object>();
		mapData.put("total", pageList.getCount());
		mapData.put("rows", pageList.getPageObjects());
		return mapData;
	}
	
	@Token(save = true)
	@RequestMapping(value = "add.action", method = RequestMethod.GET)
	public ModelAndView add(HttpServletRequest request) {
		ModelAndView view = new ModelAndView(EDIT);
		Role role = new Role();
		if (Validator.isNotNull(request.getParameter("roleId"))) {
			ParamsVo<Role> vo = new ParamsVo<Role>();
			vo.setInfoId(request.getParameter("roleId"));
			role = (Role) getBaseManager().getInfoById(vo);
		}
		// The switch defaults to "0" when unset, so the page can always read pluginsSwitch.
		String pluginsSwitch = Validator.getDefaultStr(
			SystemTools.getInstance().getValue("org_act_switch"),"0");
		view.addObject("pluginsSwitch", pluginsSwitch);
		view.addObject("orgId", request.getParameter("orgId"));
		String orgParam = request.getParameter("orgParam");
		if(Validator.isNotNull(orgParam)){
			view.addObject("orgParam", orgParam); 
		}
		view.addObject("item", role);
		return view;
	}

	@Override
	@AouthSecurity
	@Token(remove = true)
	@RequestMapping(value = "/save.action", method = RequestMethod.POST)
	@ResponseBody
	public ResultMsg save(HttpServletRequest request,
			HttpServletResponse response, @ModelAttribute Role item) {
		ResultMsg rmsg = new ResultMsg("T", "操作成功！");
		ParamsVo<Role> vo = getParamsVo(request);
		long times = DateUtils.toLong(new Date());
		User user = getSessionUser(request);
		if (Validator.isNotNull(item.getRoleId())) {
			item.setUpdateTime(times);
			item.setUpdateUser(user.getUserEname());
			// An update only takes over the orgId parameter when the role has no owning
			// organisation yet, and then refreshes roleRemark from that organisation.
			if(Validator.isNull(item.getDelStatus()) && Validator
					.isNotNull(request.getParameter("orgId"))){
				item.setDelStatus(request.getParameter("orgId"));
				ParamsVo<Org> oVo = new ParamsVo<Org>();
				oVo.setInfoId(item.getDelStatus());
				Org org = (Org)orgManager.getInfoById(oVo);
				item.setRoleRemark(org.getFullCname());
			}
			vo.setObj(item);
			boolean mark = getBaseManager().editInfo(vo);
			if(!mark){
				rmsg = getResultMsg(request, "角色信息修改失败！");
			}
		} else {
			item.setCreateUser(user.getUserEname());
			item.setSysEname("uct");
			// On insert orgParam sets the owner first, and when the switch is "1" a non-empty
			// orgId overrides it.
			String orgParam = request.getParameter("orgParam");
			if(Validator.isNotNull(orgParam)){
				item.setDelStatus(orgParam);				
			}
			if("1".equals(SystemTools.getInstance().getValue("org_act_switch"))
				&& Validator.isNotNull(request.getParameter("orgId"))){
				item.setDelStatus(request.getParameter("orgId"));
			}
			item.setUpdateCount(0);
			item.setCreateTime(times);
			item.setRoleStatus(1);
			item.setCreateUser(user.getUserEname());
			// The organisation is looked up only when an owner was chosen; its full name becomes
			// the role's remark.
			if(Validator.isNotNull(item.getDelStatus())){
				ParamsVo<Org> oVo = new ParamsVo<Org>();
				oVo.setInfoId(item.getDelStatus());
				Org org = (Org)orgManager.getInfoById(oVo);
				item.setRoleRemark(org.getFullCname());
			}
			vo.setObj(item);
			// The name check runs before saving; only the result "true" lets the insert proceed,
			// anything else reports the role identifier as taken.
			vo.setKey("checkRoleEname");
			String flag = String.valueOf(roleManager.execute(vo));
			if("true".equals(flag)){
				// orgId and synchSub are passed alongside the role for the save call to use.
				vo.setParams("orgId", item.getDelStatus());
				vo.setParams("synchSub", request.getParameter("synchSub"));
				String id = getBaseManager().saveInfo(vo);
				if(Validator.isNull(id)){
					rmsg = getResultMsg(request,"角色信息添加失败！");
				}
			}else{
				rmsg = getResultMsg(request,"角色标识已存在,操作失败！");
			}			
		}
		return rmsg;
	}

	@AouthSecurity
	@RequestMapping("del.action")
	@ResponseBody
	public ResultMsg delete(HttpServletRequest request, String id) {
		ResultMsg rmsg = new ResultMsg("T", "删除成功！");
		ParamsVo<Role> vo = getParamsVo(request);		
		if (isNotNull(id)) {
			vo.setInfoId(id);
			vo.setKey("deleteOrg");
			vo.setParams("infoType", "role");
			// Deletion goes through the proxy's deleteOrg key with infoType role; any non-empty
			// returned text is treated as the failure reason.
			String msg = String.valueOf(uctProxyManager.doInvoke(vo));			
			if(Validator.isNotNull(msg)){
				rmsg.setFlag("F");
				rmsg.setMsg(msg);
			}
		} else {
			rmsg.setFlag("H");
			rmsg.setMsg("请选择要删除的角色！");
		}
		return rmsg;
	}

	@RequestMapping("role-act.action")
	public ModelAndView roleAct(HttpServletRequest request, String roleId) {
		ModelAndView view = new ModelAndView(this.getPrefix() + "act");
		view.addObject("roleId", roleId);
		return view;
	}

	@RequestMapping("role-act!data.action")
	@ResponseBody
	public Object dataActs(HttpServletRequest request, String roleId, String id) throws Exception {
		// Without an id the children of father "0" are listed.
		id = Validator.getDefaultStr(id, "0");
		Act actVo = new Act();
		actVo.setFatherId(id);
		ParamsVo<Act> vo = new ParamsVo<Act>();
		vo.setObj(actVo);
		User user = getSessionUser(request);
		// With no session user the act query runs without organisation scoping.
		if(!Validator.isEmpty(user)){
			vo.setParams("userOrgId", user.getOrgId());
			vo.setParams("sysUser", getSysFlag(request));
		}
		vo.setKey("findActForOrg");
		List<Act> actList = (List<Act>) uctProxyManager.doInvoke(vo);
		ParamsVo<ActGive> agVo = new ParamsVo<ActGive>();
		agVo.setParams("roleId", roleId);
		agVo.setParams("giveType", "role");
		agVo.setKey("GiveListByOrgId");
		List<ActGive> giveList = (List<ActGive>) actGiveManager.execute(agVo);
		JSONArray jary = new JSONArray();
		for (int i=0; i<actList.size(); i++) {
			Act act = actList.get(i);
			JSONObject jvo=JSONObject.fromObject(act);
			// A node with children is sent closed so the tree fetches them on expand; a null
			// subCount counts as a leaf.
			if (act.getSubCount() != null && act.getSubCount() > 0) {
				jvo.put("state", "closed");
			} else {
				jvo.put("state", "opened");
			}			
			// hasGive is "T" when the role's grant list contains this act and "F" otherwise.
			String hasGive = hasGive(giveList,act.getActId())?"T":"F";
			jvo.put("hasGive", hasGive);
			jary.add(jvo);
		}
		return jary;
	}

	@Override
	protected BaseManager<Role> getBaseManager() {
		return roleManager;
	}

	@Override
	protected String getPrefix() {
		return "uct/role-";
	}
	
	/**
	 * Linear scan of the grant list; the comparison starts from actId, so a grant with a null
	 * actId never matches.
	 */
	private boolean hasGive(List<ActGive> giveList,String actId){
		for (int j=0; j<giveList.size(); j++) {
			ActGive give = giveList.get(j);
			if(actId.equals(give.getActId())){
				return true;
			}
		}
		return false;
	}
}
