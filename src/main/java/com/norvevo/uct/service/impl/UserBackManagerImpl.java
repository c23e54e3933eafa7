/*
 * Manages user records through one DAO: it inserts, edits, fetches by id and deletes them, and
 * runs list, page and count queries. Each operation wraps its input in a MethodParam holding a
 * method key and the user entity class name, then hands it to userDao. The three queries share
 * setMethodParams, which starts from the DAO's base SQL for a query type and appends one bound
 * condition per non-empty field of the sample User. A physical delete that succeeds is followed by
 * inserting a copy of the removed record as a UserBack entity.
 */
package com.norvevo.uct.service.impl;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;
import com.norvevo.exception.BusinessException;
import com.norvevo.uct.common.entity.User;
import com.norvevo.uct.common.entity.UserBack;
import com.norvevo.uct.manager.UserManager;
import com.norvevo.uct.util.UctStringUtil;

import java.util.List;

import org.springframework.beans.BeanUtils;

/**
 * Implements UserManager. userDao must be injected through setUserDao before any method runs,
 * because every method dereferences it.
 */
public class UserBackManagerImpl implements UserManager {
    
    /**
     * Shared DAO used for every insert, edit, delete and query. It also supplies the base SQL text
     * that the filter clauses are appended to.
     */
    protected IDao userDao;
    
    /**
     * Entity class name passed to every MethodParam built here, except the backup insert, which
     * uses the UserBack class name instead.
     */
    protected final String entityName = "com.norvevo.uct.common.entity.UserBack";
    
    public void setUserDao(IDao userDao) {
        this.userDao = userDao;
    }
    
    /**
     * Sets the user id to vo.getInfoId() as a string when Validator accepts it, otherwise to a
     * freshly generated id, then inserts under method key User. Returns the id on success and an
     * empty string when the DAO reports failure, so callers test for empty rather than null.
     */
    @Override
    public String saveInfo(ParamsVo<User> vo) throws BusinessException {
        User user = vo.getObj();
        String infoId = String.valueOf(vo.getInfoId());
        String cacheKey = "";
        if (Validator.isNotNull(infoId)) {
            user.setUserId(infoId);
        } else {
            infoId = Validator.generate();
            user.setUserId(infoId);
        }
        // The cache key and the second string argument are left empty, as in every MethodParam
        // built in this class.
        MethodParam param = new MethodParam("User", cacheKey, "", this.entityName);
        param.setVaule(user);
        if (userDao.insert(param)) {
            return infoId;
        } else {
            return "";
        }
    }
    
    /**
     * Edits only when the User already carries an id. Without one, nothing is sent to the DAO and
     * false is returned.
     */
    @Override
    public boolean editInfo(ParamsVo<User> vo) throws BusinessException {
        User user = vo.getObj();
        if (Validator.isNotNull(user.getUserId())) {
            String cacheKey = "";
            MethodParam param = new MethodParam("User", cacheKey, "", this.entityName);
            param.setVaule(user);
            return userDao.edit(param);
        } else {
            return false;
        }
    }
    
    /**
     * Deletes by infoId in one of two modes, chosen by the isDelete param, which defaults to true.
     * Either way the record is loaded first, and a blank id or a missing record returns false
     * without any write.
     */
    @Override
    public boolean deleteInfo(ParamsVo<User> vo) throws BusinessException {
        String infoId = vo.getInfoId();
        if (Validator.isNull(infoId)) {
            return false;
        }
        String cacheKey = "";
        String mark = Validator.getDefaultStr(String.valueOf(vo.getParams("isDelete")), "true");
        MethodParam param = new MethodParam("ById", cacheKey, "", this.entityName);
        param.setInfoId(infoId);
        User info = (User)userDao.selectById(param);
        if (Validator.isEmpty(info)) {
            return false;
        }
        /* 做逻辑删除 */
        info.setUserStatus(-1);
        // The -1 status is set before the branch. The logical path saves it, and the physical path
        // also carries -1 into the backup copy.
        param.setVaule(info);
        // Only the exact string false selects the logical delete. The same param is re-keyed to
        // User and becomes an edit that stores the -1 status and keeps the row.
        if ("false".equals(mark)) {
            param.setKey("User");
            return userDao.edit(param);
        }
        /* 做物理删除 */
        param.setParams("userId", infoId);
        // Physical path: the param reused from the lookup now also carries the userId param and
        // the delete flag before the DAO delete.
        param.setDelete(true);
        boolean flag = userDao.delete(param);
        /* 物理删除成功则把用户备份 */
        if (flag) {
            // The backup runs only after a successful delete, using a new param keyed UserBack.
            // BeanUtils.copyProperties copies properties that match by name, so UserBack fields
            // that User lacks stay unset. The insert's result is ignored, and the method returns
            // the delete outcome.
            param = new MethodParam("UserBack", cacheKey, "", UserBack.class.getName());
            UserBack back = new UserBack();
            BeanUtils.copyProperties(info, back);
            param.setVaule(back);
            userDao.insert(param);
        }
        return flag;
    }
    
