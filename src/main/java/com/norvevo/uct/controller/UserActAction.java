/*
 * Serves the user authorisation screens: views for the rights pages, tree data for functions,
 * organisations and departments marked with whether the user already holds each one, paged grids
 * of roles and functions, and actions that grant or revoke those rights. Tree endpoints load one
 * level of children under the node id the tree sends. They also load the user's existing grants
 * and tag each node with state (closed if it has children) and hasGive "T" or "F". getSessionUser
 * adds the session user's organisation and system flag to a ParamsVo before a query, and the
 * hasGive/hasOrg/hasDept helpers do the membership tests. Writes either go through the managers'
 * saveInfo/deleteInfo or are sent to the proxy manager.
 */
package com.norvevo.uct.controller;

import com.norvevo.api.manager.ProxyManager;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.model.Page;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.entity.Act;
import com.norvevo.uct.common.entity.ActGive;
import com.norvevo.uct.common.entity.DataRight;
import com.norvevo.uct.common.entity.Dept;
import com.norvevo.uct.common.entity.Org;
import com.norvevo.uct.common.entity.Role;
import com.norvevo.uct.common.entity.RoleGive;
import com.norvevo.uct.common.entity.User;
import com.norvevo.uct.manager.ActGiveManager;
import com.norvevo.uct.manager.ActManager;
import com.norvevo.uct.manager.DataRightManager;
import com.norvevo.uct.manager.DeptManager;
import com.norvevo.uct.manager.OrgManager;
import com.norvevo.uct.manager.RoleGiveManager;
import com.norvevo.uct.manager.RoleManager;
import com.norvevo.uct.manager.UserManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 用户权限管理控制器
 */
@Controller
@RequestMapping("uct/core/")
public class UserActAction {
	

    /**
     * 用户管理及用户授权服务
     */
    @Autowired
    private UserManager userManager; 
    
    /**
     * 权限管理服务中心代理服务
     * 
     */
    @Autowired
    private ProxyManager uctProxyManager;
    
    /**
     * 功能管理服务
     */
    @Autowired
    private ActManager actManager;
    
    /**
     * 菜单权限服务
     */
    @Autowired
    private ActGiveManager actGiveManager;
    
    /**
     * 角色用户服务
     */
    @Autowired
    private RoleGiveManager roleGiveManager;
    
    /**
     * 角色管理服务
     */
    @Autowired
    private RoleManager roleManager;
    
    /**
     * 机构管理服务
     */
    @Autowired
    private OrgManager orgManager;
    
    /**
     * 部门管理服务
     */
    @Autowired
    private DeptManager deptManager;
    
	/**
	 * 数据权限管理服务
	 */
	@Autowired
	private DataRightManager dataRightManager;
    
    /**
     * Opens the rights page "uct/user-right" and passes on op and userId for the view to use.
     */
    @RequestMapping("user-right.action")
    public ModelAndView userRight(HttpServletRequest request,String op,String userId){
    	ModelAndView view = new ModelAndView(getPrefix()+"right");
    	view.addObject("op",op);
    	view.addObject("userId",userId);
    	return view;
    }
    
    /**
     * Opens a user authorisation sub-page named by the gotoPage parameter, limited to views under
     * "uct/user-".
     */
    @RequestMapping("user-act-page.action")
    public ModelAndView userRightAct(HttpServletRequest request,String userId){
    	String type = "uct/"+request.getParameter("gotoPage");
    	// Only "uct/user-" followed by word characters or hyphens is accepted; for example
    	// gotoPage "user-right-org" passes, while "../x", an absent parameter (giving "uct/null")
    	// or "admin" fall back to "uct/user-right-act".
    	if(!type.matches("uct/user-[\\w-]+")){//只打开本目录下的用户授权页面
    		type = getPrefix()+"right-act";
    	}
    	
    	ModelAndView view = new ModelAndView(type);
    	view.addObject("userId",userId);
    	return view;
    }
    
