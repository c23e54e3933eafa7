/*
 * Keeps permission data in a cache obtained from SystemTools: user role lists, per-object maps of
 * granted acts, and an index of every act-map key so they can all be dropped together. Cache
 * misses fall back to queries through the "cacheUctDao" bean, and the loaded results are written
 * back. Read-modify-store updates of cached collections run under the instance lock. Bulk loading
 * and bulk removal run on new threads, so their effects appear after the call returns.
 * getActMapByUserId merges role grants and direct grants into one map.
 */
package com.norvevo.uct.service.plugins;

import com.norvevo.database.constant.SpringContextLoader;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.database.constant.Validator;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.uct.common.entity.Act;
import com.norvevo.uct.common.entity.Role;
import com.norvevo.uct.common.entity.RoleGive;
import com.norvevo.uct.common.vo.ActVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 权限缓存管理
 * Keys used: "roleUser_"+userId holds role ids, and "<giveType>_act_"+id maps actId to
 * "fullEname;actUrl". "sysActall_Cache" lists every act-map key written.
 */
public class ActCacheHelper {
	
	/**
	 * Created on the first getInstance call and then shared by every caller.
	 */
	private static ActCacheHelper instance;
	/**
	 * Looked up from the Spring context on first use in getCacheUctDao and reused afterwards.
	 */
	private IDao cacheUctDao;
	private ActCacheHelper(){}
	
	public static ActCacheHelper getInstance(){
		if(null == instance){
			instance = new ActCacheHelper();
		}
		return instance;
	}
	
	/**
	 * 写入用户所拥有的角色
	 * @param userId  用户id
	 * @param roleId  角色id
	 * @param isWrite  标识，true则添加，false则是删除
	 */
	public synchronized void writeRoleUser(String userId,String roleId,boolean isWrite){
		String key = "roleUser_"+userId;
		List<String> list = (List<String>)SystemTools.getInstance().getCache("").getCacheObjectByKey(key);
		if(isWrite){
			//如果用户所拥有的角色为空，则从数据库里面查询
			if(Validator.isEmpty(list)){
				list = getInfoList(1, "userId", userId, RoleGive.class.getName());
				if(null == list){
					list = new ArrayList<String>();
				}
			}
			if(!list.contains(roleId)){
				list.add(roleId);
			}
			SystemTools.getInstance().getCache("").createCacheObject(key, list);
		}else{//删除用户拥有的某个角色
			// Removing from an absent or empty list writes nothing.
			if(!Validator.isEmpty(list)){
				list.remove(roleId);
				SystemTools.getInstance().getCache("").createCacheObject(key, list);
			}
		}
	}
	
	/**
	 * 清除指定用户所拥有的所有角色
	 * @param userId
	 */
	public void delRoleUserByUserId(String userId){
		String key = "roleUser_"+userId;
		SystemTools.getInstance().getCache("").removeCacheObject(key);
	}
	
	/**
	 * 根据用户id获取拥有的所有权限
	 */
	@SuppressWarnings("unchecked")
	public Map<String,String> getActMapByUserId(String userId){
		// Role maps are merged first and the user's own map second, so a direct grant replaces a
		// role entry with the same actId. A user with no roles (null) gets the direct grants alone.
		// Roles none of whose maps are cached give an empty map, which the caller takes as "not
		// cached" and reloads every grant from the database.
		String key = "user_act_"+userId;
		Map<String,String> result = new HashMap<String,String>();
		//获取用户所拥有的角色权限
		Map<String,String> rmps = getActMapRoleByUserId(userId);
		if(rmps != null && rmps.isEmpty()){
			return result;
		} else if(rmps != null) {
			result.putAll(rmps);
		}
		
		//获取用户直接拥有的权限
		Map<String,String> ump = (Map<String,String>)SystemTools.getInstance().getCache("").getCacheObjectByKey(key);
		if(ump == null || ump.isEmpty()){
			return result;
		} else {
			result.putAll(ump);
		}
		return result;
	}
	
