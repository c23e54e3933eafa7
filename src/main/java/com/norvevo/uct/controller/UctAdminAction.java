/*
 * Exposes admin lookup endpoints for users, organisations, departments, roles and locks; none
 * queries storage itself, each passes a method key and the request's parameters to the injected
 * ApiService. getMethodParams flattens the request into a parameter map. The get* helpers wrap
 * that map in a ParamsVo with the method key and sysPass, and add paging values when needed. The
 * *!list and *!Info endpoints return the service's ResultEntity unchanged. The *!data endpoints
 * reshape a paged result into the total/rows map a grid expects. For users, organisations and
 * roles, a configuration switch can narrow the query to the logged-in user's organisation.
 */
package com.norvevo.uct.controller;

import com.norvevo.api.api.ApiService;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.database.constant.Validator;
import com.norvevo.database.model.Page;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.PBOSSOTools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * UCT用户中心管理后台
 */
@Controller
@RequestMapping("uct/admin")
public class UctAdminAction {
	
    /**
     * 代理接口
     */
    @Autowired
    private ApiService uctService;
    
	
	/**
	 * Returns the raw ResultEntity for the "userEntity" method key, so the caller sees the
	 * service's own result flag and payload.
	 */
	@SuppressWarnings("rawtypes")
	@RequestMapping("/user!Info.action")
	@ResponseBody
	public Object userInfo(HttpServletRequest request){
    	ResultEntity entity = getObjInfo(request,"userEntity");
		return entity;
	}
	
	@SuppressWarnings("rawtypes")
	@RequestMapping("/user!list.action")
	@ResponseBody
	public Object listUsers(HttpServletRequest request){
		ResultEntity entity = getUsers(request,false);
		return entity;
	}
	
