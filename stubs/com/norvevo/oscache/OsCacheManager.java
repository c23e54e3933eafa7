// Stand-in for the vendor framework class, written for this project.
package com.norvevo.oscache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.norvevo.uct.common.LoginUser;

/** 内存缓存：票据对应的登录用户，用户 ID 对应的角色列表 */
public class OsCacheManager {

	private static final OsCacheManager INSTANCE = new OsCacheManager();

	private final Map<String, LoginUser> loginUsers = new ConcurrentHashMap<String, LoginUser>();
	private final Map<String, Object> customerUsers = new ConcurrentHashMap<String, Object>();

	private OsCacheManager() {
	}

	public static OsCacheManager getInstance() {
		return INSTANCE;
	}

	public LoginUser getLoginUser(String key) {
		return key == null ? null : loginUsers.get(key);
	}

	/** 值为 null 时删除 */
	public void putLoginUser(String key, LoginUser loginUser) {
		if (loginUser == null) {
			loginUsers.remove(key);
		} else {
			loginUsers.put(key, loginUser);
		}
	}

	public Object getCustomerUser(String key) {
		return key == null ? null : customerUsers.get(key);
	}

	/** 值为 null 时删除 */
	public void putCustomerUser(String key, Object roles) {
		if (roles == null) {
			customerUsers.remove(key);
		} else {
			customerUsers.put(key, roles);
		}
	}
}
