/*
 * Routes a user-permission request, chosen by its "method" parameter, to one private handler and
 * wraps the outcome in a ResultEntity whose result is always "true". Read handlers return paged
 * role or act lists, or one level of an org, dept or act tree whose nodes carry a "state" and a
 * "hasGive" flag. Write handlers add or remove role grants, data-right records and act grants. The
 * system value org_act_switch decides whether the tree and role queries are narrowed by the
 * caller's org or dept. Every manager is injected through the setters and must be set before
 * execute runs a method that uses it.
 */
package com.norvevo.uct.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.manager.ProxyManager;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.database.model.Page;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;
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

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserActsActionPluginImpl implements PluginConnector {
	
	//定义服务
	private UserManager userManager;
	/**
	 * Used only by the authorizeAct branch that does not go through the interface service, always
	 * with key "actGiveExecute".
	 */
	private ProxyManager uctProxyManager;
	private ActManager actManager;
	private ActGiveManager actGiveManager;
	private RoleGiveManager roleGiveManager;
	private RoleManager roleManager;
	private OrgManager orgManager;
	private DeptManager deptManager;
	private DataRightManager dataRightManager;
	private Logger logger=LoggerFactory.getLogger(this.getClass());
	/**
	 * 注意list要转换成JSONArray格式，否则无法转换成字符串 前端无法解析
	 * 1.userRoleData:用户的已关联角色
	 * 2.roleToUser:角色关联或取消用户
	 * 3.userRightRoleData:角色列表
	 * 4.userRightOrgData:机构列表
	 * 5.userDataGive:授权数据权限
	 * 6.userRightAct:按部门、机构查询菜单权限
	 * 7.userRightAll:已拥有全部功能权限
	 * 8.userRightDeptData:部门列表
	 * 9.authorizeAct:机构关联或取消菜单； 
	 */
	@Override
	public Object execute(ParamsVo param) throws Exception {
		ResultEntity entity=new ResultEntity();
		// The result flag is set before dispatch and never changed, so a handler reports failure
		// only by throwing. An unrecognised method returns this entity with no payload and the
		// success message.
		entity.setResult("true");
		// Method names are matched case-insensitively, so "USERROLEDATA" selects the same handler
		// as "userRoleData".
		String method=String.valueOf(param.getParams("method"));
		if("userRoleData".equalsIgnoreCase(method)){
			// The handler sets the entity's payload itself and leaves it empty when userId is
			// null.
			userRoleData(param, entity);
		}else if("roleToUser".equalsIgnoreCase(method)){
			String roleId=String.valueOf(param.getParams("roleId"));
			String userId=String.valueOf(param.getParams("userId"));
			String flag=String.valueOf(param.getParams("flag"));
			roleToUser(param, roleId, userId, flag);
			entity.setEntity("true");
		}else if("userRightRoleData".equalsIgnoreCase(method)){
			Map<String,Object> map=userRightRoleData(param);
			entity.setEntity(map);
		}else if("userRightOrgData".equalsIgnoreCase(method)){
			JSONArray jary=userRightOrgData(param);
			entity.setEntity(jary);
		}else if("userDataGive".equalsIgnoreCase(method)){//数据权限授权
			userDataGive(param);
			entity.setEntity("true");
		}else if("userRightAct".equalsIgnoreCase(method)){
			JSONArray jary=userRightAct(param);
			entity.setEntity(jary);
		}else if("userRightAll".equalsIgnoreCase(method)){
			Map<String,Object> map=userRightAll(param);
			entity.setEntity(map);
		}else if("userRightDeptData".equalsIgnoreCase(method)){
			JSONArray jary=userRightDeptData(param);
			entity.setEntity(jary);
		}else if("authorizeAct".equalsIgnoreCase(method)){
			String iusActData=String.valueOf(param.getParams("ifIus"));
			// Only whether ifIus is present matters here, not its value; a present value sends the
			// grant through the RPC interface instead of the local proxy.
			if(!Validator.isNull(iusActData)){//由授权接口通过
				ResultEntity result = this.setIusActInfo(param);
				// The payload is set only when the remote result is "T"; on any other result the
				// entity still reports "true" but carries no payload.
				if("T".equals(result.getResult())){
					entity.setEntity("true");
				}
			}else{
				String objId=String.valueOf(param.getParams("objId"));
				String id=String.valueOf(param.getParams("id"));
				String actGiveType=String.valueOf(param.getParams("actGiveType"));
				String flag=String.valueOf(param.getParams("flag"));
				// A fresh ParamsVo passes on only these keys plus createUser, so no other request
				// parameter reaches the proxy; the request's "id" becomes "actId".
				ParamsVo vo=new ParamsVo();
				vo.setParams("flag", flag);
				vo.setParams("actId", id);
				vo.setParams("objId", objId);
				vo.setParams("actGiveType", actGiveType);
				vo.setKey("actGiveExecute");
				if(param.getParams().containsKey("createUser")){
					vo.setParams("createUser", param.getParams("createUser"));
				}
				uctProxyManager.doInvoke(vo);
				entity.setEntity("true");
			}
		}
		entity.setMessage("操作成功");
		return entity;
	}
	
	/**
	 * Copies every request parameter, then adds modelTypes, resultType, sqlKeyId and the interface
	 * password, and calls dymicSql on iusService. For flag "add" and objType "org", modelTypes is
	 * "i_org"; any other flag, in any case, gives "d_org".
	 */
	private ResultEntity setIusActInfo(ParamsVo param) {
		String objType = String.valueOf(param.getParams("objType"));
		String flag=String.valueOf(param.getParams("flag"));
		Map<String,Object> params = new HashMap<String,Object>();
		params.putAll(param.getParams());
		if("add".equalsIgnoreCase(flag)){
			params.put("modelTypes", "i_"+objType);
		}else{
			params.put("modelTypes", "d_"+objType);
		}
		params.put("resultType", "processSql");
		params.put("sqlKeyId", "objInfo");
		params.put("sysPass", ConfigUtil.getInstance().interfacePass());
		return LoadRpcService.service().doService("iusService", "dymicSql", "xml", params, null);
	}

	/**
	 * Returns the child depts of the "id" parent, which defaults to "0", each marked with whether
	 * it appears in the second, grant lookup.
	 */
	private JSONArray userRightDeptData(ParamsVo param) {
		String parentId=String.valueOf(param.getParams("id"));
		String userId=String.valueOf(param.getParams("userId"));
		String sysFlag=String.valueOf(param.getParams("sysFlag"));
		if(Validator.isNull(parentId)){
			parentId="0";
		}
		ParamsVo<Dept> vo=new ParamsVo<Dept>();
		vo.setParams("fatherId", parentId);
		vo.setParams("userId", userId);
		vo.setParams("dataName", "dept");
		vo.setKey("ByFatherId");
		List<Dept> list=(List<Dept>) deptManager.execute(vo);
		// The same vo is reused after the first result has been read. Clearing fatherId repeats
		// the query with the same userId and dataName, and that result feeds hasDept.
		vo.setParams("fatherId", null);
		List<Dept> giveList=(List<Dept>) deptManager.execute(vo);
		Dept  ovo=null;
		JSONArray jary=new JSONArray();
		// An empty child list returns an empty array before nowDeptIds is read.
		if(Validator.isEmpty(list)){
			return jary;
		}
		String nowDeptIds=String.valueOf(param.getParams("nowDeptIds"));
		for(int i=0;i<list.size();i++){
			ovo=list.get(i);
			// sysFlag "1" or "2" shows every child. Otherwise a dept is shown only if its id
			// occurs anywhere in the nowDeptIds text; for example, "d1,d2" admits "d2".
			if("1".equals(sysFlag)||"2".equals(sysFlag)||nowDeptIds.contains(ovo.getDeptId())){
				JSONObject jvo=JSONObject.fromObject(ovo);
				// A node with children is "closed" and a leaf is "opened"; a null subCount counts
				// as no children.
				if(ovo.getSubCount()!=null&&ovo.getSubCount().intValue()>0){
					jvo.put("state", "closed");
				}else{
					jvo.put("state", "opened");
				}
				String hasGive=hasDept(giveList, ovo.getDeptId())==true?"T":"F";
				jvo.put("hasGive", hasGive);
				jary.add(jvo);
			}
		}
		return jary;
	}

	/**
	 * Builds a DataRight from userId, objId as dataKey and giveType as dataName. An exact "add"
	 * flag saves it; any other flag deletes by the same object, which still carries createTime and
	 * any createUser.
	 */
	private void userDataGive(ParamsVo param) {
		ParamsVo<DataRight> vo=new ParamsVo<DataRight>();
		String objId=String.valueOf(param.getParams("objId"));
		String userId=String.valueOf(param.getParams("userId"));
		String giveType=String.valueOf(param.getParams("giveType"));
		String flag=String.valueOf(param.getParams("flag"));
		DataRight dataRight=new DataRight();
		dataRight.setUserId(userId);
		dataRight.setDataKey(objId);
		dataRight.setDataName(giveType);
		if(param.getParams().containsKey("createUser")){
			dataRight.setCreateUser(String.valueOf(param.getParams("createUser")));
		}
		dataRight.setCreateTime(System.currentTimeMillis());
		vo.setObj(dataRight);
		if("add".equals(flag)){
			dataRightManager.saveInfo(vo);
		}else{
			dataRightManager.deleteInfo(vo);
		}
	}

	/**
	 * Returns the child orgs of the "id" parent, which defaults to "0", each marked with whether
	 * the user is already linked to it.
	 */
	private JSONArray userRightOrgData(ParamsVo param) {
		String parentId=String.valueOf(param.getParams("id"));
		String userId=String.valueOf(param.getParams("userId"));
		String sysFlag=String.valueOf(param.getParams("sysFlag"));
		Org org = new Org();
		if(Validator.isNull(parentId)){
			parentId="0";
		}
		org.setFatherId(parentId);
		ParamsVo<Org> vo=new ParamsVo<Org>();
		vo.setObj(org);
		String userOrgId=String.valueOf(param.getParams("userOrgId"));
		// userOrgId is appended with no separator. With nowOrgIds "o1,o2," and userOrgId "o3", the
		// text becomes "o1,o2,o3".
		String nowOrgIds=String.valueOf(param.getParams("nowOrgIds"))+userOrgId;//此处加上当前登录用户所属机构，需要机构打开开关
		if(("1".equals(SystemTools.getInstance().getValue("org_act_switch")))&&Validator.isNotNull(nowOrgIds)){
			// Each id is escaped by escapeSqlLiterals before StrUtil.strArrayToStr joins them with
			// "," and the "'" argument. This filter applies only when the switch is "1".
			vo.setParams("orgIds", StrUtil.strArrayToStr(escapeSqlLiterals(nowOrgIds.split(",")), ",", "'"));
			vo.setParams("sysUser", sysFlag);
			vo.setParams("userOrgId", userOrgId);
		}
		List<Org> list=orgManager.getList(vo);
		Org ovo=null;
		// A new vo keeps the org filter out of the orgsByUserId query, which takes userId as its
		// infoId.
		vo=new ParamsVo<Org>();
		vo.setInfoId(userId);
		vo.setKey("orgsByUserId");
		List<Org> giveList=(List<Org>) orgManager.execute(vo);
		JSONArray jary=new JSONArray();		
		if(Validator.isEmpty(list)){
			return jary;
		}
		for(int i=0;i<list.size();i++){
			ovo=list.get(i);
			// Only sysFlag "1" bypasses the id check here, while the dept tree also accepts "2".
			if("1".equals(sysFlag)||nowOrgIds.contains(ovo.getOrgId())){
				JSONObject jvo=JSONObject.fromObject(ovo);
				if(ovo.getSubCount()!=null&&ovo.getSubCount().intValue()>0){
					jvo.put("state", "closed");
				}else{
					jvo.put("state", "opened");
				}
				String hasGive=hasOrg(giveList, ovo.getOrgId())==true?"T":"F";
				jvo.put("hasGive", hasGive);
				jary.add(jvo);
			}
		}
		return jary;
	}

	/**
	 * 用户拥有的功能权限
	 * @param param
	 * @return
	 */
	private Map<String, Object> userRightRoleData(ParamsVo param) {
		// Pages the acts the user holds through roles (key userActByRoleId). Rows default to 20
		// and page to 1. A null userId returns an empty map with no total or rows.
		Map<String,Object> map=new HashMap<String,Object>();
		String userId=String.valueOf(param.getParams("userId"));
		if(Validator.isNotNull(userId)){
			ParamsVo vo=new ParamsVo();
			vo.setKey("userActByRoleId");
			vo.setParams("pageSize",Validator.getDefaultStr(String.valueOf(param.getParams("rows")), "20"));
			vo.setParams("pageIndex",Validator.getDefaultStr(String.valueOf(param.getParams("page")),"1"));
			vo.setParams("userId",userId);
			Page roleActPage =(Page)actManager.execute(vo);
			map.put("total", roleActPage.getCount());
			map.put("rows", roleActPage.getPageObjects());
		}
		return map;
	}
	/**
	 * 查看已拥有全部功能权限
	 * @param param
	 * @return
	 */
	private Map<String, Object> userRightAll(ParamsVo param) {
		// Same paging and empty-map rule as userRightRoleData, but with key userActAll, so the
		// list covers all the user's acts.
		Map<String,Object> map=new HashMap<String,Object>();
		String userId=String.valueOf(param.getParams("userId"));
		if(Validator.isNotNull(userId)){
			ParamsVo vo=new ParamsVo();
			vo.setKey("userActAll");
			vo.setParams("pageSize",Validator.getDefaultStr(String.valueOf(param.getParams("rows")), "20"));
			vo.setParams("pageIndex",Validator.getDefaultStr(String.valueOf(param.getParams("page")),"1"));
			vo.setParams("userId",userId);
			Page roleActPage =(Page)actManager.execute(vo);
			map.put("total", roleActPage.getCount());
			map.put("rows", roleActPage.getPageObjects());
		}
		return map;
	}
	/**
	 * 关联、取消角色与用户之间的关系
	 * @param param
	 * @param roleId
	 * @param userId
	 * @param flag
	 */
	private void roleToUser(ParamsVo param, String roleId, String userId, String flag) {
		ParamsVo<RoleGive> vo=new ParamsVo<RoleGive>();
		RoleGive roleGive=new RoleGive();
		roleGive.setRoleId(roleId);
		roleGive.setUserId(userId);
		if("add".equals(flag)){
			vo.setObj(roleGive);
			// Counts existing grants for this role and user pair, so a repeated "add" saves
			// nothing new.
			long count=roleGiveManager.countInfo(vo);
			logger.info("roleToUser=>roleId={}; userId={}; count={}",roleId,userId,count);
			if(count<1){
				ParamsVo pvo=new ParamsVo();
				String roleEname=String.valueOf(param.getParams("roleEname"));
				// A roleEname sent in the request is used as given; otherwise it is loaded from
				// the role found by roleId.
				if(Validator.isNull(roleEname)){
					pvo.setInfoId(roleId);
					Role role=(Role)roleManager.getInfoById(pvo);
					roleGive.setRoleEname(role.getRoleEname());
				}else{
					roleGive.setRoleEname(roleEname);
				}
				// pvo is reused, so the role lookup must run before infoId is switched to userId.
				pvo.setInfoId(userId);
				User user=(User)userManager.getInfoById(pvo);
				// If no user is found, the grant is saved without a userEname.
				if(!Validator.isEmpty(user)){
					roleGive.setUserEname(user.getUserEname());
				}
				if(param.getParams().containsKey("createUser")){
					roleGive.setCreateUser(String.valueOf(param.getParams("createUser")));
				}
				roleGive.setCreateTime(System.currentTimeMillis());
				roleGiveManager.saveInfo(vo);
			}
		}else{
			// Any flag other than an exact "add" removes the grant matching this role and user id.
			vo.setObj(roleGive);
			roleGiveManager.deleteInfo(vo);
		}
	}
	/**
	 * 已关联的角色
	 * @param param
	 * @param entity
	 */
	private void userRoleData(ParamsVo param, ResultEntity entity) {
		// Pages the roles linked to the user (key userToRole) and stores total and rows in the
		// entity. Rows default to 20 and page to 1.
		Map<String,Object> map=new HashMap<String,Object>();
		String userId=String.valueOf(param.getParams("userId"));
		if(Validator.isNotNull(userId)){
			ParamsVo vo=new ParamsVo();
			vo.setKey("userToRole");
			vo.setParams("pageSize",Validator.getDefaultStr(String.valueOf(param.getParams("rows")), "20"));
			vo.setParams("pageIndex",Validator.getDefaultStr(String.valueOf(param.getParams("page")),"1"));
			vo.setParams("userId",userId);
			String sysFlag=String.valueOf(param.getParams("sysFlag"));
			if("1".equals(SystemTools.getInstance().getValue("org_act_switch"))){
				String userOrgId=String.valueOf(param.getParams("userOrgId"));
				if(Validator.isNotNull(userOrgId)){
					vo.setParams("userOrgId", userOrgId);
					vo.setParams("sysUser", param.getParams("sysFlag"));
				}
				ParamsVo<User> uvo=new ParamsVo<User>();
				uvo.setInfoId(userId);
				User user=(User)userManager.getInfoById(uvo);
				// When the switch is on, the stored user's orgId replaces the request value if
				// they differ. A request for "o1" on a user in "o2" queries "o2". sysUser is set
				// only when the request carried a userOrgId.
				if(user!=null&&Validator.isNotNull(user.getOrgId())){
					if(!user.getOrgId().equals(userOrgId)){
						vo.setParams("userOrgId", user.getOrgId());
					}
				}
			}
			Page rolePage=(Page)roleGiveManager.execute(vo);
			map.put("total", rolePage.getCount());
			map.put("rows", rolePage.getPageObjects());
			entity.setEntity(map);
		}
	}
	
	/**
	 * Returns the child acts of the "id" parent, which defaults to "0". When the switch is "1",
	 * the list is narrowed by the caller's dept and org, and sysUser defaults to "0". Grants are
	 * looked up by passing the user id as roleId with giveType "user".
	 */
	private JSONArray userRightAct(ParamsVo param) {
		String actId=Validator.getDefaultStr(String.valueOf(param.getParams("id")), "0");
		Act actVo=new Act();
		actVo.setFatherId(actId);
		ParamsVo<Act> vo=new ParamsVo<Act>();
		vo.setObj(actVo);
		String nowDeptId=String.valueOf(param.getParams("nowDeptId"));
		String nowOrgId=String.valueOf(param.getParams("userOrgId"));
		if((Validator.isNotNull(nowDeptId)||Validator.isNotNull(nowOrgId))&&("1".equals(SystemTools.getInstance().getValue("org_act_switch")))){
			if(Validator.isNotNull(nowDeptId)){
				vo.setParams("userDeptId", nowDeptId);
			}
			if(Validator.isNotNull(nowOrgId)){
				vo.setParams("userOrgId", nowOrgId);
			}
			
		}
		vo.setParams("sysUser", StrUtil.doNull(String.valueOf(param.getParams("sysFlag")),"0"));
		List<Act> actList=actManager.getList(vo);
		Act avo=null;
		String userId=String.valueOf(param.getParams("userId"));
		ParamsVo<ActGive> agVo=new ParamsVo<ActGive>();
		agVo.setParams("roleId", userId);
		agVo.setParams("giveType", "user");
		agVo.setKey("GiveListByOrgId");
		List<ActGive> giveList=(List<ActGive>) actGiveManager.execute(agVo);
		JSONArray jary=new JSONArray();
		for(int i=0;i<actList.size();i++){
			avo=actList.get(i);
			JSONObject jvo=JSONObject.fromObject(avo);
			if(avo.getSubCount()!=null&&avo.getSubCount().intValue()>0){
				jvo.put("state", "closed");
			}else{
				jvo.put("state", "opened");
			}
			// Marks an act as granted when its actId appears among the user's ActGive rows.
			String hasGive=hasGive(giveList, avo.getActId())==true?"T":"F";
			jvo.put("hasGive", hasGive);
			jary.add(jvo);
		}
		return jary;
	}
	
	/**
	 * Returns a new array and leaves the input untouched. Backslashes are doubled, then single
	 * quotes, so "o'1" becomes "o''1" and "a\b" becomes "a\\b".
	 */
	private String[] escapeSqlLiterals(String[] values){
		String[] result=new String[values.length];
		for(int i=0;i<values.length;i++){
			result[i]=values[i].replace("\\", "\\\\").replace("'", "''");
		}
		return result;
	}
	
	/**
	 * Linear scan by deptId. Unlike hasOrg and hasGive, it has no empty check, so giveList must be
	 * non-null.
	 */
	private boolean hasDept(List<Dept> giveList,String deptId){
		Dept vo=null;
		for(int j=0;j<giveList.size();j++){
			vo=giveList.get(j);
			if(deptId.equals(vo.getDeptId())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A null or empty list returns false; otherwise the first org with a matching orgId returns
	 * true.
	 */
	private boolean hasOrg(List<Org> giveList,String orgId){
		if(Validator.isEmpty(giveList)){
			return false;
		}
		Org vo=null;
		for(int j=0;j<giveList.size();j++){
			vo=giveList.get(j);
			if(orgId.equals(vo.getOrgId())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A null or empty list returns false; otherwise the first grant with a matching actId returns
	 * true.
	 */
	private boolean hasGive(List<ActGive> giveList,String actId){
		if(Validator.isEmpty(giveList)){
			return false;
		}
		ActGive give=null;
		for(int j=0;j<giveList.size();j++){
			give=giveList.get(j);
			if(actId.equals(give.getActId())){
				return true;
			}
		}
		return false;
	}

	public void setUserManager(UserManager userManager) {
		this.userManager = userManager;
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

	public void setRoleGiveManager(RoleGiveManager roleGiveManager) {
		this.roleGiveManager = roleGiveManager;
	}

	public void setRoleManager(RoleManager roleManager) {
		this.roleManager = roleManager;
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

}
