/*
 * Carries one uct_role_give row tying a user to a role, with copied names, system, status, remark,
 * a temporary flag and audit fields, as plain accessors.
 */
package com.norvevo.uct.common.entity;

import com.norvevo.api.entity.BaseEntity;

/**
 * 用户角色关系, 表 uct_role_give
 */
public class RoleGive extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String giveId;
	private String roleId;
	/**
	 * roleEname and userEname are copies beside roleId and userId, and nothing here refreshes them
	 * after a rename.
	 */
	private String roleEname;
	private String userId;
	private String userEname;
	private String sysEname;
	/**
	 * giveStatus is a nullable Integer, so check for null before unboxing.
	 */
	private Integer giveStatus;
	private String giveRemark;
	/**
	 * tmpFlag is only stored, and nothing in this class gives it a fixed set of values.
	 */
	private String tmpFlag;
	private String createUser;
	private Long createTime;
	/**
	 * The row has updateUser but no updateTime or updateCount, so only who last changed it is
	 * kept.
	 */
	private String updateUser;

	public String getGiveId() {
		return giveId;
	}

	public void setGiveId(String giveId) {
		this.giveId = giveId;
	}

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

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserEname() {
		return userEname;
	}

	public void setUserEname(String userEname) {
		this.userEname = userEname;
	}

	public String getSysEname() {
		return sysEname;
	}

	public void setSysEname(String sysEname) {
		this.sysEname = sysEname;
	}

	public Integer getGiveStatus() {
		return giveStatus;
	}

	public void setGiveStatus(Integer giveStatus) {
		this.giveStatus = giveStatus;
	}

	public String getGiveRemark() {
		return giveRemark;
	}

	public void setGiveRemark(String giveRemark) {
		this.giveRemark = giveRemark;
	}

	public String getTmpFlag() {
		return tmpFlag;
	}

	public void setTmpFlag(String tmpFlag) {
		this.tmpFlag = tmpFlag;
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
}
