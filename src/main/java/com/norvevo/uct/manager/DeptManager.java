package com.norvevo.uct.manager;

import com.norvevo.uct.common.entity.Dept;

/**
 * 部门表接口
 */
public interface DeptManager extends UnityBaseManager<Dept>{

}
