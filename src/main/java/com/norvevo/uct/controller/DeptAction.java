/*
 * Serves departments under "uct/dept/". Departments belong to an org and nest through fatherId,
 * with "0" as the root, and save derives their fullEname and fullCname paths from the father
 * department. Tree data is served one level at a time, and a flat per-org list is also available.
 * Other endpoints delete a department through the proxy manager and show which acts are granted to
 * it, combining the acts the session user's org may see with the department's grant records from
 * ActGiveManager. The "org_act_switch" system setting decides whether the act-grant screen may be
 * used.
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
import com.norvevo.uct.common.BaseAction;
import com.norvevo.uct.common.entity.Act;
import com.norvevo.uct.common.entity.ActGive;
import com.norvevo.uct.common.entity.Dept;
import com.norvevo.uct.common.entity.Org;
import com.norvevo.uct.common.entity.User;
import com.norvevo.uct.manager.ActGiveManager;
import com.norvevo.uct.manager.ActManager;
import com.norvevo.uct.manager.DeptManager;
import com.norvevo.uct.manager.OrgManager;

import java.util.Date;
import java.util.List;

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
@RequestMapping("uct/dept/")
public class DeptAction extends BaseAction<Dept>{
	
	@Autowired
	private DeptManager deptManager;
	@Autowired
	private ProxyManager uctProxyManager;
	@Autowired
	private OrgManager orgManager;
	@Autowired
	private ActManager actManager;
	@Autowired
	private ActGiveManager actGiveManager;
	
	/**
	 * Loads the org named by "orgId" and hands it to the list view as "org".
	 */
	@RequestMapping("list.action")  
    public ModelAndView list(HttpServletRequest request){ 	
		String orgId = request.getParameter("orgId");
		ParamsVo<Org> vo=new ParamsVo<Org>();
		vo.setInfoId(orgId);
		Org org=(Org)orgManager.getInfoById(vo);
		ModelAndView view=new ModelAndView(LIST);
		view.addObject("org",org);
		return view;
    }
	
	/**
	 * Returns one level of departments: the children of "id" (default "0"), limited to orgId when
	 * given. The createTime long is replaced by text in DateUtils' CN_yyyyMMdd_HHmmss format, and
	 * state is "closed" when subCount is above zero, otherwise "opened".
	 */
	@RequestMapping("dept!data.action")
    @ResponseBody
    protected Object data(HttpServletRequest request,String page,String rows) {
		ParamsVo<Dept> vo = new ParamsVo<Dept>();
		Dept dept = new Dept();
		if(Validator.isNotNull(request.getParameter("orgId"))){
			dept.setOrgId(request.getParameter("orgId"));
		}
		String id=request.getParameter("id");
		id = Validator.getDefaultStr(id, "0");
		dept.setFatherId(id);
		vo.setObj(dept);
		List<Dept> list = deptManager.getList(vo);
		JSONArray jary=new JSONArray();
		for(int i=0;i<list.size();i++){
			Dept deptVo=list.get(i);
			JSONObject jvo=JSONObject.fromObject(deptVo);
			if(null!=deptVo.getCreateTime()){
				jvo.put("createTime",DateUtils.longToStr(deptVo.getCreateTime(), DateUtils.FmtStr.CN_yyyyMMdd_HHmmss));
			}
			if(deptVo.getSubCount()!=null&&deptVo.getSubCount()>0){
				jvo.put("state","closed");
			}else{
				jvo.put("state","opened");
			}
			jary.add(jvo);
		}
		return jary;
     }
	
	/**
	 * Uses the EDIT view in both cases: an existing department looked up by deptId, or a new one
	 * prefilled from orgId, orgEname and fatherId (default "0").
	 */
	@Token(save=true)
	@RequestMapping(value = "add.action", method = RequestMethod.GET)
    protected ModelAndView add(HttpServletRequest request){
    	 ModelAndView view = new ModelAndView(EDIT);
    	 ParamsVo<Dept> vo=new ParamsVo<Dept>();
    	 Dept dept=null;
    	 if(Validator.isNotNull(request.getParameter("deptId"))){
    		 vo.setInfoId(request.getParameter("deptId"));
    		 dept=(Dept)this.getBaseManager().getInfoById(vo);
    	 }else{
    		 dept = new Dept();
    		 dept.setOrgId(request.getParameter("orgId"));
    		 dept.setOrgEname(request.getParameter("orgEname"));
    		 dept.setFatherId(Validator.getDefaultStr(request.getParameter("fatherId"), "0"));
    	 }
    	 view.addObject("item", dept);
         return view;
    }
	
	@AouthSecurity
	@Override
	@Token(remove=true)
    @RequestMapping(value = "/save.action", method = RequestMethod.POST)
    @ResponseBody
    public ResultMsg save(HttpServletRequest request,HttpServletResponse response,@ModelAttribute Dept item) {
    	ResultMsg rmsg = new ResultMsg("T", "操作成功！");
		ParamsVo<Dept> vo = this.getParamsVo(request);
		// Defaulting here means an absent father is stored as root "0" in both the edit and the
		// create branch.
		if(Validator.isNull(item.getFatherId())){
			item.setFatherId("0");
		}
		long times = DateUtils.toLong(new Date());
		User user = this.getSessionUser(request);
		// orgEname is refreshed from the Org record whenever orgId is given, replacing any value
		// sent with the form.
		if(Validator.isNotNull(item.getOrgId())){
			ParamsVo ovo = new ParamsVo();
			ovo.setInfoId(item.getOrgId());
			Org org = (Org)orgManager.getInfoById(ovo);
			item.setOrgEname(org.getOrgEname());
		}
		if(Validator.isNotNull(item.getDeptId())){
			// Paths are rebuilt on every edit from the current father, so changing fatherId moves
			// the department's own path. For example, father fullEname "/hq" and deptEname "it"
			// give "/hq/it". fullCname is built the same way from the father's fullCname.
			if(!"0".equals(item.getFatherId())){
				ParamsVo pvo = new ParamsVo();
				pvo.setInfoId(item.getFatherId());
				Dept father = (Dept)deptManager.getInfoById(pvo);
				item.setFullEname(father.getFullEname()+"/"+item.getDeptEname());
				item.setFullCname(father.getFullCname()+"/"+item.getDeptCname());
			}else{
				item.setFullEname("/"+item.getDeptEname());
				item.setFullCname("/"+item.getDeptCname());
			}
			item.setUpdateTime(times);
			// A null updateCount is treated as 0, so the first edit stores 1.
			int updateCount = null == item.getUpdateCount()?0:item.getUpdateCount();
			item.setUpdateCount(updateCount+1);
			item.setUpdateUser(user.getUserEname());
			vo.setObj(item);
			boolean mark = this.getBaseManager().editInfo(vo);
			if(!mark){
				rmsg=this.getResultMsg(request,"部门信息修改失败！");
			}
		}else{
			if(Validator.isNull(item.getFatherId())){
				item.setFatherId("0");
			}
			if(!"0".equals(item.getFatherId())){
				ParamsVo pvo = new ParamsVo();
				pvo.setInfoId(item.getFatherId());
				Dept father = (Dept)deptManager.getInfoById(pvo);
				item.setFullEname(father.getFullEname()+"/"+item.getDeptEname());
				item.setFullCname(father.getFullCname()+"/"+item.getDeptCname());
			}else{
				item.setFullEname("/"+item.getDeptEname());
				item.setFullCname("/"+item.getDeptCname());
			}
			// New departments are always tagged sysEname "uct" and start with updateCount 0.
			item.setCreateUser(user.getUserEname());
			item.setSysEname("uct");
			item.setUpdateCount(0);
			item.setCreateTime(times);
			vo.setObj(item);
			// "checkCodeName" returns a message when the department conflicts. A non-empty message
			// is sent back as the reply, and nothing is saved.
			vo.setKey("checkCodeName");
			String msg = String.valueOf(deptManager.execute(vo));
			if(Validator.isNotNull(msg)){
				rmsg = this.getResultMsg(request, msg);
			}else{
				String id = this.getBaseManager().saveInfo(vo);
				if(Validator.isNull(id)){
					rmsg = this.getResultMsg(request, "部门信息修改失败！");
				}
			}
			 
		}
		return rmsg;
	}
	
	
	/**
	 * Follows the same path as act deletion: proxy "deleteOrg" with infoType "dept". A returned
	 * message means failure with flag "F", and a missing id gives flag "H" without a call.
	 */
	@AouthSecurity
	@RequestMapping("del.action")
    @ResponseBody
    public ResultMsg delete(HttpServletRequest request,String id) {
		ResultMsg rmsg = new ResultMsg("T", "删除成功！");
		ParamsVo<Dept> vo = this.getParamsVo(request);
		if(this.isNotNull(id)){
			vo.setInfoId(id);
			vo.setKey("deleteOrg");
			vo.setParams("infoType","dept");
			String msg = String.valueOf(uctProxyManager.doInvoke(vo));
			if(Validator.isNotNull(msg)){
				rmsg.setFlag("F");
				rmsg.setMsg(msg);
			}
		}else{
			rmsg.setFlag("H");
			rmsg.setMsg("请选择要删除的部门！");
		}
		return rmsg;
    }

	
	/**
	 * Reports whether the act-grant feature is on. Only a setting value of exactly "1" keeps flag
	 * "T"; any other value, including a missing one, gives "F".
	 */
	@RequestMapping("dept-act!checkAct.action")
    @ResponseBody
    public ResultMsg checkAct(HttpServletRequest request) {
		ResultMsg rmsg = new ResultMsg("T", "成功！");
		if(!"1".equals(SystemTools.getInstance().getValue("org_act_switch"))){
			rmsg = new ResultMsg("F", "对不起,您没有此功能的操作权限!");
		}
		return rmsg;
    }
	
	/**
	 * Opens the act-grant view for a department and passes deptId on for dataActs.
	 */
	@RequestMapping("dept-act.action")  
    public ModelAndView list(HttpServletRequest request,String deptId){ 
		ModelAndView view=new ModelAndView(this.getPrefix()+"act");
		view.addObject("deptId", deptId);
   		return view;
    }
	
	/**
	 * Returns one level of acts under "id" (default "0") that the session user's org may grant,
	 * each marked hasGive "T" or "F" by whether the department already holds it. With no session
	 * user, the org and sys-flag params are left out of "findActForOrg". The grant list is fetched
	 * once and scanned for each act, so the work grows with acts times grants. For example, acts A
	 * and B with a single grant for B give A "F" and B "T".
	 */
	@RequestMapping("dept-act!data.action")
    @ResponseBody
    public Object dataActs(HttpServletRequest request,String deptId,String id) throws Exception {
		id = Validator.getDefaultStr(id, "0");
		Act actVo = new Act();
		actVo.setFatherId(id);
		ParamsVo<Act> vo = new ParamsVo<Act>();
		vo.setObj(actVo);
		User user = this.getSessionUser(request);
		if(!Validator.isEmpty(user)){
			vo.setParams("userOrgId", user.getOrgId());
			vo.setParams("sysUser", this.getSysFlag(request));
		}
		vo.setKey("findActForOrg");
		List<Act> actList = (List<Act>)uctProxyManager.doInvoke(vo);
		ParamsVo<ActGive> agVo = new ParamsVo<ActGive>();
		agVo.setParams("roleId", deptId);
		agVo.setParams("giveType", "dept");
		agVo.setKey("GiveListByOrgId");
		List<ActGive> giveList = (List<ActGive>)actGiveManager.execute(agVo);
		JSONArray jary=new JSONArray();
		for(int i=0;i<actList.size();i++){
			Act act=actList.get(i);
			JSONObject jvo=JSONObject.fromObject(act);
			if(act.getSubCount()!=null&&act.getSubCount()>0){
				jvo.put("state","closed");
			}else{
				jvo.put("state","opened");
			}
			String hasGive = hasGive(giveList,act.getActId())?"T":"F";
			jvo.put("hasGive",hasGive);
			jary.add(jvo);
		}
		return jary;
    }
	
	/**
	 * item is added only when deptId is given; otherwise the view gets none.
	 */
	@RequestMapping("dept-users.action")
	protected ModelAndView deptUsers(HttpServletRequest request) {
		    ModelAndView view = new ModelAndView(this.getPrefix()+"users");
		    ParamsVo<Dept> vo=new ParamsVo<Dept>();
		    Dept dept=null;
		    if(Validator.isNotNull(request.getParameter("deptId"))){
		    	 vo.setInfoId(request.getParameter("deptId"));
		    	 dept=(Dept)this.getBaseManager().getInfoById(vo);
		    	 view.addObject("item", dept);
		    }
	      	return view;
	}
  	
	/**
	 * Returns the org's departments as bare {deptId, deptCname} pairs. Unlike data, it sets no
	 * fatherId filter.
	 */
	@RequestMapping("dept!initDept.action")
    @ResponseBody
    public Object initDept(HttpServletRequest request,String orgId) throws Exception {
		ParamsVo<Dept> vo = new ParamsVo<Dept>();
		Dept dept = new Dept();
		dept.setOrgId(orgId);
		vo.setObj(dept);
		List<Dept> list = deptManager.getList(vo);
		JSONArray jary = new JSONArray();
		if(Validator.isEmpty(list)){
			return jary;
		}
		for(int i=0;i<list.size();i++){
			Dept dvo = list.get(i);
			JSONObject jvo = new JSONObject();
			jvo.put("deptId", dvo.getDeptId());
			jvo.put("deptCname", dvo.getDeptCname());
			jary.add(jvo);
		}
		return jary;
    }
	
	protected BaseManager<Dept> getBaseManager() {
		return this.deptManager;
	} 
	
	/**
	 * View names are this prefix plus a suffix, for example "uct/dept-act" and "uct/dept-users".
	 */
	protected String getPrefix() {
		return "uct/dept-";
	}
	
	// Whether the act is among the given grants
	private boolean hasGive(List<ActGive> giveList, String actId) {
		// actId is the receiver of equals below, so it must be non-null. A list that
		// Validator.isEmpty rejects gives false without scanning.
		if(Validator.isEmpty(giveList)){
			return false;
		}
		for(int j=0;j<giveList.size();j++){
			ActGive give = giveList.get(j);
			if(actId.equals(give.getActId())){
				return true;
			}
		}
		return false;
	}
	
}
