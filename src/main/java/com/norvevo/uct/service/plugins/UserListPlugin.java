/*
 * Runs a user search for the plugin framework: execute reads request values from a ParamsVo,
 * builds a MethodParam holding query text over User with named parameters, and runs it through
 * userDao either as a full list or as a page. A role id or role ename selects a short
 * role-membership query. Otherwise setMethodParams builds a general query, taking its per-field
 * conditions from getUserParams, which uses getOrgIds (backed by orgManager) and the snake_case
 * fragment builders. Both collaborators come in through the setters and must be set before execute
 * is called. Outcomes, failures included, come back in a ResultEntity rather than as exceptions.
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
import com.norvevo.uct.manager.OrgManager;
import com.norvevo.uct.util.UctStringUtil;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserListPlugin implements PluginConnector {
    /**
     * Supplies the base query text through getSql(type) and runs select or pageSelect; stays null
     * until setUserDao is called.
     */
    private IDao userDao;// 用户数据层操作类
    private Logger log = LoggerFactory.getLogger(UserListPlugin.class);
    /**
     * Read only by getOrgIds, and only when the org_act_switch setting is "1", to list the orgs
     * whose fatherId is the requested orgId.
     */
    private OrgManager orgManager;

    @Override
    public Object execute(ParamsVo vo) throws Exception {
        String orderBy = "create_time";
        ResultEntity result = new ResultEntity();
        try {
            // Set to "true" up front, so the early return for missing criteria still reports
            // "true" and differs from a normal result only by its message.
            result.setResult("true");

            //获取关联的角色信息
            String roleId = String.valueOf(vo.getParams("roleId"));
            String roleEname = String.valueOf(vo.getParams("roleEname"));
            MethodParam param = null;
            // roleId wins over roleEname. Both role branches skip every other filter and add no
            // userStatus condition.
            if (Validator.isNotNull(roleId) || Validator.isNotNull(roleEname)) {
                if (Validator.isNotNull(roleId)) {
                    // 查询角色下的用户，不需要其它的复杂查询条件
                    param = new MethodParam("UsersByRoleId", "", "", User.class.getName());
                    param.setParams("roleId", roleId);
                    // Reuses base query type 2 and narrows it to users with a RoleGive row for the
                    // role, with the id bound as :roleId.
                    param.setSqlStr(userDao.getSql(2) + " and userId in(select userId from RoleGive where roleId=:roleId)");
                } else if (Validator.isNotNull(roleEname)) {
                    // 查询角色下的用户，不需要其它的复杂查询条件
                    param = new MethodParam("UsersByRoleId", "", "", User.class.getName());
                    param.setParams("roleEname", roleEname);
                    param.setSqlStr(userDao.getSql(2) + " and userId in(select userId from RoleGive where roleEname=:roleEname)");
                }
            } else {
                // The general path. It returns null when userAll is absent and no field filter
                // matched.
                param = setMethodParams(vo, 2, orderBy);
            }
            // Reached when setMethodParams gave up. The caller gets a message instead of an empty
            // entity.
            if (Validator.isEmpty(param)) {
                result.setMessage("查询条件为空或不存在相关信息");
                return result;
            }


            String prows = Validator.getDefaultStr(String.valueOf(vo.getParams("pageSize")), String.valueOf(vo.getParams("rows")));
            String ppage = Validator.getDefaultStr(String.valueOf(vo.getParams("pageIndex")), String.valueOf(vo.getParams("page")));
            // A non-numeric value throws NumberFormatException here, which the catch below turns
            // into a "false" result.
            int pageSize = Integer.valueOf(Validator.getDefaultStr(prows, "0"));
            int pageIndex = Integer.valueOf(Validator.getDefaultStr(ppage, "0"));
            // Turns off result caching, so every call runs against the database.
            param.setResultCache(false);
            // Applied on every path, including the role queries, whose text carries no order by of
            // its own.
            param.setOrderby(orderBy + " desc");

            // Only when both are 0 is the unpaged list returned. With pageIndex 2 and no size
            // given, pageSize stays 0 and the call still goes to pageSelect.
            if (pageSize == 0 && pageIndex == 0) {
                List list = userDao.select(param);
                result.setEntity(list);
            } else {//分页
                param.setPageIndex(pageIndex);
                param.setPageSize(pageSize);
                Page page = userDao.pageSelect(param);
                result.setEntity(page);
            }

        } catch (Exception e) {
            // Every exception, from parsing or from the DAO, ends up here. The caller sees only a
            // generic message, and the cause is written to the log.
            result.setResult("false");
            log.error("执行用户查询失败 ", e);
            result.setMessage("用户查询失败！");
        }
        return result;
    }

    /**
     * 构造sql方法
     *
     * @param vo
     * @param type
     * @param orderBy
     * @return
     */
    private MethodParam setMethodParams(ParamsVo vo, int type, String orderBy) {
        // type picks the base query from userDao. Every condition appended below begins with "
        // and", so each one extends the condition the base text ends with.
        StringBuffer sb = new StringBuffer(userDao.getSql(type));
        MethodParam param = new MethodParam("ByProperty", "", "", User.class.getName());

        // When userAll is present, all field filters are skipped and only the status and ordering
        // rules apply. Without it, at least one filter must match. For example, a request with
        // only userStatus=1 gets "" back from getUserParams, and this method returns null.
        String all = String.valueOf(vo.getParams("userAll"));
        if (Validator.isNull(all)) {
            String str = getUserParams(param, vo);
            if (Validator.isNull(str))
                return null;
            sb.append(str);
        }

        // An explicit status is matched exactly. When none is given, only rows with userStatus
        // greater than -1 are kept.
        String status = String.valueOf(vo.getParams("userStatus"));
        if (Validator.isNotNull(status)) {
            sb.append(" and userStatus=:userStatus");
            param.setParams("userStatus", status);
        } else {
            sb.append(" and userStatus>-1");
        }

        // execute always passes "create_time", so the order by clause is always added on this
        // path.
        if (Validator.isNotNull(orderBy))
            sb.append(" order by " + UctStringUtil.toCamelNamed(orderBy) + " desc");

        param.setSqlStr(sb.toString());
        return param;
    }

    /**
     * 获取查询参数的方法
     *
     * @param param
     * @param vo
     * @return
     */
    private String getUserParams(MethodParam param, ParamsVo vo) {
        // Collects " and ..." conditions in a fixed order and binds each named value into param as
        // it goes. Returns "" when no request value matched.
        StringBuffer sb = new StringBuffer();

        //用户ID
        if (Validator.isNotNull(String.valueOf(vo.getParams("userIds")))) {
            // userIds cuts everything short: the list is bound and the method returns at once, so
            // every other filter is ignored. "u1,u2" binds ["u1","u2"] to in(:userIds).
            List<String> ids = getUserIds(String.valueOf(vo.getParams("userIds")));
            sb.append(" and userId in(:userIds)");
            param.setParams("userIds", ids);
            return sb.toString();
        }

        //获取操作ID
        if (Validator.isNotNull(String.valueOf(vo.getParams("actId")))) {
            // Matches users by actId through two routes joined with or: a direct ActGive row, or a
            // role held through RoleGive that has an ActGive row. Both routes use the same :actId
            // binding. The snake_case version from getactStr is also stored under the parameter
            // name actStr.
            String actId = String.valueOf(vo.getParams("actId"));
            StringBuffer actStr = new StringBuffer();
            actStr.append(" and (");
            actStr.append(" userId in ( select roleId from ActGive where actId=:actId )");
            actStr.append(" or userId in ( ");
            actStr.append(" select userId from RoleGive where roleId in(");
            actStr.append(" select roleId from ActGive where actId =:actId )");
            actStr.append(" ) ) ");
            sb.append(actStr.toString());
            param.setParams("actId", actId);
            param.setParams("actStr", getactStr(actId));
        }

        //---------------获取角色，读取其下面所有已配置的用户
        if (Validator.isNotNull(String.valueOf(vo.getParams("flowRoleId")))) {
            // Keeps users holding the role through RoleGive. The snake_case version under roleStr
            // reuses the :flowRoleId binding set just below.
            String roleId = String.valueOf(vo.getParams("flowRoleId"));
            StringBuffer roleStr = new StringBuffer();
            roleStr.append(" and userId in ( select userId from RoleGive where roleId=:flowRoleId )");
            sb.append(roleStr.toString());
            param.setParams("flowRoleId", roleId);
            param.setParams("roleStr", getRoleIdStr(roleId));
        }

        //------------- 获取操作英文标识,获取操作英文标识下的所有用户
        if (StrUtil.isNotNull(String.valueOf(vo.getParams("actEname")))) {
            // Same two-route test as actId, but the act is found through its actEname in Act. The
            // snake_case version is stored as actEnameStr.
            String actEname = String.valueOf(vo.getParams("actEname"));
            StringBuffer str = new StringBuffer();
            str.append(" and (");
            str.append(" userId in (select roleId from ActGive where actId in (select actId from Act where actEname=:actEname) )");
            str.append(" or userId in (select userId from RoleGive where roleId in(select roleId from ActGive where actId in(select actId from Act where actEname=:actEname)) )");
            str.append(" ) ");
            sb.append(str.toString());
            param.setParams("actEname", actEname);
            param.setParams("actEnameStr", actEnameStr(actEname));
        }

        //获取数据权限中的部门
        if (StrUtil.isNotNull(String.valueOf(vo.getParams("dataDeptId")))) {
            // A single dataDeptId matches DataRight rows named 'dept'. Only when it is absent is
            // the dataDeptIds list considered.
            String dataDept = String.valueOf(vo.getParams("dataDeptId"));
            sb.append(" and userId in( select userId from DataRight where dataName='dept' and dataKey=:dataDeptId )");
            param.setParams("dataDeptId", dataDept);
            param.setParams("dataDeptStr", " and user_Id in( select user_Id from uct_data_right where data_Name='dept' and data_Key=:dataDeptId )");
        } else {
            //部门数据权限实现
            String deptIds = String.valueOf(vo.getParams("dataDeptIds"));
            // dataDeptIds counts only when org_act_switch is "1". Otherwise it is ignored. "d1,d2"
            // binds ["d1","d2"] with no trimming.
            if (Validator.isNotNull(deptIds) && "1".equals(SystemTools.getInstance().getValue("org_act_switch"))) {
                sb.append(" and deptId in(:dataDeptIds)");
                param.setParams("dataDeptIds", Arrays.asList(deptIds.split(",")));
                param.setParams("dataDeptStr", " and dept_id in(:dataDeptIds)");
            }
        }
        //获取数据权限中的机构
        if (StrUtil.isNotNull(String.valueOf(vo.getParams("dataOrgId")))) {
            // Mirrors the department handling for orgs: a single dataOrgId through DataRight rows
            // named 'org', otherwise dataOrgIds gated by the same switch.
            String dataOrg = String.valueOf(vo.getParams("dataOrgId"));
            sb.append(" and userId in( select userId from DataRight where dataName='org' and dataKey=:dataOrgId )");
            param.setParams("dataOrgId", dataOrg);
            param.setParams("dataOrgStr", " and user_Id in( select user_Id from uct_data_right where data_Name='org' and data_Key=:dataOrgId )");
        } else {
            //组织机构权限实现
            String dataOrgIds = String.valueOf(vo.getParams("dataOrgIds"));
            if (Validator.isNotNull(dataOrgIds) && "1".equals(SystemTools.getInstance().getValue("org_act_switch"))) {
                sb.append(" and orgId in(:dataOrgIds)");
                param.setParams("dataOrgIds", Arrays.asList(dataOrgIds.split(",")));
                param.setParams("dataOrgStr", " and org_id in(:dataOrgIds)");
            }
        }
        //用户账号
        if (Validator.isNotNull(String.valueOf(vo.getParams("userEname")))) {
            // Partial match on both sides: "tom" is bound as "%tom%".
            sb.append(" and userEname like :userEname");
            param.setParams("userEname", "%" + String.valueOf(vo.getParams("userEname")) + "%");
        }
        //用户名称
        if (Validator.isNotNull(String.valueOf(vo.getParams("userCname")))) {
            sb.append(" and userCname like :userCname");
            param.setParams("userCname", "%" + String.valueOf(vo.getParams("userCname")) + "%");
        }
        //应用英文标识
        if (Validator.isNotNull(String.valueOf(vo.getParams("sysEname")))) {
            // From here on, every field is an exact equality on the text as received.
            sb.append(" and sysEname = :sysEname");
            param.setParams("sysEname", String.valueOf(vo.getParams("sysEname")));
        }

        //机构ID

        String orgId = String.valueOf(vo.getParams("orgId"));

        String orgIds = getOrgIds(orgId);
        if (Validator.isNull(orgIds) && Validator.isNotNull(orgId)) {
            sb.append(" and orgId=:orgId");
            param.setParams("orgId", String.valueOf(vo.getParams("orgId")));
        } else if (Validator.isNotNull(orgIds)) {
            sb.append(" and orgId in (:orgIds) ");
            param.setParams("orgIds", Arrays.asList(orgIds.split(",")));
        }

        // 机构英文标识
        if (Validator.isNotNull(String.valueOf(vo.getParams("orgEname")))) {
            // Exact match on the org's ename, applied alongside any orgId condition above.
            sb.append(" and orgEname = :orgEname");
            param.setParams("orgEname", String.valueOf(vo.getParams("orgEname")));
        }

        //部门ID
        if (Validator.isNotNull(String.valueOf(vo.getParams("deptId")))) {
            // Exact single-department match, added in addition to any dataDeptId or dataDeptIds
            // condition.
            sb.append(" and deptId = :deptId");
            param.setParams("deptId", String.valueOf(vo.getParams("deptId")));
        }

        //第三方应用用户标识
        if (Validator.isNotNull(String.valueOf(vo.getParams("appUid")))) {
            // Exact matches on the external application identifiers (this and appUname below).
            sb.append(" and appUid = :appUid");
            param.setParams("appUid", String.valueOf(vo.getParams("appUid")));
        }

        //第三方应用用户名称
        if (Validator.isNotNull(String.valueOf(vo.getParams("appUname")))) {
            sb.append(" and appUname = :appUname");
            param.setParams("appUname", String.valueOf(vo.getParams("appUname")));
        }

        //用户类型
        if (Validator.isNotNull(String.valueOf(vo.getParams("userType")))) {
            // Exact matches on user type and on location fields (province, city, address).
            sb.append(" and userType = :userType");
            param.setParams("userType", String.valueOf(vo.getParams("userType")));
        }

        //用户所在单位的省
        if (Validator.isNotNull(String.valueOf(vo.getParams("province")))) {
            sb.append(" and province = :province");
            param.setParams("province", String.valueOf(vo.getParams("province")));
        }

        //用户所在单位的市
        if (Validator.isNotNull(String.valueOf(vo.getParams("city")))) {
            sb.append(" and city = :city");
            param.setParams("city", String.valueOf(vo.getParams("city")));
        }

        //用户地址
        if (Validator.isNotNull(String.valueOf(vo.getParams("address")))) {
            sb.append(" and address = :address");
            param.setParams("address", String.valueOf(vo.getParams("address")));
        }

        //公司
        if (Validator.isNotNull(String.valueOf(vo.getParams("company")))) {
            sb.append(" and company = :company");
            param.setParams("company", String.valueOf(vo.getParams("company")));
        }

        //用户职位
        if (Validator.isNotNull(String.valueOf(vo.getParams("position")))) {
            sb.append(" and position = :position");
            param.setParams("position", String.valueOf(vo.getParams("position")));
        }

        //专业领域
        if (Validator.isNotNull(String.valueOf(vo.getParams("specField")))) {
            sb.append(" and specField = :specField");
            param.setParams("specField", String.valueOf(vo.getParams("specField")));
        }

        //毕业院校
        if (Validator.isNotNull(String.valueOf(vo.getParams("graduate")))) {
            sb.append(" and graduate = :graduate");
            param.setParams("graduate", String.valueOf(vo.getParams("graduate")));
        }

        //毕业学校
        if (Validator.isNotNull(String.valueOf(vo.getParams("school")))) {
            sb.append(" and school = :school");
            param.setParams("school", String.valueOf(vo.getParams("school")));
        }

        //学历
        if (Validator.isNotNull(String.valueOf(vo.getParams("education")))) {
            sb.append(" and education = :education");
            param.setParams("education", String.valueOf(vo.getParams("education")));
        }

        //出生日期
        if (Validator.isNotNull(String.valueOf(vo.getParams("birthday")))) {
            // birthday is compared as the raw request text, with no date parsing.
            sb.append(" and birthday = :birthday");
            param.setParams("birthday", String.valueOf(vo.getParams("birthday")));
        }

        //用户性别
        if (Validator.isNotNull(String.valueOf(vo.getParams("userSex")))) {
            sb.append(" and userSex = :userSex");
            param.setParams("userSex", String.valueOf(vo.getParams("userSex")));
        }

        //证件类型
        if (Validator.isNotNull(String.valueOf(vo.getParams("cardType")))) {
            sb.append(" and cardType = :cardType");
            param.setParams("cardType", String.valueOf(vo.getParams("cardType")));
        }

        //证件号码
        if (Validator.isNotNull(String.valueOf(vo.getParams("cardNum")))) {
            // Contact and identity fields (card, email, phones, fax) are all matched by plain
            // equality.
            sb.append(" and cardNum = :cardNum");
            param.setParams("cardNum", String.valueOf(vo.getParams("cardNum")));
        }

        //用户邮箱
        if (Validator.isNotNull(String.valueOf(vo.getParams("email")))) {
            sb.append(" and email = :email");
            param.setParams("email", String.valueOf(vo.getParams("email")));
        }

        //办公电话
        if (Validator.isNotNull(String.valueOf(vo.getParams("phone")))) {
            sb.append(" and phone = :phone");
            param.setParams("phone", String.valueOf(vo.getParams("phone")));
        }

        //手机
        if (Validator.isNotNull(String.valueOf(vo.getParams("mobile")))) {
            sb.append(" and mobile = :mobile");
            param.setParams("mobile", String.valueOf(vo.getParams("mobile")));
        }

        //传真
        if (Validator.isNotNull(String.valueOf(vo.getParams("fax")))) {
            sb.append(" and fax = :fax");
            param.setParams("fax", String.valueOf(vo.getParams("fax")));
        }

        //备注说明
        if (Validator.isNotNull(String.valueOf(vo.getParams("userRemark")))) {
            sb.append(" and userRemark = :userRemark");
            param.setParams("userRemark", String.valueOf(vo.getParams("userRemark")));
        }

        //部门名称
        if (Validator.isNotNull(String.valueOf(vo.getParams("deptName")))) {
            sb.append(" and deptName = :deptName");
            param.setParams("deptName", String.valueOf(vo.getParams("deptName")));
        }

        //bjca中间件用户userid
        if (Validator.isNotNull(String.valueOf(vo.getParams("bjcaUserid")))) {
            sb.append(" and bjcaUserid = :bjcaUserid");
            param.setParams("bjcaUserid", String.valueOf(vo.getParams("bjcaUserid")));
        }

        // Returns only the conditions. Status and ordering are added afterwards by
        // setMethodParams.
        return sb.toString();
    }

    /**
     * 构造某一角色下用户的查询条件
     *
     * @param roleId
     * @return
     */
    private String getRoleIdStr(String roleId) {
        StringBuffer str = new StringBuffer();
        str.append(" and user_Id in(select user_Id from uct_role_give where role_Id=:flowRoleId) ");
        return str.toString();
    }

    /**
     * 按IDs拆成列表, 作为参数绑定
     *
     * @param ids
     * @return
     */
    private List<String> getUserIds(String ids) {
        // Splits on commas with no trimming: "a, b" yields " b", and a trailing comma adds no
        // empty entry. The list from Arrays.asList has a fixed size.
        return Arrays.asList(ids.split(","));
    }

    /**
     * 构造机构ID列表(以逗号分隔, 由调用方作为参数绑定)
     * 开关 org_act_switch 为 1 时连同下级机构一起拼接；否则只处理以逗号分隔的多个机构ID
     *
     * @param orgId
     * @return
     */
    private String getOrgIds(String orgId) {
        // Child lookup happens only with the switch on and a non-empty orgId. The whole orgId text
        // is used as the fatherId, even if it contains commas.
        if ("1".equals(SystemTools.getInstance().getValue("org_act_switch")) && StrUtil.isNotNull(orgId)) {
            ParamsVo<Org> vo = new ParamsVo();
            Org org = new Org();
            org.setFatherId(orgId);
            vo.setObj(org);
            List<Org> orgs = orgManager.getList(vo);
            if (!Validator.isEmpty(orgs)) {
                int count = orgs.size();
                StringBuffer sb = new StringBuffer(orgId + ",");
                // Starts from orgId followed by a comma, then appends each child id. Only the last
                // child goes without a trailing comma, so o1 with children c1 and c2 gives
                // "o1,c1,c2".
                for (int i = 0; i < count; i++) {
                    if (i == count - 1) {
                        sb.append(orgs.get(i).getOrgId());
                    } else {
                        sb.append(orgs.get(i).getOrgId() + ",");
                    }
                }
                return sb.toString();
            } else {
                // No children were found. A comma list is returned unchanged, while a single id
                // falls through to "" so the caller uses plain equality.
                if (orgId.indexOf(",") != -1) {
                    return orgId;
                }
            }
        } else {
            if (StrUtil.isNotNull(orgId) && orgId.indexOf(",") != -1)
                return orgId;
        }
        // An empty result tells the caller to use the single orgId condition, or no org condition
        // at all.
        return "";
    }

    /**
     * 构造操作Ename的查询
     *
     * @param actEname
     * @return
     */
    private String actEnameStr(String actEname) {
        StringBuffer str = new StringBuffer();
        str.append(" and (");
        str.append(" user_Id in (select role_id from uct_act_give where act_Id in (select act_Id from uct_act where act_Ename=:actEname) )");
        str.append(" or user_Id in (select user_Id from uct_role_give where role_Id in(select role_Id from uct_act_give where act_Id in(select act_Id from uct_act where act_Ename=:actEname)) )");
        str.append(" ) ");
        return str.toString();
    }

    /**
     * 构造 ActId 的查询sql
     *
     * @param actId
     * @return
     */
    private String getactStr(String actId) {
        StringBuffer sb = new StringBuffer();
        sb.append(" and (");
        sb.append(" user_Id in ( select role_id from uct_act_give where act_Id=:actId )");
        sb.append(" or user_Id in ( ");
        sb.append(" select user_Id from uct_role_give where role_Id in(");
        sb.append(" select role_Id from uct_act_give where act_Id =:actId )");
        sb.append(" ) ) ");
        return sb.toString();
    }

    /**
     * Must run before execute, because every query path goes through userDao.
     */
    public void setUserDao(IDao userDao) {
        this.userDao = userDao;
    }

    /**
     * Needed only when org_act_switch is "1" and an orgId is sent.
     */
    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }
}
