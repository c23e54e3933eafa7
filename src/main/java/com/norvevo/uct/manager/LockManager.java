package com.norvevo.uct.manager;

import com.norvevo.uct.common.entity.Lock;

/**
 * 锁操作表接口
 */
public interface LockManager extends UnityBaseManager<Lock> {

}
