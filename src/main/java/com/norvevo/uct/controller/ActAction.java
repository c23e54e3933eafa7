/*
 * Serves the act hierarchy under "uct/act/": JSON endpoints list one level of acts by parent id or
 * build a TreeNode tree, form and save endpoints create or edit acts, and further endpoints delete
 * an act and page the users linked to one. Acts nest through fatherId, with "0" as the root
 * parent. Each act carries fullEname and fullCname paths that buildAct derives from its parent on
 * save, and actTree and getSubTree compare those paths to expand the branch leading to a chosen
 * act. Reads and writes go through ActManager, deletion through the proxy manager and user paging
 * through UserManager.
 */
package com.norvevo.uct.controller;

import com.norvevo.api.manager.BaseManager;
import com.norvevo.api.manager.ProxyManager;
import com.norvevo.api.vo.AouthSecurity;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.api.vo.Token;
import com.norvevo.database.constant.Validator;
import com.norvevo.database.model.Page;
import com.norvevo.tools.DateUtils;
import com.norvevo.tools.StrUtil;
import com.norvevo.tools.TreeNode;
import com.norvevo.uct.common.BaseAction;
import com.norvevo.uct.common.entity.Act;
import com.norvevo.uct.common.entity.User;
import com.norvevo.uct.manager.ActManager;
import com.norvevo.uct.manager.UserManager;

import java.util.ArrayList;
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
@RequestMapping("uct/act/")
public class ActAction extends BaseAction<Act>{
	
	@Autowired
	private ActManager actManager;
	@Autowired
	private ProxyManager uctProxyManager;
	@Autowired
	private UserManager userManager;
	
	/**
	 * Returns the direct children of the act given by "id", or of the root when it is absent. Each
	 * act is serialised whole and gets "state" "closed" when subCount is above zero, since that
	 * act's id can be passed back here for the next level; a null or zero subCount gives "opened".
	 */
	@RequestMapping("act!data.action")
    @ResponseBody
    protected Object data(HttpServletRequest request,String page,String rows) {
		String id=request.getParameter("id");
		id = Validator.getDefaultStr(id,"0");
		ParamsVo<Act> pvo = new ParamsVo<Act>();
		Act act = new Act();
		act.setFatherId(id);
		pvo.setObj(act);
		List<Act> actList = actManager.getList(pvo);
		JSONArray jary = new JSONArray();
		if(Validator.isEmpty(actList)){
			return jary;
		}
		for(int i=0;i<actList.size();i++ ){
			Act vo = actList.get(i);
			JSONObject jvo = JSONObject.fromObject(vo);
			if(vo.getSubCount()!=null&&vo.getSubCount()>0){
				jvo.put("state","closed");
			}else{
				jvo.put("state","opened");
			}
			jary.add(jvo);
		}
		return jary;
    }
	
	/**
	 * Returns TreeNodes for the children of "id" (default "0") filtered by sysEname. When the
	 * request is for the root and names an actId, it expands the branch down to that act. For
	 * example, if actId points at "/sys/user/add", root node "/sys" gets its whole subtree loaded
	 * and marked opened, while other root nodes stay one level deep. The sysEname filter applies
	 * only to this first level.
	 */
	@RequestMapping("act!actTree.action")
    @ResponseBody
    protected Object actTree(HttpServletRequest request) {
		JSONArray jary = new JSONArray();
		String id=request.getParameter("id");
		id = Validator.getDefaultStr(id,"0");
		String sysEname=request.getParameter("sysEname");
		sysEname = Validator.getDefaultStr(sysEname,"");
		ParamsVo<Act> pvo = new ParamsVo<Act>();
		Act act = new Act();
		act.setFatherId(id);
		act.setSysEname(sysEname);
		pvo.setObj(act);
		List<Act> actList = actManager.getList(pvo);
		if(Validator.isEmpty(actList)){
			return jary;
		}
		// fullEname stays empty unless the target lookup succeeds, and an empty value skips all
		// expansion below.
		String fullEname = "";
		String actId = request.getParameter("actId");
		if("0".equals(id)&&Validator.isNotNull(actId)){
			pvo = new ParamsVo<Act>();
			pvo.setInfoId(actId);
			Act avo = (Act)actManager.getInfoById(pvo);
			if(null!=avo){
				fullEname = avo.getFullEname();
			}
		}
		for(int i=0;i<actList.size();i++ ){
			Act vo = actList.get(i);
			TreeNode tvo = toTreeVo(vo);
			if(StrUtil.isNotNull(fullEname)){
				// A node counts as on the path when its fullEname is a whole-segment prefix of the
				// target's. For example, target "/sys/user/add" matches "/sys" and "/sys/user", not "/sy".
				if((fullEname+"/").startsWith(vo.getFullEname()+"/")){
					tvo = getSubTree(tvo,vo,fullEname);
					tvo.setState("opened");
				}
			}
			jary.add(tvo);
		}
		return jary;
    }
	
