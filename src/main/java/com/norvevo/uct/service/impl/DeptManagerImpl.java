/*
 * Manages department records through an injected IDao and keeps each parent's subCount in step
 * with its children. After an insert or delete succeeds, saveInfo and deleteInfo call updateSubNum
 * to add or subtract one on the fatherId record, so each of these writes takes two DAO calls.
 * execute routes three keyed lookups: a deptEname uniqueness check within an org, a list by
 * fatherId, and a single record found by one named property. List, page and count queries share
 * setMethodParams, which builds filtered SQL from the non-empty Dept fields plus an optional
 * descending sort.
 */
package com.norvevo.uct.service.impl;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;
import com.norvevo.exception.BusinessException;
import com.norvevo.uct.common.entity.Dept;
import com.norvevo.uct.manager.DeptManager;
import com.norvevo.uct.util.UctStringUtil;

import java.util.List;

/**
 * * @Desc 机构serviceImpl impl
 *
 */
public class DeptManagerImpl implements DeptManager {
    protected IDao deptDao;

    /**
     * Fully qualified entity class name, given to every MethodParam this class builds.
     */
    protected final String entityName = Dept.class.getName();

    /**
     * 设置机构数据库层操作接口
     *
     * @param deptDao 机构数据库操作类
     */
    public void setDeptDao(IDao deptDao) {
        this.deptDao = deptDao;
    }


    @Override
    public String saveInfo(ParamsVo<Dept> vo) throws BusinessException {
        Dept dept = vo.getObj();
        String cacheKey = "";
        // A deptId supplied by the caller is kept. Only a missing one is replaced by a generated
        // id, and whichever id ends up on dept is returned.
        if (Validator.isNull(dept.getDeptId())) {
            String infoId = Validator.generate();
            dept.setDeptId(infoId);
        }
        MethodParam param = new MethodParam("Dept", cacheKey, "", entityName);
        param.setVaule(dept);
        // The parent's subCount changes only after the insert succeeds. A failed insert returns ""
        // and leaves the parent as it was.
        if (deptDao.insert(param)) {
            //修改其下级数量
            updateSubNum(dept.getFatherId(), "add");
            return dept.getDeptId();
        }
        return "";
    }

    @Override
    public boolean editInfo(ParamsVo<Dept> vo) throws BusinessException {
        Dept dept = vo.getObj();
        // Edit needs a deptId and does not call updateSubNum, so a changed fatherId leaves the
        // subCount of both the old and the new parent as it was.
        if (Validator.isNotNull(dept.getDeptId())) {
            String cacheKey = "";
            MethodParam param = new MethodParam("Dept", cacheKey, "", entityName);
            param.setVaule(dept);
            return deptDao.edit(param);
        }
        return false;
    }

    @Override
    public boolean deleteInfo(ParamsVo<Dept> vo) throws BusinessException {
        String infoId = vo.getInfoId();
        if (Validator.isNull(infoId)) {
            return false;
        }
        String cacheKey = "";
        // Only "false" in isDelete writes the loaded record back under key Dept; any other value
        // deletes by deptId.
        String mark = Validator.getDefaultStr(String.valueOf(vo.getParams("isDelete")), "true");
        MethodParam param = new MethodParam("ById", cacheKey, "", entityName);
        param.setInfoId(infoId);
        // The record is loaded before the write, so its fatherId is still known for the parent
        // update after the delete.
        Dept info = (Dept) deptDao.selectById(param);
        if (Validator.isEmpty(info)) {
            return false;
        }
        param.setVaule(info);
        boolean flag = false;
        if ("false".equals(mark)) {
            param.setKey("Dept");
            flag = deptDao.edit(param);
        } else {
            param.setParams("deptId", infoId);
            param.setDelete(true);
            flag = deptDao.delete(param);
        }
        // Both branches decrement the parent's count on success, including the edit taken when
        // isDelete is "false".
        if (flag) {
            //修改其父级下级机构数量
            updateSubNum(info.getFatherId(), "del");
        }

        return flag;
    }

    //修改其下级机构数量
    private void updateSubNum(String deptId, String flag) {

        // A fatherId of "0" has no parent record to update, so it is skipped. No fatherId, or a
        // parent that no longer exists, finds no record and is skipped as well. A null subCount
        // counts as 0, so null with "add" stores 1. A flag other than "add" or "del" writes the
        // record back unchanged.
        if (!"0".equals(deptId)) {
            //获取父级对象
            MethodParam param = new MethodParam("ById", "", "", entityName);
            param.setInfoId(deptId);
            Dept dept = (Dept) deptDao.selectById(param);
            if (null == dept) {
                return;
            }
            int subNum = 0;
            if (null != dept.getSubCount()) {
                subNum = dept.getSubCount();
            }
            if ("add".equals(flag)) {
                // For example, a subCount of 3 becomes 4 on "add" and 2 on "del".
                dept.setSubCount(subNum + 1);
            } else if ("del".equals(flag)) {
                dept.setSubCount(subNum - 1);
            }
            // The write uses a fresh param keyed Dept, not the ById param used for the lookup.
            param = new MethodParam("Dept", "", "", entityName);
            param.setVaule(dept);
            deptDao.edit(param);
        }
    }