	/**
	 * The page and rows arguments are not read here; getUsers reads the same request parameters
	 * itself.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@RequestMapping("/user!data.action")
	@ResponseBody
	public Object dataUsers(HttpServletRequest request,String page,String rows){
		// Stays empty unless the call succeeds and returns a Page, so a failed or non-paged result
		// reaches the client as {}.
		Map<String,Object> mapData = new HashMap<String,Object>();
		ResultEntity entity = getUsers(request,true);
		
		// The service reports success as the string "true" in its result field, so this comparison
		// is on text, not a boolean.
		if("true".equals(entity.getResult())){
			if(!Validator.isEmpty(entity.getEntity()) && 
					entity.getEntity() instanceof Page){
				Page pageList = (Page)entity.getEntity();
				// "total" is the full match count and "rows" only the current page's records, for
				// example total 57 with 10 rows on page 1.
				mapData.put("total",pageList.getCount());
				mapData.put("rows",pageList.getPageObjects());
			}
		}
		
		return mapData;
	}
	
	@SuppressWarnings("rawtypes")
	@RequestMapping("/org!Info.action")
	@ResponseBody
	public Object orgInfo(HttpServletRequest request){
    	ResultEntity entity = getObjInfo(request,"orgEntity");
		return entity;
	}
	
	@SuppressWarnings("rawtypes")
	@RequestMapping("/dept!Info.action")
	@ResponseBody
	public Object deptInfo(HttpServletRequest request){
    	ResultEntity entity = getObjInfo(request,"deptEntity");
		return entity;
	}
	
	@SuppressWarnings("rawtypes")
	@RequestMapping("/act!Info.action")
	@ResponseBody
	public Object actInfo(HttpServletRequest request){
    	ResultEntity entity = getObjInfo(request,"actEntity");
		return entity;
	}
	
	@SuppressWarnings("rawtypes")
	@RequestMapping("/org!list.action")
	@ResponseBody
	public Object listOrgs(HttpServletRequest request){
		ResultEntity entity = getOrgs(request,false);
		return entity;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@RequestMapping("/org!data.action")
	@ResponseBody
	public Object dataOrgs(HttpServletRequest request,String page,String rows){
		Map<String,Object> mapData = new HashMap<String,Object>();
		ResultEntity entity = getOrgs(request,true);
		
		if("true".equals(entity.getResult())){
			if(!Validator.isEmpty(entity.getEntity()) && 
					entity.getEntity() instanceof Page){
				Page pageList = (Page)entity.getEntity();
				mapData.put("total",pageList.getCount());
				mapData.put("rows",pageList.getPageObjects());
			}
		}
		
		return mapData;
	}
	
	@SuppressWarnings("rawtypes")
	@RequestMapping("/dept!list.action")
	@ResponseBody
	public Object listDepts(HttpServletRequest request){
		// Departments and locks go through getInfos, which never applies the organisation filter
		// that users, organisations and roles get.
		ResultEntity entity = getInfos(request,false,"deptList");
		return entity;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@RequestMapping("/dept!data.action")
	@ResponseBody
	public Object dataDepts(HttpServletRequest request,String page,String rows){
		Map<String,Object> mapData = new HashMap<String,Object>();
		ResultEntity entity = getInfos(request,true,"deptList");
		
		if("true".equals(entity.getResult())){
			if(!Validator.isEmpty(entity.getEntity()) && 
					entity.getEntity() instanceof Page){
				Page pageList = (Page)entity.getEntity();
				mapData.put("total",pageList.getCount());
				mapData.put("rows",pageList.getPageObjects());
			}
		}
		
		return mapData;
	}
	

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@RequestMapping("/role!list.action")
	@ResponseBody
	public Object listRoles(HttpServletRequest request){
		
		ResultEntity entity = getRoles(request,false);		
		return entity;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@RequestMapping("/role!data.action")
	@ResponseBody
	public Object dataRoles(HttpServletRequest request,String page,String rows){
		Map<String,Object> mapData = new HashMap<String,Object>();
		ResultEntity entity = getRoles(request,true);
		
		if("true".equals(entity.getResult())){
			if(!Validator.isEmpty(entity.getEntity()) && 
					entity.getEntity() instanceof Page){
				Page pageList = (Page)entity.getEntity();
				mapData.put("total",pageList.getCount());
				mapData.put("rows",pageList.getPageObjects());
			}
		}
		
		return mapData;
	}
	
	
	@SuppressWarnings("rawtypes")
	@RequestMapping("/lock!list.action")
	@ResponseBody
	public Object listLocks(HttpServletRequest request){
		
		ResultEntity entity = getInfos(request,false,"lockList");		
		return entity;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@RequestMapping("/lock!data.action")
	@ResponseBody
	public Object dataLocks(HttpServletRequest request,String page,String rows){
		Map<String,Object> mapData = new HashMap<String,Object>();
		ResultEntity entity = getInfos(request,true,"lockList");
		
		if("true".equals(entity.getResult())){
			if(!Validator.isEmpty(entity.getEntity()) && 
					entity.getEntity() instanceof Page){
				Page pageList = (Page)entity.getEntity();
				mapData.put("total",pageList.getCount());
				mapData.put("rows",pageList.getPageObjects());
			}
		}
		
		return mapData;
	}
	
	/**
	 * Builds and sends the "userList" call; isPage chooses between the list and paged-data forms
	 * of the same query.
	 */
	@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
	private ResultEntity getUsers(HttpServletRequest request,boolean isPage){
		Map map = getMethodParams(request);
		
		ParamsVo vo = new ParamsVo();
		vo.setMethodKey("userList");
		
		//先取机构
            LoginUser loginUser = PBOSSOTools.getLoginUser(request);
            //机构权限验证
	    	
	    	if("1".equals(SystemTools.getInstance().
	    			getValue("org_act_switch")) && 
	    			"0".equals(loginUser.getSysFlag())){
				// Put into the map after the request parameters are copied, so it overwrites any
				// orgId the client sent; applies only when org_act_switch is "1" and the login
				// user's sysFlag is "0".
				map.put("orgId", loginUser.getOrgId());		
			}				
	
		vo.setParams(map);
		// sysPass is also put in the map by getMethodParams; setting it here again leaves the
		// value the same.
		vo.setParams("sysPass",ConfigUtil.getInstance().interfacePass());
		
		// Paging defaults to page 1 with 10 rows when the page or rows parameter is empty.
		if(isPage){
			vo.setParams("pageIndex", 
					Validator.getDefaultStr(request.getParameter("page"),"1"));
			vo.setParams("pageSize", 
					Validator.getDefaultStr(request.getParameter("rows"),"10"));
		}
		
		// The service result is passed back unchanged; callers decide whether to unwrap a Page
		// from it.
		ResultEntity entity = uctService.doService(vo);
		return entity;
	}
	
