/*
 * Extends BaseManager with one paged query driven by a ParamsVo of the entity type.
 */
package com.norvevo.uct.manager;

import com.norvevo.api.manager.BaseManager;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.database.model.Page;

/**
 * 公共方法
 */
public interface UnityBaseManager<E> extends BaseManager<E> {
	public Page getPageInfo(ParamsVo<E> vo );
}
