/*
 * Lists organisations in one of two modes, chosen by the orgIds parameter. Without orgIds,
 * setMethodParams starts from the DAO's base SQL and buildParams adds an " and ..." clause with a
 * named parameter for each filter field given. Either the full list comes back sorted newest
 * first, or a page does when paging values are supplied. With orgIds, the ids are bound as a list
 * to an "in" clause instead. When org_act_switch is "1", the two-argument buildParams calls the
 * three-argument overload, which can restrict results to the requesting user's own organisation.
 * Any exception is logged and turned into a result of "false".
 */
package com.norvevo.uct.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.entity.Org;
import com.norvevo.uct.common.entity.User;
import com.norvevo.uct.util.UctStringUtil;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgListPlugin implements PluginConnector {
    private Logger log = LoggerFactory.getLogger(UserListPlugin.class);
    /**
     * Both DAOs are set through the setters at the end of the class and must be in place before
     * execute runs; userDao is read only by the permission overload of buildParams.
     */
    private IDao orgDao, userDao;
    @Override
    public Object execute(ParamsVo vo) throws Exception {
        // The sort column defaults to create_time. A caller value replaces it only if it is made
        // of letters, digits, underscores and dots, because it is joined straight into the
        // order-by text rather than bound. For example "org.orgCname" is accepted, while "name
        // desc" (it has a space) falls back to create_time.
        String orderBy = "create_time";
        String orderByParam = String.valueOf(vo.getParams("orderBy"));
        if (StrUtil.isNotNull(orderByParam) && orderByParam.matches("[A-Za-z0-9_.]+")) {
            orderBy = orderByParam;
        }
        ResultEntity result = new ResultEntity();
        try {
            result.setResult("true");
            String orgIds = String.valueOf(vo.getParams("orgIds"));
            if (Validator.isNull(orgIds)) {
                // A null result means no filter was given and orgAll was not set, so the query is
                // refused instead of listing everything.
                MethodParam param = this.setMethodParams(vo, 2, orderBy);
                if (Validator.isEmpty(param)) {
                    result.setResult("false");
                    result.setMessage("查询条件为空或不存在相关信息");
                    return result;
                }
                // pageSize falls back to rows and then to "0", and pageIndex falls back to page
                // and then to "0". For example rows=20 with page=2 gives pageSize 20 and pageIndex
                // 2. Non-numeric text makes Integer.valueOf throw, which the catch below reports
                // as a failed query.
                int pageSize = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageSize")),
                        Validator.getDefaultStr(String.valueOf(vo.getParams("rows")),"0")));
                int pageIndex = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageIndex")),
                        Validator.getDefaultStr(String.valueOf(vo.getParams("page")),"0")));
                // Paging is skipped only when both values are 0. The orderBy column is applied
                // only in this unpaged branch.
                if (pageSize == 0 && pageIndex == 0) {
                    param.setOrderby(orderBy + " desc");
                    result.setEntity(orgDao.select(param));
                } else {
                    param.setPageIndex(pageIndex);
                    param.setPageSize(pageSize);
                    Page page = orgDao.pageSelect(param);
                    result.setEntity(page);
                }
            } else {
                StringBuffer sb = new StringBuffer(orgDao.getSql(2));
                MethodParam param = new MethodParam("ByProperty", "", "", Org.class.getName());
                String[] orgArry = orgIds.split(",");
                StringBuffer returnOrgIds = new StringBuffer();
                int count = orgArry.length;
                for (int i = 0; i < count; i++) {
                    // Each id has its single quotes doubled and is wrapped in quotes. For "a,b'c"
                    // this builds 'a','b''c' with no comma after the last item.
                    String orgIdItem = orgArry[i].replace("'", "''");
                    if (i == count - 1) {
                        returnOrgIds.append("'").append(orgIdItem).append("'");
                    } else {
                        returnOrgIds.append("'").append(orgIdItem).append("',");

                    }
                }
                param.setParams("orgIds", returnOrgIds.toString());
                // The raw split ids are bound as a list to :orgIdList, which is the parameter the
                // "in" clause uses. The quoted string is stored separately under orgIds.
                param.setParams("orgIdList", Arrays.asList(orgArry));
                param.setSqlStr(sb.append(" and orgId in (:orgIdList)").toString());
                result.setEntity(orgDao.select(param));
            }
            result.setMessage("查询成功");
        } catch (Exception e) {
            result.setResult("false");
            log.error("执行机构查询失败 ", e);
            result.setMessage("机构查询失败！");
        }
        return result;
    }
    /**
     * Builds the filtered query used when no orgIds are given. type selects the base SQL from
     * orgDao. orgStatus is always bound to "1". If orgAll is present the field filters are
     * skipped, although orgEname and orgCname are still bound.
     */
    private MethodParam setMethodParams(ParamsVo vo, int type, String orderBy) {
        StringBuffer sb = new StringBuffer(orgDao.getSql(type));
        MethodParam param = new MethodParam("ByProperty", "", "", Org.class.getName());
        String orgEname = String.valueOf(vo.getParams("orgEname"));
        String orgCname = String.valueOf(vo.getParams("orgCname"));
        String fatherId = String.valueOf(vo.getParams("fatherId"));
        if (Validator.isNotNull(orgEname)) {
            param.setParams("orgEname", orgEname);
        }
        if (Validator.isNotNull(orgCname)) {
            param.setParams("orgCname", orgCname);
        }
        String all = String.valueOf(vo.getParams("orgAll"));
        if (Validator.isNull(all)) {
            // buildParams binds its own values onto the same param. For orgCname it overwrites the
            // value set above with a wildcard form: "abc" becomes "%abc%".
            String condition = this.buildParams(param, vo);
            if (Validator.isNull(condition)) {
                return null;
            } else {
                sb.append(condition);
            }
        }
        param.setParams("orgStatus", "1");
        param.setSqlStr(sb.toString());
        return param;
    }

    /**
     * Each request field that is present appends an equality clause and binds a value of the same
     * name. orgCname instead uses like with % on both sides. The returned text starts with " and "
     * whenever it is non-empty, and it is empty when no field matched.
     */
    private String buildParams(MethodParam param, ParamsVo vo) {
        StringBuffer sb = new StringBuffer();
        //系统唯一编码
        if (Validator.isNotNull(String.valueOf(vo.getParams("sysEname")))) {
            sb.append(" and sysEname = :sysEname");
            param.setParams("sysEname", String.valueOf(vo.getParams("sysEname")));
        }
        // 机构域
        if (Validator.isNotNull(String.valueOf(vo.getParams("orgDomain")))) {
            sb.append(" and orgDomain = :orgDomain");
            param.setParams("orgDomain", String.valueOf(vo.getParams("orgDomain")));
        }
        //机构中文名称
        if (Validator.isNotNull(String.valueOf(vo.getParams("orgCname")))) {
            sb.append(" and orgCname like :orgCname");
            param.setParams("orgCname", "%" + String.valueOf(vo.getParams("orgCname")) + "%");
        }
        //机构英文名称
        if (Validator.isNotNull(String.valueOf(vo.getParams("orgEname")))) {
            sb.append(" and orgEname = :orgEname");
            param.setParams("orgEname", String.valueOf(vo.getParams("orgEname")));
        }
        //机构全称英文
        if (Validator.isNotNull(String.valueOf(vo.getParams("fullEname")))) {
            sb.append(" and fullEname = :fullEname");
            param.setParams("fullEname", String.valueOf(vo.getParams("fullEname")));
        }
        //机构全称中文
        if (Validator.isNotNull(String.valueOf(vo.getParams("fullCname")))) {
            sb.append(" and fullCname = :fullCname");
            param.setParams("fullCname", String.valueOf(vo.getParams("fullCname")));
        }
        //组织机构代码证编号
        if (Validator.isNotNull(String.valueOf(vo.getParams("orgCode")))) {
            sb.append(" and orgCode = :orgCode");
            param.setParams("orgCode", String.valueOf(vo.getParams("orgCode")));
        }
        //法人
        if (Validator.isNotNull(String.valueOf(vo.getParams("boss")))) {
            sb.append(" and boss = :boss");
            param.setParams("boss", String.valueOf(vo.getParams("boss")));
        }
        //机构类型
        if (Validator.isNotNull(String.valueOf(vo.getParams("orgType")))) {
            sb.append(" and orgType = :orgType");
            param.setParams("orgType", String.valueOf(vo.getParams("orgType")));
        }
        //机构注册资金
        if (Validator.isNotNull(String.valueOf(vo.getParams("orgRegMoney")))) {
            sb.append(" and orgRegMoney = :orgRegMoney");
            param.setParams("orgRegMoney", String.valueOf(vo.getParams("orgRegMoney")));
        }
        //机构性质
        if (Validator.isNotNull(String.valueOf(vo.getParams("orgScope")))) {
            sb.append(" and orgScope = :orgScope");
            param.setParams("orgScope", String.valueOf(vo.getParams("orgScope")));
        }

        //机构网址
        if (Validator.isNotNull(String.valueOf(vo.getParams("homepage")))) {
            sb.append(" and homepage = :homepage");
            param.setParams("homepage", String.valueOf(vo.getParams("homepage")));
        }
        //联系人
        if (Validator.isNotNull(String.valueOf(vo.getParams("linkMan")))) {
            sb.append(" and linkMan = :linkMan");
            param.setParams("linkMan", String.valueOf(vo.getParams("linkMan")));
        }
        //联系电话
        if (Validator.isNotNull(String.valueOf(vo.getParams("phone")))) {
            sb.append(" and phone = :phone");
            param.setParams("phone", String.valueOf(vo.getParams("phone")));
        }
        //传真
        if (Validator.isNotNull(String.valueOf(vo.getParams("fax")))) {
            sb.append(" and fax = :fax");
            param.setParams("fax", String.valueOf(vo.getParams("fax")));
        }
        //手机号码
        if (Validator.isNotNull(String.valueOf(vo.getParams("mobile")))) {
            sb.append(" and mobile = :mobile");
            param.setParams("mobile", String.valueOf(vo.getParams("mobile")));
        }
        //电子邮箱
        if (Validator.isNotNull(String.valueOf(vo.getParams("email")))) {
            sb.append(" and email = :email");
            param.setParams("email", String.valueOf(vo.getParams("email")));
        }
        //省份
        if (Validator.isNotNull(String.valueOf(vo.getParams("province")))) {
            sb.append(" and province = :province");
            param.setParams("province", String.valueOf(vo.getParams("province")));
        }
        //城市
        if (Validator.isNotNull(String.valueOf(vo.getParams("city")))) {
            sb.append(" and city = :city");
            param.setParams("city", String.valueOf(vo.getParams("city")));
        }
        //地址
        if (Validator.isNotNull(String.valueOf(vo.getParams("address")))) {
            sb.append(" and address = :address");
            param.setParams("address", String.valueOf(vo.getParams("address")));
        }
        //邮政编码
        if (Validator.isNotNull(String.valueOf(vo.getParams("postCode")))) {
            sb.append(" and postCode = :postCode");
            param.setParams("postCode", String.valueOf(vo.getParams("postCode")));
        }
        //备注
        if (Validator.isNotNull(String.valueOf(vo.getParams("orgRemark")))) {
            sb.append(" and orgRemark = :orgRemark");
            param.setParams("orgRemark", String.valueOf(vo.getParams("orgRemark")));
        }
        String userId = String.valueOf(vo.getParams("userId"));
        // When a userId is given, the fatherId filter is decided by the permission overload.
        // Otherwise fatherId is applied directly.
        if (Validator.isNotNull(userId)) {
            //配置机构权限控制逻辑判断
            String condition = this.buildParams(param, vo, userId);
            sb.append(condition);
        } else {
            //父级机构ID
            String fatherId = String.valueOf(vo.getParams("fatherId"));
            if (Validator.isNotNull(fatherId)) {
                sb.append(" and fatherId = :fatherId");
                param.setParams("fatherId", fatherId);
            }
        }
        return sb.toString();
    }

    /**
     * 机构权限过滤控制方法
     *
     * @param param
     * @param vo
     * @param userId
     * @return
     */
    private String buildParams(MethodParam param, ParamsVo vo, String userId) {
        StringBuffer sb = new StringBuffer("");
        //父级机构ID
        String fatherId = String.valueOf(vo.getParams("fatherId"));
        // Permission checks apply only when the system setting org_act_switch equals "1".
        // Otherwise this method adds only the plain fatherId filter.
        if ("1".equals(SystemTools.getInstance().getValue("org_act_switch"))) {
            MethodParam params = new MethodParam("ById", "", "", User.class.getName());
            params.setInfoId(userId);
            User user = (User) this.userDao.selectById(params);
            // A missing sysFlag defaults to "0". Any value other than "1" treats the user as
            // restricted, and "1" lets them see all organisations under fatherId.
            String sysFlag = UctStringUtil.getSysFlag(user.getSysEname(), user.getDelStatus());
            String isSysUser = Validator.getDefaultStr(sysFlag, "0");
            if (Validator.isNotNull(isSysUser) && !"1".equals(isSysUser)) {
                String userOrgId = user.getOrgId();
                // When manager_suborg is "1", a restricted user asking for fatherId "0" gets only
                // their own organisation. Any other fatherId filters on that parent, and no
                // fatherId adds no clause. When manager_suborg is not "1", the user is always
                // limited to their own orgId.
                if ("1".equals(SystemTools.getInstance().getValue("manager_suborg"))) {
                    if (Validator.isNotNull(fatherId) && "0".equals(fatherId)) {
                        sb.append(" and orgId = :orgId");
                        param.setParams("orgId", userOrgId);
                    } else if (Validator.isNotNull(fatherId)) {
                        sb.append(" and fatherId = :fatherId");
                        param.setParams("fatherId", fatherId);
                    }
                } else {
                    sb.append(" and orgId = :orgId");
                    param.setParams("orgId", userOrgId);
                }
            } else {
                if (Validator.isNotNull(fatherId)) {
                    sb.append(" and fatherId = :fatherId");
                    param.setParams("fatherId", fatherId);
                }
            }
        } else {
            if (Validator.isNotNull(fatherId)) {
                sb.append(" and fatherId = :fatherId");
                param.setParams("fatherId", fatherId);
            }
        }
        return sb.toString();
    }

    public void setOrgDao(IDao orgDao) {
        this.orgDao = orgDao;
    }


    public void setUserDao(IDao userDao) {
        this.userDao = userDao;
    }
}