    /**
     * 角色权限分配里的树
     * @param request
     * @param userId
     * @return
     */
    @RequestMapping("user-right-act!data.action")
    @ResponseBody
    public Object dataUserRightAct(HttpServletRequest request,String userId){
    	// 使用easyui最新的树的展开方法，这里从客户端传一个参数id过来就可以了。
        String actId = Validator.getDefaultStr(request.getParameter("id"), "0");
        
    	// An id of "0" means the top level, so the first request loads the root functions and
    	// later ones load each expanded node's children.
    	Act actVo = new Act();
    	actVo.setFatherId(actId);
    	
    	ParamsVo<Act> vo = new ParamsVo<Act>();
        vo.setObj(actVo);
        
        // Adds userOrgId and sysUser from the session, so the function list can be scoped to the
        // logged-in user.
        this.getSessionUser(request,vo);
        
    	List<Act> actList = actManager.getList(vo);
    	
    	// The user's id goes in under the "roleId" parameter, with giveType "user" marking these
    	// as user grants rather than role grants.
    	ParamsVo<ActGive> agVo = new ParamsVo<ActGive>();
		agVo.setParams("roleId", userId);
		agVo.setParams("giveType", "user");
    	agVo.setKey("GiveListByOrgId");
		//已经授权的功能信息
		List<ActGive> giveList = (List) actGiveManager.execute(agVo);
    	
    	JSONArray jary = new JSONArray();
    	
		// Each function becomes a JSON tree node, with state and hasGive added to the fields
		// copied from the Act object.
		for(int i = 0;i<actList.size();i++){
			Act avo = actList.get(i);
			
			JSONObject jvo = JSONObject.fromObject(avo);//可以构建无数异构JSON对象
			
			//判断当前节点是否有子节点
			if(avo.getSubCount()!=null && avo.getSubCount() > 0){		
					jvo.put("state", "closed");//用来判断当前节点是否是叶子节点，叶子节点不能展开和收起	
			}else{			
					jvo.put("state", "opened");						
			}
			
			// Stays "F" unless the function's actId appears in the user's existing grants.
			String hasGive = "F";
			
			//已分配权限
			if(this.hasGive(giveList,avo.getActId())){
				hasGive = "T";
			}
			
			jvo.put("hasGive", hasGive);
			
			jary.add(jvo);
		}
    	
    	return jary;
    }
    
    /**
     * Grants or revokes one function for an object by sending flag, actId, objId and actGiveType
     * to the proxy under the "actGiveExecute" key.
     */
    @RequestMapping("authorize-act.action")
    @ResponseBody
    public ResultMsg orgAct(HttpServletRequest request,String flag,String id,String objId,String actGiveType)throws Exception{
    	ResultMsg rmsg = new ResultMsg("T",
    			"操作成功！");
    	
        ParamsVo vo = new ParamsVo();
        vo.setParams("flag", flag);
        vo.setParams("actId",id);
        vo.setParams("objId",objId);
        vo.setParams("actGiveType",actGiveType);
        vo.setKey("actGiveExecute");
      	
    	// String.valueOf turns a null return into the text "null", so result itself is never null.
    	String result = String.valueOf(uctProxyManager.doInvoke(vo));
    	
    	// A value that Validator.isNotNull accepts changes the reply to failure; success is
    	// reported only when the proxy returns nothing accepted there.
    	if(Validator.isNotNull(result)){
    		rmsg = new ResultMsg("F",
        			"授权失败！");
    	}
    	
        return rmsg;
    } 
    
    /**
     * 角色权限分配
     * @param page
     * @param rows
     */
    @RequestMapping("user-right-all!data.action")
    @ResponseBody
    public Object dataUserActAll(HttpServletRequest request,
    		@RequestParam(value="page",required=false)String page,
            @RequestParam(value="rows",required=false)String rows){
    	
    	Map<String, Object> map = new HashMap<String, Object>();
    	
    	// Pages all functions available to userId, with page 1 and 20 rows as defaults.
    	ParamsVo<Act> vo = new ParamsVo<Act>();		
        vo.setKey("userActAll");
    	vo.setParams("pageSize", Validator.getDefaultStr(rows,"20"));//默认值
    	vo.setParams("pageIndex", Validator.getDefaultStr(page,"1"));
    	vo.setParams("userId", request.getParameter("userId"));
    	
        // The cast expects the "userActAll" key to return a Page.
        Page actPage = (Page) actManager.execute(vo);
         
        map.put("total", actPage.getCount());//绑定分页后的数量共多少条
        map.put("rows", actPage.getPageObjects());//绑定分页后的数据
        
        return map;
    }
    
