/*
 * Manages an organisation tree. It serves lazy-loaded child nodes under a parent, where "0" is the
 * root, and opens an edit form in two mapping styles. On save it rebuilds the English and Chinese
 * full paths from the parent and checks that orgEname is unique before inserting. Deletion is
 * delegated to uctProxyManager. The system value "org_act_switch" set to "1" turns on filtering by
 * the session user's org, gates top-level creation, and unlocks the org-act screens. Those screens
 * list acts as a tree, flagging with hasGive which acts are already given to an org.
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
import com.norvevo.tools.DateUtils;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.BaseAction;
import com.norvevo.uct.common.entity.Act;
import com.norvevo.uct.common.entity.ActGive;
import com.norvevo.uct.common.entity.Org;
import com.norvevo.uct.common.entity.User;
import com.norvevo.uct.manager.ActGiveManager;
import com.norvevo.uct.manager.ActManager;
import com.norvevo.uct.manager.OrgManager;

import java.util.ArrayList;
import java.util.Date;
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
@RequestMapping("uct/org/")
public class OrgAction extends BaseAction<Org> {
	
	@Autowired
	private OrgManager orgManager;
	@Autowired
	private ProxyManager uctProxyManager;
	@Autowired
	private ActManager actManager;
	@Autowired
	private ActGiveManager actGiveManager;
	
	/**
	 * <p>查询指定上级机构下的子机构，机构权限开关开启时按当前用户所属机构过滤</p>
	 * @param request
	 * @param page
	 * @param rows
	 * @return
	 */
	@RequestMapping("org!data.action")
	@ResponseBody
	protected Object data(HttpServletRequest request,String page,String rows){
		// A missing id means the root, and "0" is the fatherId that save also gives to top-level
		// orgs.
		String parentId = request.getParameter("id");
		Org org = new Org();
		if(Validator.isNull(parentId)){
			parentId = "0";
		}
		org.setFatherId(parentId);
		ParamsVo<Org> vo = new ParamsVo<Org>();
		vo.setObj(org);
		User user = getSessionUser(request);
		// The filter params are set only when a session user exists and the switch is "1".
		// Otherwise every child of the parent is returned.
		if(!Validator.isEmpty(user)&&"1".equals(SystemTools.getInstance().getValue("org_act_switch"))){
			vo.setParams("userOrgId", user.getOrgId());
			vo.setParams("sysUser", getSysFlag(request));
		}
		List<Org> list = orgManager.getList(vo);
		JSONArray jary = new JSONArray();
		int count = list.size();
		for(int i=0;i<count;i++){
			Org orgVo = list.get(i);
			JSONObject jvo = JSONObject.fromObject(orgVo);
			// A node whose subCount is above zero is marked "closed" so it can be expanded later.
			// For example, subCount 3 gives "closed", while null or 0 gives "opened".
			if(null!=orgVo.getSubCount()&&orgVo.getSubCount()>0){
				jvo.put("state", "closed");
			}else{
				jvo.put("state", "opened");
			}
			jary.add(jvo);
		}
		return jary;
	}
	
	/**
	 * <p>打开机构编辑页面，有orgId时为修改，否则为新增</p>
	 * @param request
	 * @return
	 */
	@Token(save=true)
	@RequestMapping(value="add.action",method=RequestMethod.GET)
	protected ModelAndView add(HttpServletRequest request){
		// An orgId loads the existing org for editing. Otherwise a new Org is placed under the
		// fatherId from the request.
		ModelAndView view = new ModelAndView(EDIT);
		ParamsVo<Org> vo = new ParamsVo<Org>();
		Org org = null;
		if(Validator.isNotNull(request.getParameter("orgId"))){
			vo.setInfoId(request.getParameter("orgId"));
			org = (Org) getBaseManager().getInfoById(vo);
		}else{
			org = new Org();
			org.setFatherId(request.getParameter("fatherId"));
		}
		view.addObject("item",org);
		return view;
	}
	
	@Token(save=true)
	@RequestMapping(value="add",method=RequestMethod.GET)
	protected String add(HttpServletRequest request,Map<String,Object> data){
		ParamsVo<Org> vo = new ParamsVo<Org>();
		Org org = null;
		if(Validator.isNotNull(request.getParameter("orgId"))){
			vo.setInfoId(request.getParameter("orgId"));
			org = (Org) getBaseManager().getInfoById(vo);
		}else{
			org = new Org();
			org.setFatherId(request.getParameter("fatherId"));
		}
		data.put("item",org);
		data.put("ctx",request.getContextPath());
		return EDIT;
	}
	
	@Override
	@AouthSecurity
	@Token(remove=true)
	@RequestMapping(value="/save.action",method=RequestMethod.POST)
	@ResponseBody
	public ResultMsg save(HttpServletRequest request,HttpServletResponse response,@ModelAttribute Org item) {
		ResultMsg rmsg = new ResultMsg("T", "操作成功！");
		ParamsVo<Org> vo = getParamsVo(request);
		// A blank fatherId is normalised to "0" before path building, so the org is treated as
		// top-level.
		if(Validator.isNull(item.getFatherId())){
			item.setFatherId("0");
		}
		long times = DateUtils.toLong(new Date());
		User user = this.getSessionUser(request);
		if(Validator.isNotNull(item.getOrgId())){//修改信息
			// The full path is the parent's path plus "/" plus this org's name. For example,
			// parent fullEname "/hq" with orgEname "it" gives "/hq/it", while a top-level org gets
			// "/it". Descendants' stored paths are not touched here.
			if(!"0".equals(item.getFatherId())){//拼接全路径
				ParamsVo<Org> itemVo = new ParamsVo<Org>();
				itemVo.setInfoId(item.getFatherId());
				Org org = (Org) orgManager.getInfoById(itemVo);
				item.setFullEname(org.getFullEname()+"/"+item.getOrgEname());
				item.setFullCname(org.getFullCname()+"/"+item.getOrgCname());
			}else{
				item.setFullEname("/"+item.getOrgEname());
				item.setFullCname("/"+item.getOrgCname());
			}
			item.setUpdateTime(times);
			// A null updateCount counts as 0, so the first edit stores 1.
			int updateCount = item.getUpdateCount()==null?0:item.getUpdateCount();
			item.setUpdateCount(updateCount+1);
			item.setUpdateUser(user.getUserEname());
			vo.setObj(item);
			boolean flag = getBaseManager().editInfo(vo);
			if(!flag){
				rmsg = this.getResultMsg(request, "机构信息修改失败！");
			}
		}else{//添加信息
			//开关开启时需已登录，且非系统用户不能添加顶级机构
			if("1".equals(SystemTools.getInstance().getValue("org_act_switch"))){
				if(Validator.isEmpty(user)){
					return this.getResultMsg(request,"用户还没有登录！");
				}else{
					if(!"1".equals(getSysFlag(request))&&"0".equals(item.getFatherId())){
						return this.getResultMsg(request,"您没有此项操作权限！");
					}
				}
			}
			if(!"0".equals(item.getFatherId())){//拼接全路径
				ParamsVo<Org> fvo = new ParamsVo<Org>();
				fvo.setInfoId(item.getFatherId());
				Org org = (Org) orgManager.getInfoById(fvo);
				item.setFullEname(org.getFullEname()+"/"+item.getOrgEname());
				item.setFullCname(org.getFullCname()+"/"+item.getOrgCname());
			}else{
				item.setFullEname("/"+item.getOrgEname());
				item.setFullCname("/"+item.getOrgCname());
			}
			// New orgs are stamped with sysEname "uct" and updateCount 0, and share one timestamp
			// for createTime and regTime.
			item.setCreateUser(user.getUserEname());
			item.setSysEname("uct");
			item.setUpdateCount(0);
			item.setCreateTime(times);
			item.setRegTime(times);
			vo.setObj(item);
			// The check runs through execute with key "checkOrgEname", and its result goes through
			// String.valueOf. Only the exact text "true" lets the insert proceed, so a null result
			// becomes "null" and is reported as a name already in use. saveInfo then receives the
			// same vo with the key still set.
			vo.setKey("checkOrgEname");
			String flag = String.valueOf(orgManager.execute(vo));
			if("true".equals(flag)){
				String id = getBaseManager().saveInfo(vo);
				if(Validator.isNull(id)){
					rmsg = this.getResultMsg(request, "机构信息添加失败！");
				}
			}else{
				rmsg = this.getResultMsg(request, "机构标识["+item.getOrgEname()+"]已经被使用");
			}
		}
		return rmsg;
	}
	
	@AouthSecurity
	@RequestMapping("del.action")
	@ResponseBody
	public ResultMsg delete(HttpServletRequest request,String id){
		ResultMsg rmsg = new ResultMsg("T", "删除成功！");
		ParamsVo<Org> vo = getParamsVo(request);
		if(isNotNull(id)){
			vo.setInfoId(id);
			// Deletion goes through the proxy with key "deleteOrg" and infoType "org". Any
			// non-blank returned text is shown as the error with flag "F".
			vo.setKey("deleteOrg");
			vo.setParams("infoType", "org");
			String msg = String.valueOf(uctProxyManager.doInvoke(vo));
			if(Validator.isNotNull(msg)){
				rmsg.setFlag("F");
				rmsg.setMsg(msg);
			}
		}else{
			rmsg.setFlag("H");
			rmsg.setMsg("请选择要删除的机构！");
		}
		return rmsg;
	}
	
	@RequestMapping("org-act!checkAct.action")
	@ResponseBody
	public ResultMsg checkAct(HttpServletRequest request){
		ResultMsg rmsg = new ResultMsg("T","成功！");
		// This only reports whether the switch is "1" and has no side effects.
		if(!"1".equals(SystemTools.getInstance().getValue("org_act_switch"))){
			rmsg.setFlag("F");
			rmsg.setMsg("对不起,您没有此功能的操作权限!");
		}
		return rmsg;
	}
	
	@RequestMapping("org-act.action")
	public ModelAndView list(HttpServletRequest request,String orgId){
		// The view name is built from the prefix, giving "uct/org-act".
		ModelAndView view = new ModelAndView(getPrefix()+"act");
		
		view.addObject("orgId", orgId);
		return view;
	}
	
	/**
	 * <p>挂接树数据，hasGive标记该权限是否已赋予当前机构</p>
	 * @param request
	 * @param orgId
	 * @param id
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("org-act!data.action")
	@ResponseBody
	public Object dataActs(HttpServletRequest request,String orgId,String id)throws Exception{
		// A missing id defaults to "0", so the first load returns top-level acts.
		id = Validator.getDefaultStr(id, "0");
		Act actVo = new Act();
		actVo.setFatherId(id);
		ParamsVo<Act> vo = new ParamsVo<Act>();
		vo.setObj(actVo);
		User user = getSessionUser(request);
		// Unlike data, this filter applies whenever a session user exists, whatever the switch
		// value is.
		if(!Validator.isEmpty(user)){//按当前用户所属机构过滤
			vo.setParams("userOrgId", user.getOrgId());
			vo.setParams("sysUser", getSysFlag(request));
		}
		List<Act> actList = actManager.getList(vo);
		// The org's grants are fetched once, with roleId as the org and giveType "org". Each act
		// is then flagged by a linear scan in hasGive, so the cost grows with acts times grants.
		ParamsVo<ActGive> agVo = new ParamsVo<ActGive>();
		agVo.setParams("roleId", orgId);
		agVo.setParams("giveType", "org");
		agVo.setKey("GiveListByOrgId");
		@SuppressWarnings("unchecked")
		List<ActGive> giveList = (List<ActGive>)actGiveManager.execute(agVo);
		JSONArray jary = new JSONArray();
		for(int i=0;i<actList.size();i++){
			Act act = actList.get(i);
			JSONObject jvo = JSONObject.fromObject(act);
			
			if(act.getSubCount()!=null && act.getSubCount()>0){
				jvo.put("state", "closed");
			}else{
				jvo.put("state", "opened");
			}
			String hasGive = this.hasGive(giveList, act.getActId())?"T":"F";
			jvo.put("hasGive", hasGive);
			jary.add(jvo);
		}
		return jary;
	}
	
	@RequestMapping("org-user-list.action")
	public ModelAndView userList(HttpServletRequest request,String orgId){
		// The org loaded by orgId is handed to the view "uct/org-user-list".
		ModelAndView view = new ModelAndView(getPrefix()+"user-list");
		ParamsVo<Org> vo = new ParamsVo<Org>();
		vo.setInfoId(orgId);
		Org org = (Org) orgManager.getInfoById(vo);
		view.addObject("org", org);
		return view;
	}
	
	@RequestMapping("org-user-list")
	public String userList(HttpServletRequest request,String orgId,Map<String,Object> data){
		ParamsVo<Org> vo = new ParamsVo<Org>();
		vo.setInfoId(orgId);
		Org org = (Org) orgManager.getInfoById(vo);
		data.put("org", org);
		data.put("ctx",request.getContextPath());
		return getPrefix()+"user-list";
	}
	
	@RequestMapping("org!initOrg.action")
	@ResponseBody
	public Object initOrg(HttpServletRequest request,String orgId){
		List<Org> orgList = new ArrayList<Org>();
		ParamsVo<Org> vo = new ParamsVo<Org>();
		// With no orgId, every org is listed. With one, the org itself comes first, followed by
		// its direct children, which are filtered by user params when a session user exists.
		if(StrUtil.isNull(orgId)){
			orgList = orgManager.getList(vo);
		}else{
			vo.setInfoId(orgId);
			Org org = (Org) orgManager.getInfoById(vo);
			orgList.add(org);
			User user = getSessionUser(request);
			if(!Validator.isEmpty(user)){
				vo.setParams("userOrgId", user.getOrgId());
				vo.setParams("sysUser", getSysFlag(request));
			}
			Org orgvo = new Org();
			orgvo.setFatherId(orgId);
			vo.setObj(orgvo);
			List<Org> list = orgManager.getList(vo);
			if(null!=list&&list.size()>0){
				orgList.addAll(list);
			}
		}
		
		// Each entry carries only orgId and orgCname.
		JSONObject jvo = new JSONObject();
		JSONArray jary = new JSONArray();
		Org ovo;
		// An empty list gives an empty array.
		if(Validator.isEmpty(orgList)){
			return jary;
		}
		for(int i=0;i<orgList.size();i++){
			ovo = orgList.get(i);
			jvo.put("orgId", ovo.getOrgId());
			jvo.put("orgCname", ovo.getOrgCname());
			jary.add(jvo);
		}
		return jary;
	}

	@Override
	protected BaseManager<Org> getBaseManager() {
		return orgManager;
	}
	
	@Override
	protected String getPrefix() {
		return "uct/org-";
	}
	
	/**
	 * 查找权限关系列表中当前挂接是否存在
	 * @param giveList
	 * @param actId
	 * @return
	 */
	private boolean hasGive(List<ActGive> giveList,String actId){
		// A null or empty list means nothing is given. Otherwise the result is true on the first
		// grant whose actId equals the given one.
		if(Validator.isEmpty(giveList)){
			return false;
		}
		int size = giveList.size();
		ActGive give;
		for(int j=0;j<size;j++){
			give = giveList.get(j);
			if(actId.equals(give.getActId())){
				return true;
			}
		}
		return false;
	}
	
	@RequestMapping("getById.action")
	@ResponseBody
	public Object getById(HttpServletRequest request, String id) {
		ParamsVo<Org> vo = new ParamsVo<Org>();
		Org org = null;
		// A blank id returns null without querying.
		if (Validator.isNotNull(id)) {
			vo.setInfoId(id);
			org = (Org) getBaseManager().getInfoById(vo);
		}
		return org;
	}
	
}
