package com.norvevo.uct.manager;

import com.norvevo.uct.common.entity.Act;

/**
 * 功能表接口
 */
public interface ActManager extends UnityBaseManager<Act> {

}