	/**
	 * Same steps as getUsers with the "orgList" key, including the organisation restriction.
	 */
	@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
	private ResultEntity getOrgs(HttpServletRequest request,boolean isPage){
		Map map = getMethodParams(request);
		
		ParamsVo vo = new ParamsVo();
		vo.setMethodKey("orgList");
		
		//先取机构
            LoginUser loginUser = PBOSSOTools.getLoginUser(request);
            //机构权限验证
	    	
	    	if("1".equals(SystemTools.getInstance().
	    			getValue("org_act_switch")) && 
	    			"0".equals(loginUser.getSysFlag())){
				map.put("orgId", loginUser.getOrgId());		
			}				
	
		vo.setParams(map);
		vo.setParams("sysPass",ConfigUtil.getInstance().interfacePass());
		
		if(isPage){
			vo.setParams("pageIndex", 
					Validator.getDefaultStr(request.getParameter("page"),"1"));
			vo.setParams("pageSize", 
					Validator.getDefaultStr(request.getParameter("rows"),"10"));
		}
		
		ResultEntity entity = uctService.doService(vo);
		return entity;
	}
	
	/**
	 * Same steps as getUsers with the "roleList" key.
	 */
	@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
	private ResultEntity getRoles(HttpServletRequest request,boolean isPage){
		Map map = getMethodParams(request);
		
		ParamsVo vo = new ParamsVo();
		vo.setMethodKey("roleList");
		
		//先取机构
            LoginUser loginUser = PBOSSOTools.getLoginUser(request);
            //机构权限验证
	    	
	    	if("1".equals(SystemTools.getInstance().
	    			getValue("org_act_switch")) && 
	    			"0".equals(loginUser.getSysFlag())){
				map.put("orgId", loginUser.getOrgId());		
			}				
	
		vo.setParams(map);
		vo.setParams("sysPass",ConfigUtil.getInstance().interfacePass());
		
		if(isPage){
			vo.setParams("pageIndex", 
					Validator.getDefaultStr(request.getParameter("page"),"1"));
			vo.setParams("pageSize", 
					Validator.getDefaultStr(request.getParameter("rows"),"10"));
		}
		
		ResultEntity entity = uctService.doService(vo);
		return entity;
	}
	
	/**
	 * Generic form of the list helpers: the caller supplies the method key, and no login-user or
	 * organisation check is made.
	 */
	@SuppressWarnings({ "unused", "rawtypes" })
	private ResultEntity getInfos(HttpServletRequest request,boolean isPage,String methodKey){
		Map map = getMethodParams(request);
		
		ParamsVo vo = new ParamsVo();
		vo.setMethodKey(methodKey);

		vo.setParams(map);
		vo.setParams("sysPass",ConfigUtil.getInstance().interfacePass());
		
		if(isPage){
			vo.setParams("pageIndex", 
					Validator.getDefaultStr(request.getParameter("page"),"1"));
			vo.setParams("pageSize", 
					Validator.getDefaultStr(request.getParameter("rows"),"10"));
		}
		
		ResultEntity entity = uctService.doService(vo);
		return entity;
	}
	
    /**
     * Single-object lookup: no paging values and no organisation filter, only the request
     * parameters, the method key and sysPass.
     */
    @SuppressWarnings("rawtypes")
    private ResultEntity getObjInfo(HttpServletRequest request,String methodKey){
    	Map map = getMethodParams(request);
    	
    	ParamsVo vo = new ParamsVo();
		vo.setMethodKey(methodKey);
		vo.setParams(map);
		vo.setParams("sysPass",ConfigUtil.getInstance().interfacePass());
		
		ResultEntity entity = uctService.doService(vo);
		return entity;
    }
	
    /**
     * Turns the servlet parameter map into a plain single-value map, keeping only the first value
     * of each parameter.
     */
    public Map<String, Object> getMethodParams(HttpServletRequest request){
        Map<String, Object> bodyMap = new HashMap<String, Object>();

        // The entry set is used as a raw type because getParameterMap carries no generic type
        // under older servlet versions.
        Set entrySet = request.getParameterMap().entrySet();
        for (Iterator itr = entrySet.iterator(); itr.hasNext();) {
            Map.Entry me = (Map.Entry) itr.next();
            Object key = me.getKey();
            Object rawValue = me.getValue();
            // Wraps a non-array value as a one-element array so the code below always works on
            // String[].
            String[] value = new String[1];
            if (rawValue instanceof String[]) {
                value = (String[]) rawValue;
            } else {
                value[0] = rawValue.toString();
            }
            // An empty value array adds nothing, so that parameter is left out of both the map and
            // the request attributes.
            if (value.length > 0) {
                bodyMap.put(key.toString(), value[0]);
                // Also stores each value as a request attribute under the same name, where later
                // request processing can read it.
                request.setAttribute(key.toString(), value[0]);
            }
        }
        
        // Added last, so it replaces any sysPass parameter the client sent.
        String sysPass = ConfigUtil.getInstance().interfacePass();
        bodyMap.put("sysPass", sysPass);

        return bodyMap;
    }
}