	/**
	 * Opens the add view for an existing act when "id" is given. Otherwise it sets up a new act
	 * under fatherId (default "0") with status 1 and type "menu" preset.
	 */
	@Token(save=true)
	@RequestMapping(value = "add.action", method = RequestMethod.GET)
	protected ModelAndView add(HttpServletRequest request){
		 ModelAndView view = new ModelAndView(ADD);
		 Act act = new Act();
		 if(Validator.isNotNull(request.getParameter("id"))){
			 ParamsVo<Act> vo=new ParamsVo<Act>();
			 vo.setInfoId(request.getParameter("id"));
			 act = (Act)actManager.getInfoById(vo);
		 }else{
			 act.setFatherId(Validator.getDefaultStr(request.getParameter("fatherId"),"0"));
			 act.setActStatus(1);
			 act.setActType("menu");
		 }
		 view.addObject("item", act);
	     return view;
	}
	
	@AouthSecurity
	@Override
	@Token(remove=true)
    @RequestMapping(value = "/save.action", method = RequestMethod.POST)
    @ResponseBody
	public ResultMsg save(HttpServletRequest request,HttpServletResponse response,@ModelAttribute Act item){
		 // The reply starts as flag "T" and is replaced by getResultMsg only when the edit, the
		 // name check or the insert fails.
		 ResultMsg rmsg = new ResultMsg("T", "操作成功！");
		 ParamsVo<Act> vo=this.getParamsVo(request);
		 long times = DateUtils.toLong(new Date());
		 User user = this.getSessionUser(request);
		 // A non-empty actId means an edit; otherwise the item is a new act.
		 if(Validator.isNotNull(item.getActId())){
			 item.setUpdateTime(times);
			 item.setUpdateUser(user.getUserEname());
			 // buildAct only fills paths when fullEname is empty, so an edit that submits a
			 // fullEname keeps it even if fatherId changed.
			 buildAct(item);
			 vo.setObj(item);
			 boolean mark = this.getBaseManager().editInfo(vo);
			 if(!mark){
				 rmsg=this.getResultMsg(request,"信息修改失败！");
			 }
		 }else{
			 item.setCreateUser(user.getUserEname());
			 item.setUpdateCount(0);
			 item.setCreateTime(times);
			 item.setCreateUser(user.getUserEname());
			 buildAct(item);
			 vo.setObj(item);
			 // The insert runs only when the string form of the "checkActEname" result is exactly
			 // "true"; any other result, including null (which String.valueOf turns into "null"),
			 // gives the duplicate-identifier reply.
			 vo.setKey("checkActEname");
			 String flag  = String.valueOf(actManager.execute(vo));
			 if("true".equals(flag)){
				 // saveInfo returns the new id; an empty id is taken as a failed insert.
				 String id = this.getBaseManager().saveInfo(vo);
				 if(Validator.isNull(id)){
					 rmsg = this.getResultMsg(request, "信息添加失败！");
				 }
			 }else{
				 rmsg = this.getResultMsg(request, "权限标识已存在,操作失败！");
			 }
		 }
		 return rmsg;
	}
	
	// Fills the full English/Chinese paths from the parent act when not yet set
	private void buildAct(Act item) {
		if(Validator.isNull(item.getFullEname())){
			 if(!"0".equals(item.getFatherId())){
				 	ParamsVo<Act> pvo = new ParamsVo<Act>();
				 	pvo.setInfoId(item.getFatherId());
				 	Act act = (Act)actManager.getInfoById(pvo);
				 	// The parent's fullEname (fullCname) is used, falling back to its actEname (actCname).
				 	// For example, parent "/sys" and child "user" give "/sys/user". The child also takes
				 	// the parent's sysEname.
				 	item.setFullEname(Validator.getDefaultStr(act.getFullEname(),act.getActEname())+"/"+item.getActEname());
				 	item.setFullCname(Validator.getDefaultStr(act.getFullCname(),act.getActCname())+"/"+item.getActCname());
				 	item.setSysEname(act.getSysEname());
			 }else{
				 item.setFullEname("/"+item.getActEname());
				 item.setFullCname("/"+item.getActCname());
			 }
		 }
	}
	