    /**
     * 用户角色分配
     * @param request
     * @param page
     * @param rows
     * @return
     */
    @RequestMapping("user-role!data.action")
    @ResponseBody
    public Object dataUserRole(HttpServletRequest request,
    		@RequestParam(value="page",required=false)String page,
            @RequestParam(value="rows",required=false)String rows){
    	
    	Map<String, Object> map = new HashMap<String, Object>();
    	
    	// Without a userId, no query runs and the grid gets an empty map.
    	if(Validator.isNotNull(request.getParameter("userId"))){
    		ParamsVo vo = new ParamsVo<Act>();		
            vo.setKey("userToRole");
        	vo.setParams("pageSize", Validator.getDefaultStr(rows,"20"));//默认值
        	vo.setParams("pageIndex", Validator.getDefaultStr(page,"1"));
        	vo.setParams("userId", request.getParameter("userId"));
        	
        	//判断是否是当前登录用户权限，如果是，则判断子级权限
        	this.getSessionUser(request,vo);
        	
    		// Looks up the target user so the role list can follow that user's organisation
    		// instead of the admin's.
    		ParamsVo uvo = new ParamsVo();
    		uvo.setInfoId(request.getParameter("userId"));
    		User user = (User) userManager.getInfoById(uvo);
    		// If the session set userOrgId to org A and the target user belongs to org B,
    		// userOrgId becomes B; when no session user exists, String.valueOf gives "null", which
    		// never equals a real org id, so the user's org is used.
    		if(null!=user && Validator.isNotNull(user.getOrgId()) && 
    				!user.getOrgId().equals(String.valueOf(vo.getParams("userOrgId")))){
    			vo.setParams("userOrgId", user.getOrgId());
    		}
        	
            Page rolePage = (Page) roleGiveManager.execute(vo);
        
            map.put("total", rolePage.getCount());//绑定分页后的数量共多少条
            map.put("rows", rolePage.getPageObjects());//绑定分页后的数据
    	}
    	
    	return map;
    }
    
    @RequestMapping("role-to-user.action")
    @ResponseBody
    public ResultMsg roleToUser(HttpServletRequest request,String flag,String roleId,String userId){
    	// The reply is always success; saveInfo and deleteInfo return nothing that is checked
    	// here.
    	ResultMsg rmsg = new ResultMsg("T",
    			"操作成功！");
        ParamsVo<RoleGive> vo = new ParamsVo<RoleGive>();
    	RoleGive roleGive = new RoleGive();
    	roleGive.setRoleId(roleId);
    	roleGive.setUserId(userId);
    	
    	// Only "add" saves a link; any other flag value, null included, deletes the link for this
    	// role and user.
    	if("add".equals(flag)){
    		roleGive.setCreateTime(System.currentTimeMillis());
        	
        	ParamsVo pvo = new ParamsVo();
        	
        	// The role's English name comes from the request when given; otherwise it is loaded by
        	// roleId.
        	if(Validator.isNull(request.getParameter("roleEname"))){
        		pvo.setInfoId(roleId);
            	Role role = (Role) roleManager.getInfoById(pvo);
            	
        	    roleGive.setRoleEname(role.getRoleEname());
        	}else{
        	    roleGive.setRoleEname(request.getParameter("roleEname"));	
        	}
        	
        	// The same ParamsVo is reused with a new infoId, so the user lookup no longer carries
        	// the role id.
        	pvo.setInfoId(userId);
        	User user = (User) userManager.getInfoById(pvo);
        	// If the user is not found, the link is still saved without a user name.
        	if(!Validator.isEmpty(user)){
        		roleGive.setUserEname(user.getUserEname());
        	}
        	
    		vo.setObj(roleGive);
        	roleGiveManager.saveInfo(vo);
    	}else{
    		vo.setObj(roleGive);
			roleGiveManager.deleteInfo(vo);
    	}
    	
    	return rmsg;
    }
    