	/**
	 * 根据用户id获取角色拥有的权限map
	 */
	@SuppressWarnings("unchecked")
	public synchronized Map<String,String> getActMapRoleByUserId(String userId){
		String key = "roleUser_"+userId;
		List<String> list = (List<String>)SystemTools.getInstance().getCache("").getCacheObjectByKey(key);
		// A missing list is loaded and cached. A user with no role grants gets null, which
		// getActMapByUserId reads as "no roles" rather than "not cached".
		if(Validator.isEmpty(list)){
			list = getInfoList(1, "userId", userId, RoleGive.class.getName());
			if(Validator.isEmpty(list)){
				return null;
			}
			SystemTools.getInstance().getCache("").createCacheObject(key, list);
		}
		
		if(!Validator.isEmpty(list)){
			Map<String,String> result = new HashMap<String,String>();
			for(int i=0;i<list.size();i++){
				// Role maps are merged in list order, so for an actId held by two roles the later
				// role's value wins. Roles without a cached map are skipped.
				String rkey = "role_act_"+list.get(i);
				Map<String,String> rmp = (Map<String,String>)SystemTools.getInstance().getCache("").getCacheObjectByKey(rkey);
				if(rmp != null && !rmp.isEmpty()){
					result.putAll(rmp);
				}
			}
			return result;
		}
		return null;
	}
	
	/**
	 * 更新权限缓存
	 */
	@SuppressWarnings("unchecked")
	public synchronized void  writeCache(String objId,String actGiveType,String actId,String actFullEname,boolean isWrite){
		//判断如果是机构或部门，则不进行缓存
		if("org".equals(actGiveType) || "dept".equals(actGiveType)){
			return;
		}
		String key = actGiveType+"_act_"+objId;
		Map<String,String> actMap = (Map<String,String>)SystemTools.getInstance().getCache("").getCacheObjectByKey(key);
		if(isWrite){
			// An absent or empty map is rebuilt with every grant from the database (query type 2)
			// before the new entry is added. That way the cached map holds all grants, not just
			// this one.
			if(Validator.isEmpty(actMap)){
				actMap = new HashMap<String,String>();
				List<Act> list = getInfoMap(objId, actGiveType, Act.class.getName());
				if(!Validator.isEmpty(list)){
					for(Act act:list){
						actMap.put(act.getActId(), act.getFullEname()+";"+act.getActUrl());
					}
				}
			}
			// The value is stored exactly as given. UserActCache passes "fullEname;actUrl", which
			// matches the rebuilt entries.
			actMap.put(actId, actFullEname);
			SystemTools.getInstance().getCache("").createCacheObject(key, actMap);
			// Only writes register the key in the index, so removals leave it listed.
			actAllCache(objId, actGiveType);
		}else{//删除某个权限
			if(!Validator.isEmpty(actMap)){
				actMap.remove(actId);
				SystemTools.getInstance().getCache("").createCacheObject(key, actMap);
			}
		}
	}
	
	/**
	 * 
	 * 功能：把用户的角色和权限全部存储起来
	 * @param objId
	 * @param actGiveType
	 */
	@SuppressWarnings("unchecked")
	private void actAllCache(String objId,String actGiveType){
		String key = "sysActall_Cache";
		List<String> list = (List<String>)SystemTools.getInstance().getCache("").getCacheObjectByKey(key);
		if(Validator.isEmpty(list)){
			list = new ArrayList<String>();
		}
		String value = actGiveType+"_act_"+objId;
		// The index is stored again only when a new key is added.
		if(!list.contains(value)){
			list.add(value);
			SystemTools.getInstance().getCache("").createCacheObject(key, list);
		}
		
	}
	
	/**
	 * 删除指定用户的权限缓存
	 * @param objId
	 */
	public  void  delCache(String objId,String actGiveType){
		if("user".equals(actGiveType) || "role".equals(actGiveType)){
			// Example key: "user_act_u1". Other give types are ignored.
			String key = actGiveType+"_act_"+objId;
			SystemTools.getInstance().getCache("").removeCacheObject(key);
		}
	}
	
