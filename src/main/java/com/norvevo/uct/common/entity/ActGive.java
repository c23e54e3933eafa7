/*
 * Carries one uct_act_give row: which act is granted to which target, plus copied names, a
 * temporary flag, an invalid time and creation audit fields. Every member is an accessor without
 * checks.
 */
package com.norvevo.uct.common.entity;

import com.norvevo.api.entity.BaseEntity;

/**
 * 资源授权(giveType: role/user/org/dept, roleId 为被授权对象ID), 表 uct_act_give
 */
public class ActGive extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String giveId;
	private String actId;
	private String roleId;
	/**
	 * roleEname, sysEname, actFullEname and userEname are copies kept beside the ids, and nothing
	 * here updates them when the source record is renamed.
	 */
	private String roleEname;
	private String giveType;
	private String sysEname;
	private String actFullEname;
	private String userId;
	private String userEname;
	/**
	 * tmpFlag is only stored, and nothing here gives it a fixed set of values.
	 */
	private String tmpFlag;
	private String giveRemark;
	/**
	 * invalidTime is a nullable Long that nothing here compares with the clock, so any expiry has
	 * to be applied by the code that reads it.
	 */
	private Long invalidTime;
	private String createUser;
	private Long createTime;

	public String getGiveId() {
		return giveId;
	}

	public void setGiveId(String giveId) {
		this.giveId = giveId;
	}

	public String getActId() {
		return actId;
	}

	public void setActId(String actId) {
		this.actId = actId;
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

	public String getGiveType() {
		return giveType;
	}

	public void setGiveType(String giveType) {
		this.giveType = giveType;
	}

	public String getSysEname() {
		return sysEname;
	}

	public void setSysEname(String sysEname) {
		this.sysEname = sysEname;
	}

	public String getActFullEname() {
		return actFullEname;
	}

	public void setActFullEname(String actFullEname) {
		this.actFullEname = actFullEname;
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

	public String getTmpFlag() {
		return tmpFlag;
	}

	public void setTmpFlag(String tmpFlag) {
		this.tmpFlag = tmpFlag;
	}

	public String getGiveRemark() {
		return giveRemark;
	}

	public void setGiveRemark(String giveRemark) {
		this.giveRemark = giveRemark;
	}

	public Long getInvalidTime() {
		return invalidTime;
	}

	public void setInvalidTime(Long invalidTime) {
		this.invalidTime = invalidTime;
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
}