	/**
	 * 角色权限分配
	 * @param request
	 * @param page
	 * @param rows
	 * @return
	 */
    @RequestMapping("user-right-role!data.action")
    @ResponseBody
    public Object dataUserRightRole(HttpServletRequest request,
    		@RequestParam(value="page",required=false)String page,
            @RequestParam(value="rows",required=false)String rows){
    	
    	Map<String, Object> map = new HashMap<String, Object>();
    	
    	// Pages the functions the user holds through roles; with no userId the result is an empty
    	// map.
    	if(Validator.isNotNull(request.getParameter("userId"))){
    		ParamsVo vo = new ParamsVo<Act>();		
            vo.setKey("userActByRoleId");
        	vo.setParams("pageSize", Validator.getDefaultStr(rows,"20"));//默认值
        	vo.setParams("pageIndex", Validator.getDefaultStr(page,"1"));
        	vo.setParams("userId", request.getParameter("userId"));
        	
            Page actPage = (Page) actManager.execute(vo);
        
            map.put("total", actPage.getCount());//绑定分页后的数量共多少条
            map.put("rows", actPage.getPageObjects());//绑定分页后的数据
    	}
    	
    	return map;
    }
	
	/**
	 * 用户机构授权
	 * @param request
	 * @param userId
	 * @return
	 */
	@RequestMapping("user-right-org!data.action")
	@ResponseBody
	public Object dataUserRightOrg(HttpServletRequest request,String userId){
		// 使用easyui最新的树的展开方法，这里从客户端传一个参数id过来就可以了。
	    String parentId = request.getParameter("id");
	    
		Org org = new Org();
		
		// A missing id means the root level, "0".
		if(Validator.isNull(parentId)){parentId = "0";}
        org.setFatherId(parentId);
        
        ParamsVo<Org> vo = new ParamsVo<Org>();
        vo.setObj(org);
        //登录用户
        this.getSessionUser(request,vo);

        List<Org> list = orgManager.getList(vo);
        
        // vo is replaced rather than reused, so the user's granted organisations are not filtered
        // by fatherId or the session user.
        vo = new ParamsVo<Org>();
        vo.setInfoId(userId);
        vo.setKey("orgsByUserId");
        
        List<Org> giveList = (List) orgManager.execute(vo);
        
        JSONArray jary = new JSONArray();
       	
        // Both queries have already run; an empty child list only skips building nodes.
        if(Validator.isEmpty(list)){
        	return jary;
        }
        
        Org ovo;
        
        for(int i=0;i<list.size();i++){
        	ovo = list.get(i);
        	
        	JSONObject jvo=JSONObject.fromObject(ovo);//可以构建无数异构JSON对象
            	
	        //判断当前节点是否有子节点
	        if(ovo.getSubCount()!=null && ovo.getSubCount() > 0){	
	        	jvo.put("state", "closed");//用来判断当前节点是否是叶子节点，叶子节点不能展开和收起
	        }else{				
	        	jvo.put("state", "opened");						
	        }
	        	
	        String hasGive = "F";
	        
	        if(this.hasOrg(giveList,ovo.getOrgId())){
            	hasGive = "T";	
            }
	        
	        jvo.put("hasGive", hasGive);
	        
	        jary.add(jvo);
        }
		
	    return jary;
	}
	    
    /**
	 * 用户数据授权
	 * @param request
	 * @param flag
	 * @param objId
	 * @param userId
	 * @param giveType
	 * @return
	 */
	@RequestMapping("user-data-give.action")
	@ResponseBody
	public ResultMsg userDataGive(HttpServletRequest request,String flag,String objId,
			String userId,String giveType){
		// Grants or revokes one data right: objId becomes the dataKey and giveType the dataName
		// stored with userId.
		ResultMsg rmsg = new ResultMsg("T",
    			"操作成功！");
		ParamsVo<DataRight> vo = new ParamsVo<DataRight>();
	
		DataRight dataRight = new DataRight();
		dataRight.setUserId(userId);
		dataRight.setDataKey(objId);
		dataRight.setDataName(giveType);
			
		vo.setObj(dataRight);
		
		// Any flag other than "add" deletes the matching data right.
		if("add".equals(flag)){
			dataRightManager.saveInfo(vo);
		}else{
			dataRightManager.deleteInfo(vo);
		}
		
		return rmsg;
	}
	
