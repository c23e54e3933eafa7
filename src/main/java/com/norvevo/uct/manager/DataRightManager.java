package com.norvevo.uct.manager;

import com.norvevo.uct.common.entity.DataRight;

/**
 * 用户数据
 */
public interface DataRightManager extends UnityBaseManager<DataRight>{

}
