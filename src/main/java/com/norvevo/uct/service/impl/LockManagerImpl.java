/*
 * Stores lock records through an injected IDao and answers filtered list, page and count queries
 * over them. Inserts always take a generated lockId and edits require one. Deletes go either by a
 * single id or in bulk by sysId, depending on whether the request carries a key. setMethodParams
 * builds the query SQL from the lock fields, matching names and path by substring and the other
 * fields exactly, then appends an order by clause when a sort is given.
 */
package com.norvevo.uct.service.impl;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;
import com.norvevo.exception.BusinessException;
import com.norvevo.uct.common.entity.Lock;
import com.norvevo.uct.manager.LockManager;
import com.norvevo.uct.util.UctStringUtil;

import java.util.List;

/**
 * * @Desc (TAuthorityLock)serviceImpl
 *
 */
public class LockManagerImpl implements LockManager {
    protected IDao lockDao;

    protected final String entityName = Lock.class.getName();

    /**
     * 设置锁数据库层操作接口
     *
     * @param lockDao 锁数据库操作类
     */
    public void setLockDao(IDao lockDao) {
        this.lockDao = lockDao;
    }


    @Override
    public String saveInfo(ParamsVo<Lock> vo) throws BusinessException {
        Lock lock = vo.getObj();
        // Any lockId the caller set is overwritten. The generated id is returned only when insert
        // succeeds; otherwise "" is returned.
        String infoId = Validator.generate();
        String cacheKey = "";
        lock.setLockId(infoId);
        MethodParam param = new MethodParam("Lock", cacheKey, "", entityName);
        param.setVaule(lock);
        if (lockDao.insert(param)) {
            return infoId;
        }
        return "";
    }

    @Override
    public boolean editInfo(ParamsVo<Lock> vo) throws BusinessException {
        Lock lock = vo.getObj();
        // With no lockId the DAO is never called and false is returned.
        if (Validator.isNotNull(lock.getLockId())) {
            String cacheKey = "";
            MethodParam param = new MethodParam("Lock", cacheKey, "", entityName);
            param.setVaule(lock);
            return lockDao.edit(param);
        }
        return false;
    }

    /**
     * An empty key deletes one lock by infoId. Any non-empty key instead deletes every lock bound
     * to the sysId parameter through SQL 3, and infoId is ignored.
     */
    @Override
    public boolean deleteInfo(ParamsVo<Lock> vo) throws BusinessException {
        //根据key 判断是哪种删除
        String key = vo.getKey();
        if (Validator.isNull(key)) {
            String infoId = vo.getInfoId();
            if (Validator.isNull(infoId)) {
                return false;
            }
            String cacheKey = "";
            // Only "false" in isDelete writes the loaded record back under key Lock; anything else
            // deletes by lockId.
            String mark = Validator.getDefaultStr(String.valueOf(vo.getParams("isDelete")), "true");
            MethodParam param = new MethodParam("ById", cacheKey, "", entityName);
            param.setInfoId(infoId);
            // The lookup makes an unknown id return false before any write happens.
            Lock info = (Lock) lockDao.selectById(param);
            if (Validator.isEmpty(info)) {
                return false;
            }
            param.setVaule(info);
            if ("false".equals(mark)) {
                param.setKey("Lock");
                return lockDao.edit(param);
            } else {
                param.setParams("lockId", infoId);
                param.setDelete(true);
                return lockDao.delete(param);
            }
        } else {
            // sysId is bound exactly as given and runs against SQL 3.
            String sysId = String.valueOf(vo.getParams("sysId"));
            MethodParam param = new MethodParam("BySysId", "", lockDao.getSql(3), entityName);
            param.setParams("sysId", sysId);
            param.setDelete(true);
            return lockDao.delete(param);
        }

    }

    @Override
    public Object getInfoById(ParamsVo<Lock> vo) {
        String infoId = vo.getInfoId();
        String cacheKey = "";
        if (Validator.isNull(infoId)) {
            return null;
        }
        MethodParam param = new MethodParam("ById", cacheKey, "", entityName);
        param.setInfoId(infoId);
        return lockDao.selectById(param);
    }

    @Override
    public Object execute(ParamsVo<Lock> vo) {
        // Locks have no keyed operations; every call returns null.
        return null;
    }