    @Override
    public Object getInfoById(ParamsVo<Dept> vo) {
        String infoId = vo.getInfoId();
        String cacheKey = "";
        if (Validator.isNull(infoId)) {
            return null;
        }
        MethodParam param = new MethodParam("ById", cacheKey, "", entityName);
        param.setInfoId(infoId);
        return deptDao.selectById(param);
    }

    @Override
    public Object execute(ParamsVo<Dept> vo) {
        // The key picks the operation: checkCodeName returns a message String, ByFatherId a List,
        // ByProperty a single Dept. Any other key yields null.
        String key = vo.getKey();
        if ("checkCodeName".equals(key)) {
            Dept dept = vo.getObj();
            return getCheckCodeName(dept.getDeptEname(), dept.getOrgId());
        } else if ("ByFatherId".equals(key)) {
            return getFatherIdOrDeptId(vo);
        } else if ("ByProperty".equals(key)) {
            return getDeptByProperty(vo);
        }
        return null;
    }

    private Dept getDeptByProperty(ParamsVo<Dept> vo) {
        String propertyName = String.valueOf(vo.getParams("propertyName"));
        String propertyValue = String.valueOf(vo.getParams("propertyValue"));
        // propertyName is pasted into the SQL text, so only names made of letters, digits and
        // underscores, not starting with a digit, get through. Anything else, such as "dept name",
        // returns null. The value itself is always bound as a parameter.
        if (!isColumnName(propertyName)) {
            return null;
        }
        MethodParam param = new MethodParam("ByProperty", "", "", entityName);
        param.setParams(propertyName, propertyValue);
        // deptEname is scoped to an organisation: by orgId when one is given, giving " and
        // deptEname=:deptEname and orgId=:orgId", otherwise by orgEname.
        if ("deptEname".equals(propertyName)) {
            String orgId = String.valueOf(vo.getParams("orgId"));
            if (Validator.isNotNull(orgId)) {
                param.setParams("orgId", orgId);
                param.setSqlStr(deptDao.getSql(2) + " and " + propertyName + "=:" + propertyName + " and orgId=:orgId");
            } else {
                String orgEname = String.valueOf(vo.getParams("orgEname"));
                param.setParams("orgEname", orgEname);
                param.setSqlStr(deptDao.getSql(2) + " and " + propertyName + "=:" + propertyName + " and orgEname=:orgEname");
            }
        } else {
            param.setSqlStr(deptDao.getSql(2) + " and " + propertyName + "=:" + propertyName);
        }
        return (Dept) deptDao.selectSingle(param);
    }

