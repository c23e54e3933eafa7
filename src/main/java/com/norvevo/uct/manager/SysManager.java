package com.norvevo.uct.manager;

import com.norvevo.uct.common.entity.Sys;

/**
 * 应用表接口
 */
public interface SysManager extends UnityBaseManager<Sys> {

}
