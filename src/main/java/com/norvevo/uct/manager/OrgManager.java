package com.norvevo.uct.manager;

import com.norvevo.uct.common.entity.Org;

/**
 * 单位表接口
 */
public interface OrgManager extends UnityBaseManager<Org> {

}
