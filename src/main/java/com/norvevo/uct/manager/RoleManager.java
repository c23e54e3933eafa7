package com.norvevo.uct.manager;

import com.norvevo.uct.common.entity.Role;

/**
 * 角色表接口
 */
public interface RoleManager extends UnityBaseManager<Role> {

}