    /**
     * Returns null for a blank id without touching the DAO. Otherwise it returns whatever the
     * DAO's ById lookup gives back.
     */
    @Override
    public Object getInfoById(ParamsVo<User> vo) {
        String infoId = vo.getInfoId();
        String cacheKey = "";
        if (Validator.isNull(infoId)) {
            return null;
        }
        MethodParam param = new MethodParam("ById", cacheKey, "", this.entityName);
        param.setInfoId(infoId);
        return userDao.selectById(param);
    }
    
    /**
     * Returns null for every input.
     */
    @Override
    public Object execute(ParamsVo<User> vo) {
        return null;
    }
    
    /**
     * Page size and index come from the pageSize and pageIndex params, with defaults of 10 and 1.
     * A non-numeric value makes Integer.valueOf throw NumberFormatException. Example: pageSize
     * "20" with pageIndex "3" asks the DAO for index 3 at twenty rows per page.
     */
    @Override
    public Page getPageInfo(ParamsVo<User> vo) {
        String orderBy = orderColumn(vo.getKey());
        // Type 2 selects the base SQL for row queries. The orderby is then set separately, as the
        // chosen column followed by desc.
        MethodParam param = setMethodParams(vo, 2, orderBy);
        
        int pageSize = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageSize")), "10"));
        int pageIndex = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageIndex")), "1"));
        param.setPageIndex(pageIndex);
        param.setPageSize(pageSize);
        param.setOrderby(orderBy + " desc");
        Page page = userDao.pageSelect(param);
        return page;
    }
    
    /**
     * Uses the same filter and sort as getPageInfo but returns every matching row without paging.
     */
    @Override
    public List<User> getList(ParamsVo<User> vo) {
        String orderBy = orderColumn(vo.getKey());
        MethodParam param = setMethodParams(vo, 2, orderBy);
        param.setOrderby(orderBy + " desc");
        return userDao.select(param);
    }
    
    /**
     * Uses base SQL type 1 and an empty sort column, so no order by clause is appended to the
     * count query.
     */
    @Override
    public long countInfo(ParamsVo<User> vo) {
        MethodParam param = setMethodParams(vo, 1, "");
        return userDao.count(param);
    }
    
    /**
     * Falls back to create_time when the key is blank or contains anything other than letters,
     * digits, underscore and dot. Example: user_name passes unchanged, while "name desc" contains
     * a space and becomes create_time. Limiting the value to these characters is what lets the
     * column be concatenated into SQL text.
     */
    private String orderColumn(String orderBy) {
        if (Validator.isNull(orderBy) || !orderBy.matches("[A-Za-z0-9_.]+")) {
            return "create_time";
        }
        return orderBy;
    }
    
