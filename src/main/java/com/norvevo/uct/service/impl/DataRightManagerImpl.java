/*
 * Stores and queries DataRight records through an injected IDao. Each method turns a ParamsVo
 * request into a MethodParam that carries a method key, an optional SQL string and the entity
 * class name. Inserts, edits and id lookups go straight to the DAO. Deletes remove either one
 * record by id or a group matched on dataKey, dataName and optionally userId. List, page and count
 * queries share setMethodParams, and setDataRightDao must run before any other method, since all
 * of them use the DAO.
 */
package com.norvevo.uct.service.impl;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;
import com.norvevo.exception.BusinessException;
import com.norvevo.uct.common.entity.DataRight;
import com.norvevo.uct.manager.DataRightManager;

import java.util.List;

/**
 * * @Desc 数据权限serviceImpl impl
 *
 */
public class DataRightManagerImpl implements DataRightManager {
    protected IDao dataRightDao;

    /**
     * Fully qualified entity class name, passed as the last argument of every MethodParam built
     * here.
     */
    protected final String entityName = DataRight.class.getName();

    /**
     * 设置数据权限数据库层操作接口
     *
     * @param dataRightDao 数据权限数据库操作类
     */
    public void setDataRightDao(IDao dataRightDao) {
        this.dataRightDao = dataRightDao;
    }


    @Override
    public String saveInfo(ParamsVo<DataRight> vo) throws BusinessException {
        DataRight dataRight = vo.getObj();
        // Any dataId the caller set is replaced by a generated one. That id is returned only when
        // insert succeeds; otherwise the empty string means failure.
        String infoId = Validator.generate();
        String cacheKey = "";
        dataRight.setDataId(infoId);
        MethodParam param = new MethodParam("DataRight", cacheKey, "", entityName);
        param.setVaule(dataRight);
        if (dataRightDao.insert(param)) {
            return infoId;
        }
        return "";
    }

    @Override
    public boolean editInfo(ParamsVo<DataRight> vo) throws BusinessException {
        DataRight dataRight = vo.getObj();
        // Without a dataId the DAO is never called and false is returned.
        if (Validator.isNotNull(dataRight.getDataId())) {
            String cacheKey = "";
            MethodParam param = new MethodParam("DataRight", cacheKey, "", entityName);
            param.setVaule(dataRight);
            return dataRightDao.edit(param);
        }
        return false;
    }

    @Override
    public boolean deleteInfo(ParamsVo<DataRight> vo) throws BusinessException {
        String infoId = vo.getInfoId();
        DataRight dataRight = vo.getObj();
        if (Validator.isNotNull(infoId)) {
            String cacheKey = "";
            // Only the exact text "false" in isDelete leads to the edit branch below. Any other
            // value, including the "true" fallback, deletes the record.
            String mark = Validator.getDefaultStr(String.valueOf(vo.getParams("isDelete")), "true");
            MethodParam param = new MethodParam("ById", cacheKey, "", entityName);
            param.setInfoId(infoId);
            // The stored record is loaded first, so an unknown id returns false. The loaded copy,
            // not the caller's object, is what gets edited or deleted.
            DataRight info = (DataRight) dataRightDao.selectById(param);
            if (Validator.isEmpty(info)) {
                return false;
            }
            param.setVaule(info);
            if ("false".equals(mark)) {
                param.setKey("DataRight");
                return dataRightDao.edit(param);
            } else {
                // The delete binds dataId on the same param that did the lookup.
                param.setParams("dataId", infoId);
                param.setDelete(true);
                return dataRightDao.delete(param);
            }
        } else if (!Validator.isEmpty(dataRight)) {
            //按照系统，菜单，用户名称删除数据权限
            MethodParam param = new MethodParam("ByObjeIdAndUserId", "", dataRightDao.getSql(3), entityName);
            // With no userId the match runs SQL 3 on dataKey and dataName only. With a userId, SQL
            // 4 replaces it and userId is bound as well.
            if (Validator.isNotNull(dataRight.getUserId())) {
                param.setSqlStr(dataRightDao.getSql(4));
                param.setParams("userId", dataRight.getUserId());
            }
            param.setParams("dataKey", dataRight.getDataKey());
            param.setParams("dataName", dataRight.getDataName());
            param.setDelete(true);
            return dataRightDao.delete(param);
        }
        return false;
    }

    @Override
    public Object getInfoById(ParamsVo<DataRight> vo) {
        String infoId = vo.getInfoId();
        String cacheKey = "";
        if (Validator.isNull(infoId)) {
            return null;
        }
        MethodParam param = new MethodParam("ById", cacheKey, "", entityName);
        param.setInfoId(infoId);
        return dataRightDao.selectById(param);
    }

    /**
     * Data rights have no keyed operations; every call returns null.
     */
    @Override
    public Object execute(ParamsVo<DataRight> paramsVo) {
        return null;
    }

    @Override
    public Page getPageInfo(ParamsVo<DataRight> vo) {
        MethodParam param = setMethodParams(vo, 2);
        // Integer.valueOf throws NumberFormatException if pageSize or pageIndex holds non-numeric
        // text. When getDefaultStr falls back, the page holds 10 rows at index 1.
        int pageSize = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageSize")), "10"));
        int pageIndex = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageIndex")), "1"));
        param.setPageIndex(pageIndex);
        param.setPageSize(pageSize);
        Page pageList = dataRightDao.pageSelect(param);
        return pageList;
    }

    @Override
    public List<DataRight> getList(ParamsVo<DataRight> vo) {
        MethodParam param = setMethodParams(vo, 2);
        return dataRightDao.select(param);
    }

    @Override
    public long countInfo(ParamsVo<DataRight> vo) {
        MethodParam param = setMethodParams(vo, 1);
        return dataRightDao.count(param);
    }

    /**
     * Callers pass type 2 for list and page queries and type 1 for counting. Each non-empty field
     * appends " and column =:column" and binds its value, so getSql(type) must end inside a where
     * clause. For example, userId "u1" with dataKey "k" adds " and userId =:userId and dataKey
     * =:dataKey". methodKey falls back to ByProperty.
     */
    private MethodParam setMethodParams(ParamsVo<DataRight> vo, int type) {
        String methodKey = Validator.getDefaultStr(vo.getMethodKey(), "ByProperty");
        StringBuffer sb = new StringBuffer(dataRightDao.getSql(type));
        MethodParam param = new MethodParam(methodKey, "", "", entityName);
        DataRight dataRight = vo.getObj();
        if (Validator.isNotNull(dataRight.getUserId())) {
            sb.append(" and userId =:userId");
            param.setParams("userId", dataRight.getUserId());
        }
        if (Validator.isNotNull(dataRight.getUserEname())) {
            sb.append(" and userEname =:userEname");
            param.setParams("userEname", dataRight.getUserEname());
        }
        if (Validator.isNotNull(dataRight.getDataName())) {
            sb.append(" and dataName =:dataName");
            param.setParams("dataName", dataRight.getDataName());
        }
        if (Validator.isNotNull(dataRight.getDataKey())) {
            sb.append(" and dataKey =:dataKey");
            param.setParams("dataKey", dataRight.getDataKey());
        }
        if (Validator.isNotNull(dataRight.getDataValue())) {
            sb.append(" and dataValue =:dataValue");
            param.setParams("dataValue", dataRight.getDataValue());
        }
        if (Validator.isNotNull(dataRight.getDataRemark())) {
            sb.append(" and dataRemark =:dataRemark");
            param.setParams("dataRemark", dataRight.getDataRemark());
        }
        param.setSqlStr(sb.toString());
        return param;
    }
}
