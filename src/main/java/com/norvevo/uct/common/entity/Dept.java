/*
 * Carries one uct_dept row: its organisation, parent, names, code, full names, status, system and
 * audit fields. Values pass straight through the setters without checks.
 */
package com.norvevo.uct.common.entity;

import com.norvevo.api.entity.BaseEntity;

/**
 * 部门, 表 uct_dept
 */
public class Dept extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String deptId;
	private String orgId;
	/**
	 * orgEname is a stored copy kept beside orgId, and nothing here keeps it equal to the
	 * organisation's current name.
	 */
	private String orgEname;
	/**
	 * fatherId is only an id string. Nothing here checks that it names a department of the same
	 * orgId or stops loops.
	 */
	private String fatherId;
	private String deptEname;
	private String deptCname;
	private String deptCode;
	/**
	 * The full names are stored, not built from the parent chain, so they go stale if a parent is
	 * renamed and no writer refreshes them.
	 */
	private String fullEname;
	private String fullCname;
	private String deptRemark;
	/**
	 * deptStatus is a nullable Integer, so check for null or use equals instead of unboxing.
	 */
	private Integer deptStatus;
	private String sysEname;
	/**
	 * subCount is stored, not counted, and stays as last written.
	 */
	private Integer subCount;
	private String createUser;
	private Long createTime;
	private String updateUser;
	private Long updateTime;
	/**
	 * Nothing in this class increments updateCount; only setUpdateCount changes it.
	 */
	private Integer updateCount;

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrgEname() {
		return orgEname;
	}

	public void setOrgEname(String orgEname) {
		this.orgEname = orgEname;
	}

	public String getFatherId() {
		return fatherId;
	}

	public void setFatherId(String fatherId) {
		this.fatherId = fatherId;
	}

	public String getDeptEname() {
		return deptEname;
	}

	public void setDeptEname(String deptEname) {
		this.deptEname = deptEname;
	}

	public String getDeptCname() {
		return deptCname;
	}

	public void setDeptCname(String deptCname) {
		this.deptCname = deptCname;
	}

	public String getDeptCode() {
		return deptCode;
	}

	public void setDeptCode(String deptCode) {
		this.deptCode = deptCode;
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

	public String getDeptRemark() {
		return deptRemark;
	}

	public void setDeptRemark(String deptRemark) {
		this.deptRemark = deptRemark;
	}

	public Integer getDeptStatus() {
		return deptStatus;
	}

	public void setDeptStatus(Integer deptStatus) {
		this.deptStatus = deptStatus;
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
