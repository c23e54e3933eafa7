/*
 * Carries one uct_role row: names, remark, status, delStatus, system and audit fields, all as
 * plain accessors without checks.
 */
package com.norvevo.uct.common.entity;

import com.norvevo.api.entity.BaseEntity;

/**
 * 角色(delStatus 存所属机构ID), 表 uct_role
 */
public class Role extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String roleId;
	private String roleEname;
	private String roleCname;
	private String roleRemark;
	/**
	 * roleStatus is a nullable Integer, so check for null before unboxing.
	 */
	private Integer roleStatus;
	/**
	 * Because delStatus is typed String, an id string fits without conversion, but nothing here
	 * checks that it names an existing organisation.
	 */
	private String delStatus;
	/**
	 * Role keeps a system name rather than a sysId, and nothing here checks it against a Sys row.
	 */
	private String sysEname;
	private String createUser;
	private Long createTime;
	private String updateUser;
	private Long updateTime;
	/**
	 * Nothing in this class increments updateCount; only setUpdateCount changes it.
	 */
	private Integer updateCount;

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleEname() {
		return roleEname;
	}

	public void setRoleEname(String roleEname) {
		this.roleEname = roleEname;
	}

	public String getRoleCname() {
		return roleCname;
	}

	public void setRoleCname(String roleCname) {
		this.roleCname = roleCname;
	}

	public String getRoleRemark() {
		return roleRemark;
	}

	public void setRoleRemark(String roleRemark) {
		this.roleRemark = roleRemark;
	}

	public Integer getRoleStatus() {
		return roleStatus;
	}

	public void setRoleStatus(Integer roleStatus) {
		this.roleStatus = roleStatus;
	}

	public String getDelStatus() {
		return delStatus;
	}

	public void setDelStatus(String delStatus) {
		this.delStatus = delStatus;
	}

	public String getSysEname() {
		return sysEname;
	}

	public void setSysEname(String sysEname) {
		this.sysEname = sysEname;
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