	/**
	 * 删除缓存中存放的权限信息
	 */
	public void delActCacheAll(){
		Thread t = new Thread(){
			public void run(){
				String key = "sysActall_Cache";
				// Each listed act-map key is removed, but the index key itself stays cached. The
				// caller returns before any removal happens.
				List<String> list = (List<String>)SystemTools.getInstance().getCache("").getCacheCloneByKey(key);
				if(!Validator.isEmpty(list)){
					int count = list.size();
					for(int i=0;i<count;i++){
						SystemTools.getInstance().getCache("").removeCacheObject(list.get(i));
					}
				}
			}
		};
		t.start();
		
	}
	
	/**
	 * 把用户的所有权限全部缓存起来
	 * @param userId
	 * @param actList
	 */
	public void writeUserActCache(String userId,List<ActVo> actList){
		// Returns at once. Entries appear only as the new thread writes them.
		Runnable r = new UserActCache(actList,userId);
		Thread t = new Thread(r);
		t.start();
	}
	
	private class UserActCache implements Runnable{
		private List<ActVo> actList;
		private String userId;		
		
		public UserActCache(List<ActVo> actList,String userId) {
			super();
			this.actList = actList;
			this.userId = userId;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			// Role grants first add their roleId to the user's role list. Every grant, whatever
			// its give type, then goes to writeCache keyed by getRoleId().
			int count = actList.size();
			for(int i=0;i<count;i++){
				ActVo act = actList.get(i);
				if("role".equalsIgnoreCase(act.getGiveType())){
					// Locked like writeRoleUser, so the shared list is not changed by two threads at once.
					synchronized(ActCacheHelper.this){
						String key = "roleUser_"+userId;
						List<String> list = (List<String>)SystemTools.getInstance().getCache("").getCacheObjectByKey(key);
						// Unlike writeRoleUser, a miss here starts a fresh list without querying
						// the database.
						if(Validator.isEmpty(list)){
							list = new ArrayList<String>();
							list.add(act.getRoleId());
						}else if(!list.contains(act.getRoleId())){
							list.add(act.getRoleId());
						}
						SystemTools.getInstance().getCache("").createCacheObject(key, list);
					}
				}
				ActCacheHelper.getInstance().writeCache(act.getRoleId(), act.getGiveType(), act.getActId(), act.getFullEname()+";"+act.getActUrl(), true);
			}
		}
		
	}
	
	/**
	 * 功能: 从缓存(查询的是用户角色关系表)读取用户所拥有的角色<br>
	 * @param type 
	 * @param key
	 * @param value
	 * @param spaceName
	 * @return
	 */
	private List<String> getInfoList(int type,String key, String value,String spaceName) {
		// type selects the SQL text from the DAO, and spaceName is the entity class name to query.
		MethodParam param = new MethodParam("CacheByObjId","",this.getCacheUctDao().getSql(type), spaceName);
		param.setParams(key, value);
		return this.getCacheUctDao().select(param);
	}
	
	/**
	 * 功能: 从缓存读取用户或角色所拥有的权限<br>
	 *
	 * @param objId
	 * @param giveType
	 * @param spaceName
	 * @return List
	 */
	private List<Act> getInfoMap(String objId,String giveType,String spaceName) {
		MethodParam param = new MethodParam("CacheByObjId","",this.getCacheUctDao().getSql(2), spaceName);
		// objId is bound as roleId together with giveType for users and roles alike.
		param.setParams("roleId", objId);
		param.setParams("giveType", giveType);
		return this.getCacheUctDao().select(param);
	}
	
	public IDao getCacheUctDao() {
		if(null == cacheUctDao){
			cacheUctDao = (IDao)SpringContextLoader.getBean("cacheUctDao");
		}
		return cacheUctDao;
	}
	
	/**
	 * 根据用户ename获取用户拥有的角色
	 * @param userEname
	 * @return
	 */
	public List<Role> getRolesForUserEname(String userEname){
		// Roles are found through RoleGive rows for userEname by a direct DAO query, without
		// reading the cached role lists.
		MethodParam param = new MethodParam("ByUserEname",""," from Role where 1=1 and roleId in(select roleId from RoleGive where userEname=:userEname)",Role.class.getName());
		param.setParams("userEname", userEname);
		return (List<Role>)this.getCacheUctDao().select(param);
	}
}
