/*
 * Builds a LoginUser session object for the user named by the "userEname" parameter, or returns
 * null when that user is missing, deleted or not active. execute loads the user through
 * UserManager, then its org and dept by id and its data rights by user id, and hands all of them
 * to getLoginUser. getLoginUser copies org and dept fields, fills the function map and JSON
 * through getActMaps, and joins data-right keys into id strings. getActMaps reads the per-user
 * function cache first and falls back to ActManager, writing that result back into the cache. The
 * five manager fields are filled by setters, which must run before execute.
 */
package com.norvevo.uct.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.database.constant.Validator;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.entity.Act;
import com.norvevo.uct.common.entity.DataRight;
import com.norvevo.uct.common.entity.Dept;
import com.norvevo.uct.common.entity.Org;
import com.norvevo.uct.common.entity.User;
import com.norvevo.uct.common.vo.ActVo;
import com.norvevo.uct.manager.ActManager;
import com.norvevo.uct.manager.DataRightManager;
import com.norvevo.uct.manager.DeptManager;
import com.norvevo.uct.manager.OrgManager;
import com.norvevo.uct.manager.UserManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserIntegratePlugin implements PluginConnector {

		private UserManager userManager ;
		private OrgManager orgManager;
		private DeptManager deptManager;
		private DataRightManager dataRightManager;
		private ActManager actManager;
	    private Logger log = LoggerFactory.getLogger(UserIntegratePlugin.class);		

	
	@Override
	public Object execute(ParamsVo vo) throws Exception {
		// String.valueOf turns a null parameter into the text "null", so the check below sees that
		// text rather than a null reference.
		String userEname = String.valueOf(vo.getParams("userEname"));
		if(Validator.isNotNull(userEname)){
			  User user = getUserByEname(userEname);
		      // A missing user, a delStatus of "T" or a userStatus of -1 all end the lookup with
		      // null.
		      if(null == user ||  "T".equals(user.getDelStatus()) || -1 == user.getUserStatus()){
		        	return null;
		      }
		    
		      // Status 0 is also turned away, so only users whose status is neither 0 nor -1 get a
		      // LoginUser.
		      if(0 == user.getUserStatus()){
		     		return null;
		     	}
		     	
		   		// The org and dept helpers return null for an empty id, and getLoginUser skips the
		   		// matching fields in that case.
		   		Org org = getOrgByOrgId(user.getOrgId());
		    	Dept dept = getDeptByDeptId(user.getDeptId());
		    	List<DataRight> dataList = getDataRights(user.getUserId());
		    	return getLoginUser(user,org,dataList,dept);
			}
		return null;
	}
 
	//获取用户
   private User getUserByEname(String userEname){
	   	ParamsVo vo = new ParamsVo();
	   	vo.setKey("byUserEname");
	   	vo.setParams("userEname", userEname);
	   	return (User)userManager.execute(vo);
    }  
    
    //获取机构
   private Org getOrgByOrgId(String orgId){
	   if(Validator.isNull(orgId)){
		   return null;
	   }
    	ParamsVo vo = new ParamsVo();
    	vo.setInfoId(orgId);
		return  (Org)orgManager.getInfoById(vo);
    }    
    
    //获取部门
   private Dept getDeptByDeptId(String deptId){
    	if(Validator.isNull(deptId)){
    		return null;
    	} 
   		ParamsVo vo = new ParamsVo();
   		vo.setInfoId(deptId);
    	return (Dept)deptManager.getInfoById(vo);
    }     
    
    //get dataright
    private List<DataRight> getDataRights(String userId){
    	ParamsVo vo = new ParamsVo();
		// Data rights are found by example: a DataRight holding only the userId is passed as the
		// filter object.
		DataRight dr = new DataRight();
		dr.setUserId(userId);
		vo.setObj(dr);
    	return dataRightManager.getList(vo);
    }
    
    //查询功能
    private List<ActVo> getActs(String userId){
    	ParamsVo vo = new ParamsVo();
		vo.setParams("userId", userId);
		vo.setKey("userActVoAllList");
    	return (List<ActVo>) actManager.execute(vo);
    }
    
   //获取系统功能
    private  void getActMaps(String userId,LoginUser vo){
    	JSONArray jary = new JSONArray();
    	Map<String,Act> actMap = new HashMap<String,Act>();
    	// Each cached value has the form "fullEname;actUrl" with the URL optional, e.g.
    	// "crm/home;/crm/index.do" gives fullEname "crm/home" and actUrl "/crm/index.do".
    	Map<String,String> actMaps = ActCacheHelper.getInstance().getActMapByUserId(userId);
    	if(null != actMaps && !actMaps.isEmpty()){
     	   for(String key:actMaps.keySet()){
     		  Act act = new Act();
     		  act.setActId(key);
     		  String[] actStr = actMaps.get(key).split(";");
     		  act.setFullEname(actStr[0]);
     		  if(actStr.length > 1){
     			  act.setActUrl(actStr[1]);
     		  }
     		  // actMap is keyed by full name, so a later entry with the same name replaces an
     		  // earlier one.
     		  actMap.put(act.getFullEname(), act);
     		  JSONObject jvo = new JSONObject();
     		  jvo.put("aid", act.getActId());
     		  jvo.put("fnm", act.getFullEname());
     		  jary.add(jvo);
     		  // An entry whose name has exactly one slash, e.g. "crm/home", becomes useSys; when
     		  // several qualify, the last one visited wins, and HashMap iteration order is not
     		  // fixed.
     		  if(checkString(actStr[0]) == 1){
     			 vo.setUseSys(actStr[0]);
     		  }
     	   }
    	}else{
		   // A null or empty cache means the functions are loaded from ActManager and written to
		   // the cache first, so the next call for this user takes the cached branch.
		   List<ActVo> actList = getActs(userId);
		   if(!Validator.isEmpty(actList)){
			   ActCacheHelper.getInstance().writeUserActCache(userId, actList);
    		   for(int i=0;i<actList.size();i++){
	     			ActVo actvo = actList.get(i);
	     			Act act = new Act();
	     			act.setActId(actvo.getActId());
	     			act.setFullEname(actvo.getFullEname());
	     			if(Validator.isNotNull(actvo.getActUrl())){
	     				act.setActUrl(actvo.getActUrl());
	     			}
	     			actMap.put(actvo.getFullEname(), act);
	     			JSONObject jvo = new JSONObject();
	    	 		jvo.put("aid", act.getActId());
	    	 		jvo.put("fnm", act.getFullEname());
	    	 		jary.add(jvo);
	     			if(checkString(actvo.getFullEname()) == 1){
		     			 vo.setUseSys(actvo.getFullEname());
		     		}
	   		   }
		   }
    	}
    	// Both outputs are set even when no functions were found, giving an empty JSON array "[]"
    	// and an empty map.
    	vo.setActJsonStr(jary.toString());
    	vo.setActMap(actMap);
    }
    
  //get customer info
  	private void getCustomerInfo(LoginUser user){
  		 // The customer lookup runs only when the system setting "customer_system_mark" is "T".
  		 String markCustomer = SystemTools.getInstance().getValue("customer_system_mark");
  		 if("T".equals(markCustomer)){
  			 Map<String,Object> map = new HashMap<String,Object>();
 		     map.put("userId", user.getUserId());
 		     String sysPass = ConfigUtil.getInstance().interfacePass();
 		     map.put("sysPass", sysPass);
 		     ResultEntity entity = LoadRpcService.service().doService("customerService", "customerBriefByuserId", "xml",map,null);
 		     if("true".equals(entity.getResult())){
 		    	 if(Validator.isNotNull(String.valueOf(entity.getEntity()))){
			 		   String customerInfo = String.valueOf(entity.getEntity());
			 		   if(Validator.isNotNull(customerInfo)){
			 			   String[] str = customerInfo.split(",");
			 			   log.info("customerInfo="+customerInfo);
			 			   // The RPC result is read as "id,no,name", e.g. "7,C001,Acme" fills all
			 			   // three fields; fewer than three parts leaves them unset.
			 			   if(str.length > 2){
			 				   user.setCustomerId(str[0]);
			 				   user.setCustomerNo(str[1]);
				 			   user.setCustomerName(str[2]);
			 			   }
			 		   }
		 		    }
 		     }
 		 }
  	}
    
    
  //用户表示
   	private LoginUser getLoginUser(User user,Org org,List<DataRight> dataList,Dept dept){
   		LoginUser vo = new LoginUser();
   		vo.setUser(user);
   		if(org != null){
	    	vo.setOrgId(org.getOrgId());
	    	vo.setDataDomain(org.getOrgDomain());
	    	vo.setOrgEname(org.getOrgEname());
	    	vo.setOrgCname(org.getOrgCname());
	    	user.setOrgEname(org.getOrgEname());
   		}
    	if(dept != null){
    		// The dept id is taken from the user, while the names come from the loaded Dept.
    		vo.setDeptId(user.getDeptId());
    		vo.setDeptEname(dept.getDeptEname());
    		vo.setDeptCname(dept.getDeptCname());
    	}
    	
    	 // 功能
    	getActMaps(user.getUserId(),vo);
    	
    	 //权限
    	 String dataDeptIds="";
    	 String dataOrgIds ="";
    	 // Each key is followed by a comma, so "org" rights with keys 10 and 20 give "10,20,";
    	 // data names other than "dept" or "org" are ignored, and no rights leaves both strings
    	 // empty.
    	 if(!Validator.isEmpty(dataList)){
    		 for(int i=0; i<dataList.size();i++){
    			 DataRight data = dataList.get(i);
    			 if("dept".equals(data.getDataName())){
    				 dataDeptIds = dataDeptIds+data.getDataKey()+","; 
    			 }else if("org".equals(data.getDataName())){
    				 dataOrgIds = dataOrgIds+data.getDataKey()+",";
    			 }
    		 }
    	 }
    	 vo.setDataOrgIds(dataOrgIds);
    	 vo.setDataDeptIds(dataDeptIds);
    	 vo.setVcode("");
    	 // sysFlag mirrors the user's delStatus, with "0" supplied as the default.
    	 vo.setSysFlag(Validator.getDefaultStr(user.getDelStatus(),"0"));
   	     return vo;
    }  
   	
   //得到“/”出现的个数   
    private int checkString(String strs){
    	char[] ch = strs.toCharArray();
    	int count = 0;
    	for (int i = 0; i < ch.length; i++) {
    		if(ch[i] == '/'){
    			count ++;
    		}
		}
    	return count;
    }
    
	/**
	 * The managers are injected here; execute and the helpers use them without null checks.
	 */
	public void setUserManager(UserManager userManager) {
		this.userManager = userManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public void setDeptManager(DeptManager deptManager) {
		this.deptManager = deptManager;
	}

	public void setDataRightManager(DataRightManager dataRightManager) {
		this.dataRightManager = dataRightManager;
	}

	public void setActManager(ActManager actManager) {
		this.actManager = actManager;
	}
    
    
}