	@RequestMapping("user-right-dept!data.action")
	@ResponseBody
	public Object dataUserRightDept(HttpServletRequest request,String userId){
		// 使用easyui最新的树的展开方法，这里从客户端传一个参数id过来就可以了。
	    String parentId = request.getParameter("id");
		
		if(Validator.isNull(parentId)){parentId = "0";}
        
        // Both department queries use the "ByFatherId" key and dataName "dept"; fatherId decides
        // whether they return tree children or granted departments.
        ParamsVo<Dept> vo = new ParamsVo<Dept>();
        vo.setParams("fatherId",parentId);
        vo.setParams("userId",userId);
        
		vo.setParams("dataName","dept");
        vo.setKey("ByFatherId");
        
        List<Dept> list = (List) deptManager.execute(vo);
        
        // The same vo is sent again with fatherId cleared, so this second call lists only the
        // departments already granted to userId.
        vo.setParams("fatherId",null);//去掉搜索条件，只返回已经分配的
        List<Dept> giveList = (List) deptManager.execute(vo);
        
        JSONArray jary = new JSONArray();
       	
        // Both queries have already run; an empty child list only skips building nodes.
        if(Validator.isEmpty(list)){
        	return jary;
        }
        
        Dept ovo;
        
        for(int i=0;i<list.size();i++){
        	ovo = list.get(i);
        	
        	JSONObject jvo=JSONObject.fromObject(ovo);//可以构建无数异构JSON对象
            	
	        //判断当前节点是否有子节点
	        if(ovo.getSubCount()!=null && ovo.getSubCount() > 0){	
	        	jvo.put("state", "closed");//用来判断当前节点是否是叶子节点，叶子节点不能展开和收起
	        }else{				
	        	jvo.put("state", "opened");						
	        }
	        	
	        String hasGive = "F";
	        
	        if(this.hasDept(giveList,ovo.getDeptId())){
            	hasGive = "T";	
            }
	        
	        jvo.put("hasGive", hasGive);
	        
	        jary.add(jvo);
        }
		
	    return jary;
	}
    
	/**
	 * Every default view name here starts with this prefix, so a subclass that overrides it moves
	 * all of them, and the gotoPage fallback too.
	 */
	protected String getPrefix(){
		return "uct/user-";
	}
	
	/**
	 * 获取登录用户
	 * @param request
	 * @param vo
	 */
	private void getSessionUser(HttpServletRequest request,ParamsVo vo){
		//登录用户
    	LoginUser loginUser = (LoginUser)request.getSession().getAttribute("loginUser");
    	
    	// With no "loginUser" in the session, vo is left as it was and the query runs without user
    	// scoping.
    	if(!Validator.isEmpty(loginUser)){
    		vo.setParams("userOrgId", loginUser.getOrgId());
        	vo.setParams("sysUser", loginUser.getSysFlag());
        }	
	}
    
    /**
	 * 已授权功能
	 * @param giveList
	 * @param actId
	 * @return
	 */
	private boolean hasGive(List<ActGive> giveList,String actId){
		
		// A null or empty grant list means nothing is granted, so every node gets hasGive "F".
		if(Validator.isEmpty(giveList)){return false;}
		
		for(int j = 0;j<giveList.size();j++){
			ActGive give = giveList.get(j);
			if(actId.equals(give.getActId())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 是否已授权机构
	 * @param giveList
	 * @param orgId
	 * @return
	 */
	private boolean hasOrg(List<Org> giveList,String orgId){
		
		if(Validator.isEmpty(giveList)){return false;}
		
		for(int j = 0;j<giveList.size();j++){
			Org vo = giveList.get(j);
			if(orgId.equals(vo.getOrgId())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 是否已授权部门
	 * @param giveList
	 * @param deptId
	 * @return
	 */
	private boolean hasDept(List<Dept> giveList,String deptId){
		
		// Expects a non-null list; an empty one gives false. Matching is by deptId string, with
		// the first match ending the search.
		for(int j = 0;j<giveList.size();j++){
			Dept vo = giveList.get(j);
			if(deptId.equals(vo.getDeptId())){
				return true;
			}
		}
		return false;
	}

}
