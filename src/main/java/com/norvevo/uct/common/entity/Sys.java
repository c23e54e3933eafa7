/*
 * Carries one uct_sys row: names, a password value, IP-check settings, remark, status, delStatus,
 * owning organisation, order and audit fields, as plain accessors without checks.
 */
package com.norvevo.uct.common.entity;

import com.norvevo.api.entity.BaseEntity;

/**
 * 系统, 表 uct_sys
 */
public class Sys extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String sysId;
	private String sysEname;
	private String sysCname;
	/**
	 * getSysPass returns the stored string unchanged, so any encoding is whatever the setter was
	 * given.
	 */
	private String sysPass;
	/**
	 * checkIp and allowIplist are free strings, and nothing here parses the list or decides when
	 * it applies.
	 */
	private String checkIp;
	private String allowIplist;
	private String sysRemark;
	/**
	 * sysStatus is a nullable Integer, so check for null before unboxing.
	 */
	private Integer sysStatus;
	/**
	 * delStatus is a String here too, and nothing in this class gives it a fixed set of values.
	 */
	private String delStatus;
	private String orgId;
	/**
	 * orderNum is a nullable Integer, so sorting by it must deal with null.
	 */
	private Integer orderNum;
	private String createUser;
	private Long createTime;
	private String updateUser;
	private Long updateTime;

	public String getSysId() {
		return sysId;
	}

	public void setSysId(String sysId) {
		this.sysId = sysId;
	}

	public String getSysEname() {
		return sysEname;
	}

	public void setSysEname(String sysEname) {
		this.sysEname = sysEname;
	}

	public String getSysCname() {
		return sysCname;
	}

	public void setSysCname(String sysCname) {
		this.sysCname = sysCname;
	}

	public String getSysPass() {
		return sysPass;
	}

	public void setSysPass(String sysPass) {
		this.sysPass = sysPass;
	}

	public String getCheckIp() {
		return checkIp;
	}

	public void setCheckIp(String checkIp) {
		this.checkIp = checkIp;
	}

	public String getAllowIplist() {
		return allowIplist;
	}

	public void setAllowIplist(String allowIplist) {
		this.allowIplist = allowIplist;
	}

	public String getSysRemark() {
		return sysRemark;
	}

	public void setSysRemark(String sysRemark) {
		this.sysRemark = sysRemark;
	}

	public Integer getSysStatus() {
		return sysStatus;
	}

	public void setSysStatus(Integer sysStatus) {
		this.sysStatus = sysStatus;
	}

	public String getDelStatus() {
		return delStatus;
	}

	public void setDelStatus(String delStatus) {
		this.delStatus = delStatus;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public Integer getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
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
}
