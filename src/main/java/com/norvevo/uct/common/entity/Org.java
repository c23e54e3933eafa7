/*
 * Carries one uct_org row: hierarchy, names, code, domain, company details, contact and address
 * fields, status, system, child count, registration time and audit fields. Every member is an
 * accessor that stores or returns the value unchanged, so any format rule for a field lives in
 * whoever sets it.
 */
package com.norvevo.uct.common.entity;

import com.norvevo.api.entity.BaseEntity;

/**
 * 机构, 表 uct_org
 */
public class Org extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String orgId;
	/**
	 * fatherId is only an id string. Nothing here ties it to another Org or stops loops.
	 */
	private String fatherId;
	private String orgEname;
	private String orgCname;
	/**
	 * fullEname and fullCname are stored separately and are not rebuilt here when orgEname,
	 * orgCname or the parent changes.
	 */
	private String fullEname;
	private String fullCname;
	private String orgCode;
	/**
	 * orgDomain is a plain string, and nothing here checks its form or whether it is unique.
	 */
	private String orgDomain;
	private String boss;
	private String orgType;
	/**
	 * orgRegMoney is a String, so no arithmetic or rounding happens here. Callers that need a
	 * number must parse it and handle text that does not parse.
	 */
	private String orgRegMoney;
	private String orgScope;
	private String homepage;
	private String linkMan;
	/**
	 * phone, fax, mobile and postCode are strings, which keeps leading zeros and signs such as +.
	 * No format is checked.
	 */
	private String phone;
	private String fax;
	private String mobile;
	/**
	 * email and homepage are stored as given, with no syntax check.
	 */
	private String email;
	private String province;
	private String city;
	private String address;
	private String postCode;
	private String orgRemark;
	/**
	 * orgStatus is a nullable Integer, so check for null before unboxing.
	 */
	private Integer orgStatus;
	private String sysEname;
	/**
	 * subCount is stored, not counted from children, and stays as last written.
	 */
	private Integer subCount;
	/**
	 * regTime is a Long separate from createTime, and both are null until set.
	 */
	private Long regTime;
	private String createUser;
	private Long createTime;
	private String updateUser;
	private Long updateTime;
	/**
	 * Nothing in this class increments updateCount; it changes only through setUpdateCount.
	 */
	private Integer updateCount;

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getFatherId() {
		return fatherId;
	}

	public void setFatherId(String fatherId) {
		this.fatherId = fatherId;
	}

	public String getOrgEname() {
		return orgEname;
	}

	public void setOrgEname(String orgEname) {
		this.orgEname = orgEname;
	}

	public String getOrgCname() {
		return orgCname;
	}

	public void setOrgCname(String orgCname) {
		this.orgCname = orgCname;
	}

	public String getFullEname() {
		return fullEname;
	}

	public void setFullEname(String fullEname) {
		this.fullEname = fullEname;
	}

	public String getFullCname() {
		return fullCname;
	}

	public void setFullCname(String fullCname) {
		this.fullCname = fullCname;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public String getOrgDomain() {
		return orgDomain;
	}

	public void setOrgDomain(String orgDomain) {
		this.orgDomain = orgDomain;
	}

	public String getBoss() {
		return boss;
	}

	public void setBoss(String boss) {
		this.boss = boss;
	}

	public String getOrgType() {
		return orgType;
	}

	public void setOrgType(String orgType) {
		this.orgType = orgType;
	}

	public String getOrgRegMoney() {
		return orgRegMoney;
	}

	public void setOrgRegMoney(String orgRegMoney) {
		this.orgRegMoney = orgRegMoney;
	}

	public String getOrgScope() {
		return orgScope;
	}

	public void setOrgScope(String orgScope) {
		this.orgScope = orgScope;
	}

	public String getHomepage() {
		return homepage;
	}

	public void setHomepage(String homepage) {
		this.homepage = homepage;
	}

	public String getLinkMan() {
		return linkMan;
	}

	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public String getOrgRemark() {
		return orgRemark;
	}

	public void setOrgRemark(String orgRemark) {
		this.orgRemark = orgRemark;
	}

	public Integer getOrgStatus() {
		return orgStatus;
	}

	public void setOrgStatus(Integer orgStatus) {
		this.orgStatus = orgStatus;
	}

	public String getSysEname() {
		return sysEname;
	}

	public void setSysEname(String sysEname) {
		this.sysEname = sysEname;
	}

	public Integer getSubCount() {
		return subCount;
	}

	public void setSubCount(Integer subCount) {
		this.subCount = subCount;
	}

	public Long getRegTime() {
		return regTime;
	}

	public void setRegTime(Long regTime) {
		this.regTime = regTime;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	public Integer getUpdateCount() {
		return updateCount;
	}

	public void setUpdateCount(Integer updateCount) {
		this.updateCount = updateCount;
	}
}