    @Override
    public Page getPageInfo(ParamsVo<Lock> vo) {
        // The request key is reused as the sort text and may end in asc or desc. A missing or
        // non-matching key falls back to order_num.
        String orderBy = vo.getKey();
        if (Validator.isNull(orderBy) || !isOrderByName(orderBy)) {
            orderBy = "order_num";
        }
        MethodParam param = setMethodParams(vo, 2, orderBy);
        // Integer.valueOf throws NumberFormatException on non-numeric text. When getDefaultStr
        // falls back, the page holds 10 rows at index 1.
        int pageSize = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageSize")), "10"));
        int pageIndex = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageIndex")), "1"));
        param.setPageIndex(pageIndex);
        param.setPageSize(pageSize);
        // The sort text goes to setOrderby unchanged, with no direction added.
        param.setOrderby(orderBy);
        Page pageList = lockDao.pageSelect(param);
        return pageList;
    }

    @Override
    public List<Lock> getList(ParamsVo<Lock> vo) {
        String orderBy = vo.getKey();
        if (Validator.isNull(orderBy) || !isOrderByName(orderBy)) {
            orderBy = "order_num";
        }
        MethodParam param = setMethodParams(vo, 2, orderBy);
        param.setOrderby(orderBy);
        return lockDao.select(param);
    }

    private static boolean isOrderByName(String name) {
        // Accepts an identifier, optionally followed by whitespace and asc or desc in any case.
        // For example, "order_num" and "order_num DESC" pass, while "order_num desc, x" and "a;b"
        // fail.
        return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]*(\\s+(?i:asc|desc))?");
    }

    @Override
    public long countInfo(ParamsVo<Lock> vo) {
        // An empty orderBy keeps the count SQL free of an order by clause.
        MethodParam param = setMethodParams(vo, 1, "");
        return lockDao.count(param);
    }

    private MethodParam setMethodParams(ParamsVo<Lock> vo, int type, String orderBy) {
        String methodKey = Validator.getDefaultStr(vo.getMethodKey(), "ByProperty");
        StringBuffer sb = new StringBuffer(lockDao.getSql(type));
        MethodParam param = new MethodParam(methodKey, "", "", entityName);
        Lock lock = vo.getObj();
        // When Validator.isEmpty reports the lock empty, no filters are added and the base SQL
        // runs as it is.
        if (!Validator.isEmpty(lock)) {
            if (Validator.isNotNull(lock.getLockEname())) {
                // lockEname, lockCname and lockPath match as substrings. For example, lockEname
                // "adm" binds "%adm%" and matches "sysadmin"; any % or _ in the input also acts as
                // a LIKE wildcard.
                sb.append(" and lockEname like :lockEname");
                param.setParams("lockEname", "%" + lock.getLockEname() + "%");
            }
            if (Validator.isNotNull(lock.getLockCname())) {
                sb.append(" and lockCname like :lockCname");
                param.setParams("lockCname", "%" + lock.getLockCname() + "%");
            }

            if (Validator.isNotNull(lock.getLockPath())) {
                sb.append(" and lockPath like :lockPath");
                param.setParams("lockPath", "%" + lock.getLockPath() + "%");
            }
            // The remaining fields use exact equality.
            if (Validator.isNotNull(lock.getLockType())) {
                sb.append(" and lockType =:lockType");
                param.setParams("lockType", lock.getLockType());
            }
            if (Validator.isNotNull(lock.getActId())) {
                sb.append(" and actId =:actId");
                param.setParams("actId", lock.getActId());
            }
            if (Validator.isNotNull(lock.getActFullEname())) {
                sb.append(" and actFullEname =:actFullEname");
                param.setParams("actFullEname", lock.getActFullEname());
            }
            if (Validator.isNotNull(lock.getLockStatus())) {
                sb.append(" and lockStatus =:lockStatus");
                param.setParams("lockStatus", lock.getLockStatus());
            }

            if (Validator.isNotNull(lock.getLockRemark())) {
                sb.append(" and lockRemark =:lockRemark");
                param.setParams("lockRemark", lock.getLockRemark());
            }

            if (Validator.isNotNull(lock.getSysId())) {
                sb.append(" and sysId =:sysId");
                param.setParams("sysId", lock.getSysId());
            }
            if (Validator.isNotNull(lock.getSysCname())) {
                sb.append(" and sysCname =:sysCname");
                param.setParams("sysCname", lock.getSysCname());
            }
            if (Validator.isNotNull(lock.getSysEname())) {
                sb.append(" and sysEname =:sysEname");
                param.setParams("sysEname", lock.getSysEname());
            }
        }
        if (Validator.isNotNull(orderBy)) {
            // orderBy, with any asc or desc suffix, goes through UctStringUtil.toCamelNamed before
            // it is appended.
            sb.append(" order by " + UctStringUtil.toCamelNamed(orderBy));
        }

        param.setSqlStr(sb.toString());
        return param;
    }

}