    /**
     * Builds a query param whose SQL text is the DAO's base SQL for the given type plus clauses
     * from the sample User. The method key defaults to ByProperty when vo names none. When the
     * sample is empty, the param is returned before any clause or order by is added and before
     * sqlStr is set.
     */
    private MethodParam setMethodParams(ParamsVo<User> vo, int type, String orderBy) {
        String methodKey = Validator.getDefaultStr(vo.getMethodKey(), "ByProperty");
        StringBuffer sb = new StringBuffer(userDao.getSql(type));
        MethodParam param = new MethodParam(methodKey, "", "", this.entityName);
        User user = vo.getObj();
        // orgIds is passed only as a parameter value; no clause for it is appended here.
        if(Validator.isNotNull(String.valueOf(vo.getParams("orgIds")))) {
            param.setParams("orgIds", vo.getParams("orgIds").toString());
        }
        if (Validator.isEmpty(user)) {
            return param;
        }
        // like-values are bound as parameters with surrounding wildcards
        if (Validator.isNotNull(user.getUserEname())) {
            sb.append(" and userEname like :userEname");
            param.setParams("userEname", "%" + user.getUserEname() + "%");
        }
        if (Validator.isNotNull(user.getUserCname())) {
            sb.append(" and userCname like :userCname");
            param.setParams("userCname", "%" + user.getUserCname() + "%");
        }
        // userStatus filters only when it equals -1, the status the logical delete writes. Other
        // values add no condition.
        if (!Validator.isEmpty(user.getUserStatus()) && user.getUserStatus() == -1) {
            sb.append(" and userStatus =:userStatus");
            param.setParams("userStatus", String.valueOf(user.getUserStatus()));
        }
        // Each remaining field adds an exact-match clause, with a named parameter of the same
        // name, only when Validator finds the field non-empty. An empty field therefore means no
        // filter, not a match on empty values.
        if (Validator.isNotNull(user.getSysEname())) {
            sb.append(" and sysEname =:sysEname");
            param.setParams("sysEname", user.getSysEname());
        }
        if (Validator.isNotNull(user.getOrgId())) {
            sb.append(" and orgId =:orgId");
            param.setParams("orgId", user.getOrgId());
        }
        if (Validator.isNotNull(user.getOrgEname())) {
            sb.append(" and orgEname =:orgEname");
            param.setParams("orgEname", user.getOrgEname());
        }
        if (Validator.isNotNull(user.getDeptId())) {
            sb.append(" and deptId =:deptId");
            param.setParams("deptId", user.getDeptId());
        }
        if (Validator.isNotNull(user.getAppUid())) {
            sb.append(" and appUid =:appUid");
            param.setParams("appUid", user.getAppUid());
        }
        if (Validator.isNotNull(user.getAppUname())) {
            sb.append(" and appUname =:appUname");
            param.setParams("appUname", user.getAppUname());
        }
        if (Validator.isNotNull(user.getUserType())) {
            sb.append(" and userType =:userType");
            param.setParams("userType", user.getUserType());
        }
        if (Validator.isNotNull(user.getUsbKey())) {
            sb.append(" and usbKey =:usbKey");
            param.setParams("usbKey", user.getUsbKey());
        }
        if (Validator.isNotNull(user.getProvince())) {
            sb.append(" and province =:province");
            param.setParams("province", user.getProvince());
        }
        if (Validator.isNotNull(user.getCity())) {
            sb.append(" and city =:city");
            param.setParams("city", user.getCity());
        }
        if (Validator.isNotNull(user.getAddress())) {
            sb.append(" and address =:address");
            param.setParams("address", user.getAddress());
        }
        if (Validator.isNotNull(user.getCompany())) {
            sb.append(" and company =:company");
            param.setParams("company", user.getCompany());
        }
        if (Validator.isNotNull(user.getPosition())) {
            sb.append(" and position =:position");
            param.setParams("position", user.getPosition());
        }
        if (Validator.isNotNull(user.getUserTitle())) {
            sb.append(" and userTitle =:userTitle");
            param.setParams("userTitle", user.getUserTitle());
        }
        if (Validator.isNotNull(user.getSpecField())) {
            sb.append(" and specField =:specField");
            param.setParams("specField", user.getSpecField());
        }
        if (Validator.isNotNull(user.getGraduate())) {
            sb.append(" and graduate =:graduate");
            param.setParams("graduate", user.getGraduate());
        }
        if (Validator.isNotNull(user.getSchool())) {
            sb.append(" and school =:school");
            param.setParams("school", user.getSchool());
        }
        if (Validator.isNotNull(user.getEducation())) {
            sb.append(" and education =:education");
            param.setParams("education", user.getEducation());
        }
        if (Validator.isNotNull(user.getBirthday())) {
            sb.append(" and birthday =:birthday");
            param.setParams("birthday", user.getBirthday());
        }
        if (Validator.isNotNull(user.getUserSex())) {
            sb.append(" and userSex =:userSex");
            param.setParams("userSex", user.getUserSex());
        }
        if (Validator.isNotNull(user.getCardType())) {
            sb.append(" and cardType =:cardType");
            param.setParams("cardType", user.getCardType());
        }
        if (Validator.isNotNull(user.getCardNum())) {
            sb.append(" and cardNum =:cardNum");
            param.setParams("cardNum", user.getCardNum());
        }
        if (Validator.isNotNull(user.getEmail())) {
            sb.append(" and email =:email");
            param.setParams("email", user.getEmail());
        }
        if (Validator.isNotNull(user.getPhone())) {
            sb.append(" and phone =:phone");
            param.setParams("phone", user.getPhone());
        }
        if (Validator.isNotNull(user.getMobile())) {
            sb.append(" and mobile =:mobile");
            param.setParams("mobile", user.getMobile());
        }
        if (Validator.isNotNull(user.getFax())) {
            sb.append(" and fax =:fax");
            param.setParams("fax", user.getFax());
        }
        if (Validator.isNotNull(user.getUserRemark())) {
            sb.append(" and userRemark =:userRemark");
            param.setParams("userRemark", user.getUserRemark());
        }
        if (Validator.isNotNull(user.getDelStatus())) {
            sb.append(" and delStatus =:delStatus");
            param.setParams("delStatus", user.getDelStatus());
        }
        if (Validator.isNotNull(user.getDeptName())) {
            sb.append(" and deptName =:deptName");
            param.setParams("deptName", user.getDeptName());
        }
        if (Validator.isNotNull(user.getBjcaUserid())) {
            sb.append(" and bjcaUserid =:bjcaUserid");
            param.setParams("bjcaUserid", user.getBjcaUserid());
        }
        if (Validator.isNotNull(user.getCustomerType())) {
            sb.append(" and customerType =:customerType");
            param.setParams("customerType", user.getCustomerType());
        }
        if (Validator.isNotNull(user.getCertType())) {
            sb.append(" and certType =:certType");
            param.setParams("certType", user.getCertType());
        }
        if (Validator.isNotNull(user.getCertNo())) {
            sb.append(" and certNo =:certNo");
            param.setParams("certNo", user.getCertNo());
        }
        if (Validator.isNotNull(user.getAuditStatus())) {
            sb.append(" and auditStatus =:auditStatus");
            param.setParams("auditStatus", user.getAuditStatus());
        }
        if (Validator.isNotNull(user.getAuditText())) {
            sb.append(" and auditText =:auditText");
            param.setParams("auditText", user.getAuditText());
        }
        if (Validator.isNotNull(user.getPicUrl())) {
            sb.append(" and picUrl =:picUrl");
            param.setParams("picUrl", user.getPicUrl());
        }
        if (Validator.isNotNull(user.getRegSource())) {
            sb.append(" and regSource =:regSource");
            param.setParams("regSource", user.getRegSource());
        }
        if (Validator.isNotNull(user.getRegIp())) {
            sb.append(" and regIp =:regIp");
            param.setParams("regIp", user.getRegIp());
        }
        // The sort column is checked again with orderColumn and converted by toCamelNamed before
        // concatenation, because it is written into the SQL text rather than bound. Count passes
        // an empty column and skips this step.
        if (Validator.isNotNull(orderBy)) {
            sb.append(" order by " + UctStringUtil.toCamelNamed(orderColumn(orderBy)) + " desc");
        }
        // Example: a sample with only userCname "Li" and the default sort column yields the base
        // SQL plus " and userCname like :userCname", bound to %Li%, followed by the order by
        // clause.
        param.setSqlStr(sb.toString());
        return param;
    }
}
