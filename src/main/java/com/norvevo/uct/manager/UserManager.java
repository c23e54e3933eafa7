package com.norvevo.uct.manager;

import com.norvevo.uct.common.entity.User;

/**
 * 用户表接口
 */
public interface UserManager extends UnityBaseManager<User> {

}