	/**
	 * Deletion goes through the proxy's "deleteOrg" call with infoType "act", and a non-empty
	 * returned message becomes a flag "F" reply carrying it. Without an id, no call is made and
	 * the reply uses flag "H".
	 */
	@AouthSecurity
	@RequestMapping("del.action")
    @ResponseBody
    public ResultMsg delete(HttpServletRequest request,String id) {
		ResultMsg rmsg = new ResultMsg("T", "删除成功！");
		ParamsVo<Act> vo = this.getParamsVo(request);
		if(this.isNotNull(id)){
			vo.setInfoId(id);
			vo.setKey("deleteOrg");
			vo.setParams("infoType","act");
			String msg = String.valueOf(uctProxyManager.doInvoke(vo));
			if(Validator.isNotNull(msg)){
				rmsg.setFlag("F");
				rmsg.setMsg(msg);
			}
		}else{
			rmsg.setFlag("H");
			rmsg.setMsg("请选择要删除的角色！");
		}
		return rmsg;
    }
	
	/**
	 * Pages the users linked to an act. actId, userEname and userCname become filters only when
	 * present, and page and rows pass unchanged as pageIndex and pageSize. The reply is a {total,
	 * rows} map taken from the Page returned by the "userList" query.
	 */
	@RequestMapping("act-user-list!data.action")
    @ResponseBody
    protected Object actUserList(HttpServletRequest request,String page,String rows) {
		ParamsVo<User> vo=new ParamsVo<User>();
		if(Validator.isNotNull(request.getParameter("actId"))){
			vo.setParams("actId",request.getParameter("actId"));
		}
		
		if(Validator.isNotNull(request.getParameter("userEname"))){
			vo.setParams("userEname",request.getParameter("userEname"));
		}
		
		if(Validator.isNotNull(request.getParameter("userCname"))){
			vo.setParams("userCname",request.getParameter("userCname"));
		}
		vo.setParams("pageIndex",page);
		vo.setParams("pageSize",rows);
		vo.setKey("userList");

		Page pageList=(Page)userManager.execute(vo);
    	Map<String,Object> mapData=new HashMap<String,Object>();
    	mapData.put("total",pageList.getCount());
    	mapData.put("rows", pageList.getPageObjects());
    	return mapData;
    }
	
	/**
	 * Renders "uct/act-user-list" with the actId that its data request should use.
	 */
	@RequestMapping(value="act-user-list.action",method = RequestMethod.GET)
	protected ModelAndView actUserList(HttpServletRequest request) {
    	ModelAndView view = new ModelAndView(this.getPrefix()+"user-list");
    	view.addObject("actId",request.getParameter("actId"));
    	return view;
    }
	
	protected BaseManager<Act> getBaseManager() {
		return this.actManager;
	} 
	
	protected String getPrefix() {
		return "uct/act-";
	}
	
	/**
	 * Builds a node with id actId and text actCname, always checked and with an empty icon; state
	 * follows the same subCount rule as data.
	 */
	private TreeNode toTreeVo(Act vo){
		TreeNode tvo = new TreeNode();
		tvo.setChecked("checked");
		tvo.setIconCls("");
		if(null!=vo.getSubCount()&&vo.getSubCount()>0){
			tvo.setState("closed");
		}else{
			tvo.setState("opened");
		}
		tvo.setId(vo.getActId());
		tvo.setText(vo.getActCname());
		return tvo;
	}

	// Recursively loads the children, opening the nodes on the path to fullEname
	private TreeNode  getSubTree(TreeNode treeNode,Act act,String fullEname) {
		// Children are selected by fatherId only, one getList call per node, so loading a branch
		// costs one query for every act in it.
		ParamsVo<Act> pvo = new ParamsVo<Act>();
		Act actvo = new Act();
		actvo.setFatherId(act.getActId());
		pvo.setObj(actvo);
		List<Act> list = actManager.getList(pvo);
		List<TreeNode> children = new ArrayList<TreeNode>();
		if(list!=null&&list.size()>0){
			for(int i=0;i<list.size();i++){
				Act vo = list.get(i);
				TreeNode tvo = toTreeVo(vo);
				if((fullEname+"/").startsWith(vo.getFullEname()+"/")){
					tvo.setState("opened");
				}
				// This recurses into every child, not only those on the path, so the whole subtree
				// below the node is loaded. Children off the path keep the state toTreeVo gave them.
				children.add(getSubTree(tvo,vo,fullEname));
			}
		}
		// A node with no children gets an empty list rather than none.
		treeNode.setChildren(children);
		return treeNode;
	}

}