    private static boolean isColumnName(String name) {
        // For example, "create_time" and "_x1" pass, while "1abc", "a.b" and the empty string
        // fail.
        return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]*");
    }

    private List getFatherIdOrDeptId(ParamsVo<Dept> vo) {
        String fatherId = String.valueOf(vo.getParams("fatherId"));
        // SQL 5 is the default. A non-empty fatherId switches to SQL 4 and binds fatherId.
        MethodParam param = new MethodParam("ByFatherIdOrDeptId", "", deptDao.getSql(5), entityName);
        if (Validator.isNotNull(fatherId)) {
            param.setParams("fatherId", fatherId);
            param.setSqlStr(deptDao.getSql(4));
        }
        // randTime is the current time in milliseconds, so its bound value differs on every call.
        param.setParams("randTime", System.currentTimeMillis() + "");
        // userId and dataName are bound whether or not the request supplied them.
        param.setParams("userId", String.valueOf(vo.getParams("userId")));
        param.setParams("dataName", String.valueOf(vo.getParams("dataName")));
        return deptDao.select(param);
    }

    private String getCheckCodeName(String codeName, String orgId) {

        // A non-empty message means the name is missing or already counted at least once for this
        // orgId under SQL 3. An empty string means the name is free.
        if (Validator.isNull(codeName)) {
            return "部门标识为空";
        }

        MethodParam param = new MethodParam("ByDeptEname", "", deptDao.getSql(3), entityName);
        param.setParams("deptEname", codeName);
        param.setParams("orgId", orgId);
        long count = deptDao.count(param);
        if (count > 0) {
            return "部门标识已存在,请重新输入";
        }
        return "";
    }

    @Override
    public Page getPageInfo(ParamsVo<Dept> vo) {
        String orderBy = vo.getKey();
        // The request key doubles as the sort column. A missing key, or one that is not a plain
        // identifier, falls back to create_time.
        if (Validator.isNull(orderBy) || !isColumnName(orderBy)) {
            orderBy = "create_time";
        }
        // orderBy goes both into the SQL, as " order by" plus the toCamelNamed form plus " desc",
        // and into setOrderby with " desc" appended.
        MethodParam param = setMethodParams(vo, 2, orderBy);
        int pageSize = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageSize")), "10"));
        int pageIndex = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageIndex")), "1"));
        param.setPageIndex(pageIndex);
        param.setPageSize(pageSize);
        //设置默认顺序类型为倒序
        param.setOrderby(orderBy + " desc");
        Page pageList = deptDao.pageSelect(param);
        return pageList;
    }

    @Override
    public List<Dept> getList(ParamsVo<Dept> vo) {
        String orderBy = vo.getKey();
        if (Validator.isNull(orderBy) || !isColumnName(orderBy)) {
            orderBy = "create_time";
        }
        MethodParam param = setMethodParams(vo, 2, orderBy);
        //设置默认顺序类型为倒序
        param.setOrderby(orderBy + " desc");
        return deptDao.select(param);
    }

    @Override
    public long countInfo(ParamsVo<Dept> vo) {
        // Counting passes an empty orderBy, so no order by clause is added.
        MethodParam param = setMethodParams(vo, 1, "");
        return deptDao.count(param);
    }

    /**
     * Callers pass type 2 for list and page queries and type 1 for counting. Each non-empty field
     * appends an exact-match " and column =:column" and binds its value, in the order the checks
     * run. For example, orgId "o1" with deptEname "hr" adds " and orgId =:orgId and deptEname
     * =:deptEname". methodKey falls back to ByProperty.
     */
    private MethodParam setMethodParams(ParamsVo<Dept> vo, int type, String orderBy) {
        String methodKey = Validator.getDefaultStr(vo.getMethodKey(), "ByProperty");
        StringBuffer sb = new StringBuffer(deptDao.getSql(type));
        MethodParam param = new MethodParam(methodKey, "", "", entityName);
        Dept dept = vo.getObj();
        if (Validator.isNotNull(dept.getSysEname())) {
            sb.append(" and sysEname =:sysEname");
            param.setParams("sysEname", dept.getSysEname());
        }
        if (Validator.isNotNull(dept.getOrgId())) {
            sb.append(" and orgId =:orgId");
            param.setParams("orgId", dept.getOrgId());
        }
        if (Validator.isNotNull(dept.getDeptId())) {
            sb.append(" and deptId =:deptId");
            param.setParams("deptId", dept.getDeptId());
        }
        if (Validator.isNotNull(dept.getOrgEname())) {
            sb.append(" and orgEname =:orgEname");
            param.setParams("orgEname", dept.getOrgEname());
        }
        if (Validator.isNotNull(dept.getDeptCode())) {
            sb.append(" and deptCode =:deptCode");
            param.setParams("deptCode", dept.getDeptCode());
        }
        if (Validator.isNotNull(dept.getDeptEname())) {
            sb.append(" and deptEname =:deptEname");
            param.setParams("deptEname", dept.getDeptEname());
        }

        if (Validator.isNotNull(dept.getFullEname())) {
            sb.append(" and fullEname =:fullEname");
            param.setParams("fullEname", dept.getFullEname());
        }
        if (Validator.isNotNull(dept.getFullCname())) {
            sb.append(" and fullCname =:fullCname");
            param.setParams("fullCname", dept.getFullCname());
        }
        if (Validator.isNotNull(dept.getDeptCname())) {
            sb.append(" and deptCname =:deptCname");
            param.setParams("deptCname", dept.getDeptCname());
        }

        if (Validator.isNotNull(dept.getFatherId())) {
            sb.append(" and fatherId =:fatherId");
            param.setParams("fatherId", dept.getFatherId());
        }
        if (Validator.isNotNull(dept.getDeptRemark())) {
            sb.append(" and deptRemark =:deptRemark");
            param.setParams("deptRemark", dept.getDeptRemark());
        }
        if (Validator.isNotNull(dept.getCreateUser())) {
            sb.append(" and createUser =:createUser");
            param.setParams("createUser", dept.getCreateUser());
        }
        if (Validator.isNotNull(dept.getUpdateUser())) {
            sb.append(" and updateUser =:updateUser");
            param.setParams("updateUser", dept.getUpdateUser());
        }

        // orderBy arrives here already checked by isColumnName, as the literal create_time, or
        // empty from countInfo.
        if (Validator.isNotNull(orderBy)) {
            sb.append(" order by " + UctStringUtil.toCamelNamed(orderBy) + " desc");
        }

        param.setSqlStr(sb.toString());
        return param;
    }

}
