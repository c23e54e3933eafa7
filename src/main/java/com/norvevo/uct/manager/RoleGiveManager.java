package com.norvevo.uct.manager;

import com.norvevo.uct.common.entity.RoleGive;

/**
 * 用户角色关系接口
 */
public interface RoleGiveManager extends UnityBaseManager<RoleGive> {

}
