package com.norvevo.uct.manager;

import com.norvevo.uct.common.entity.ActGive;

/**
 * 功能权限关系接口
 */
public interface ActGiveManager extends UnityBaseManager<ActGive>{
    
}
