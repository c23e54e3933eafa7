/*
 * Saves an organisation from request parameters, either editing it or creating it depending on
 * whether orgId is present. A new organisation gets default fields and full names built from its
 * parent's full names. It can optionally get two top-level departments keyed by the new id. The
 * result is always "true"; the outcome is shown by the message and by whether the entity holds the
 * organisation id or an empty string.
 */
package com.norvevo.uct.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.tools.ClassToolsUtil;
import com.norvevo.uct.common.entity.Dept;
import com.norvevo.uct.common.entity.Org;
import com.norvevo.uct.manager.DeptManager;
import com.norvevo.uct.manager.OrgManager;

/**
 * 功能说明：保存机构信息
 *
 */
public class OrgSavePlugin implements PluginConnector {
    private OrgManager orgManager;
    private DeptManager deptManager;

    @Override
    public Object execute(ParamsVo vo) throws Exception {
        String orgEname = String.valueOf(vo.getParams("orgEname"));
        String orgCname = String.valueOf(vo.getParams("orgCname"));
        ResultEntity entity = new ResultEntity();
        // Both names are required. If either is missing, nothing is saved and the entity is left
        // empty.
        if (Validator.isNull(orgEname) || Validator.isNull(orgCname)) {
            entity.setMessage("机构代码与机构名称不可为空");
            entity.setEntity("");
        } else {
            Org org = new Org();
            // The bean is filled from all request parameters first. On create, buildOrgInfo then
            // overwrites most fields with explicit values and defaults.
            org = (Org) ClassToolsUtil.getInstance().convert2Bean(vo.getParams(), org);
            ParamsVo<Org> pvo = new ParamsVo<Org>();
            pvo.setObj(org);
            String orgId = String.valueOf(vo.getParams("orgId"));
            if (Validator.isNotNull(orgId)) {
                // A failed edit clears orgId, so the result reports failure. The message wording
                // is the same "添加" text for edits and creates.
                if (!orgManager.editInfo(pvo)) {
                    orgId = "";
                }
            } else {
                buildOrgInfo(vo, org);
                orgId = orgManager.saveInfo(pvo);
                String ifSaveDept = String.valueOf(vo.getParams("ifSaveDept"));
                // ifSaveDept is compared case-insensitively, so "t" also works. Departments are
                // created only if saveInfo returned a non-empty id.
                if ("T".equalsIgnoreCase(ifSaveDept) && Validator.isNotNull(orgId)) {
                    Dept dept = new Dept();
                    // The member department reuses the organisation id as its own id, and the
                    // technical department uses that id plus "_sys". For org id "X" with orgEname
                    // "acme", this gives departments "X"/"acme_member" and "X_sys"/"acme_sys",
                    // both top-level with fatherId "0".
                    dept.setDeptId(orgId);
                    dept.setDeptEname(org.getOrgEname() + "_member");
                    dept.setDeptCname("会员部");
                    dept.setDeptStatus(1);
                    dept.setOrgId(orgId);
                    dept.setDeptRemark("");
                    dept.setFullEname("");
                    dept.setFullCname("");
                    dept.setFatherId("0");
                    dept.setOrgEname(org.getOrgEname());
                    ParamsVo dvo = new ParamsVo();
                    dvo.setObj(dept);
                    this.deptManager.saveInfo(dvo);
                    //默认添加技术部门
                    dept = new Dept();
                    dept.setDeptId(orgId + "_sys");
                    dept.setDeptEname(org.getOrgEname() + "_sys");
                    dept.setDeptCname("技术部");
                    dept.setDeptStatus(1);
                    dept.setOrgId(orgId);
                    dept.setDeptRemark("");
                    dept.setFullEname("");
                    dept.setFullCname("");
                    dept.setFatherId("0");
                    dept.setOrgEname(org.getOrgEname());
                    dvo = new ParamsVo();
                    dvo.setObj(dept);
                    this.deptManager.saveInfo(dvo);
                }
            }
            entity.setEntity("");
            if (Validator.isNotNull(orgId)) {
                entity.setMessage("机构" + org.getOrgCname() + "添加成功");
                entity.setEntity(orgId);
            } else {
                entity.setMessage("机构" + org.getOrgCname() + "添加失败");
            }
        }
        entity.setResult("true");
        return entity;
    }

    /**
     * Fills creation defaults: status 1, counters 0, empty strings for absent text fields, and
     * fatherId "0" when absent. regTime copies the same millisecond value as createTime.
     */
    private Org buildOrgInfo(ParamsVo vo, Org org) {
        org.setFatherId(Validator.getDefaultStr(String.valueOf(vo.getParams("fatherId")), "0"));
        org.setOrgCode(this.getParamStr(vo, "orgCode"));
        org.setAddress(this.getParamStr(vo, "address"));
        org.setBoss(this.getParamStr(vo, "boss"));
        org.setCity(this.getParamStr(vo, "city"));
        org.setCreateUser(this.getParamStr(vo, "createUser"));
        org.setEmail(this.getParamStr(vo, "email"));
        org.setFax(this.getParamStr(vo, "fax"));
        org.setHomepage(this.getParamStr(vo, "homepage"));
        org.setLinkMan(this.getParamStr(vo, "linkMan"));
        org.setMobile(this.getParamStr(vo, "mobile"));
        org.setOrgRegMoney(this.getParamStr(vo, "orgRegMoney"));
        org.setOrgRemark(this.getParamStr(vo, "orgRemark"));
        org.setOrgScope(this.getParamStr(vo, "orgScope"));
        org.setOrgStatus(1);
        org.setOrgType(this.getParamStr(vo, "orgType"));
        org.setPhone(this.getParamStr(vo, "phone"));
        org.setProvince(this.getParamStr(vo, "province"));
        org.setPostCode(this.getParamStr(vo, "postCode"));
        org.setCreateTime(System.currentTimeMillis());
        org.setRegTime(org.getCreateTime());
        org.setSysEname(this.getParamStr(vo, "sysEname"));
        org.setOrgId(this.getParamStr(vo, "orgId"));
        org.setUpdateCount(0);
        org.setSubCount(0);
        // Full names start as "/" plus the organisation's own name. If the parent is found, they
        // become the parent's full name, then "/", then the name; for example parent "/root" with
        // child "sub" gives "/root/sub". If the parent is not found, the single-level form is
        // kept.
        org.setFullEname("/" + org.getOrgEname());
        org.setFullCname("/" + org.getOrgCname());
        //如果存在父级机构ID,则在全称前拼接父机构的全称
        if (!"0".equals(org.getFatherId())) {
            ParamsVo<Org> pvo = new ParamsVo<Org>();
            pvo.setInfoId(org.getFatherId());
            Org porg = (Org) this.orgManager.getInfoById(pvo);
            if (!Validator.isEmpty(porg)) {
                org.setFullEname(porg.getFullEname() + "/" + org.getOrgEname());
                org.setFullCname(porg.getFullCname() + "/" + org.getOrgCname());
            }
        }
        return org;
    }

    /**
     * 获取Vo中指定属性的值
     *
     * @param vo       参数VO
     * @param attrName 参数属性名称
     * @return
     */
    private String getParamStr(ParamsVo vo, String attrName) {
        return Validator.getDefaultStr(String.valueOf(vo.getParams(attrName)), "");
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public void setDeptManager(DeptManager deptManager) {
        this.deptManager = deptManager;
    }
}
