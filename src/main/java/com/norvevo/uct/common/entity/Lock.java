/*
 * Carries one uct_lock row: names, path, type, status and remark, the act and system it belongs to
 * with copied names, an order number and audit fields, all as accessors without checks.
 */
package com.norvevo.uct.common.entity;

import com.norvevo.api.entity.BaseEntity;

/**
 * 操作锁, 表 uct_lock
 */
public class Lock extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String lockId;
	private String lockEname;
	private String lockCname;
	private String lockPath;
	private String lockType;
	/**
	 * Unlike the Integer status fields of the other entities, lockStatus and lockType are strings,
	 * so compare them with equals rather than ==.
	 */
	private String lockStatus;
	private String lockRemark;
	private String actId;
	/**
	 * actFullEname, sysEname and sysCname are copies stored beside actId and sysId, and nothing
	 * here refreshes them.
	 */
	private String actFullEname;
	private String sysId;
	private String sysEname;
	private String sysCname;
	/**
	 * orderNum is a nullable Integer, so sorting by it must deal with null first.
	 */
	private Integer orderNum;
	private String createUser;
	private Long createTime;
	private String updateUser;
	/**
	 * There is no updateCount here, unlike Act, Dept and Org, so only who last changed the row and
	 * when are kept.
	 */
	private Long updateTime;

	public String getLockId() {
		return lockId;
	}

	public void setLockId(String lockId) {
		this.lockId = lockId;
	}

	public String getLockEname() {
		return lockEname;
	}

	public void setLockEname(String lockEname) {
		this.lockEname = lockEname;
	}

	public String getLockCname() {
		return lockCname;
	}

	public void setLockCname(String lockCname) {
		this.lockCname = lockCname;
	}

	public String getLockPath() {
		return lockPath;
	}

	public void setLockPath(String lockPath) {
		this.lockPath = lockPath;
	}

	public String getLockType() {
		return lockType;
	}

	public void setLockType(String lockType) {
		this.lockType = lockType;
	}

	public String getLockStatus() {
		return lockStatus;
	}

	public void setLockStatus(String lockStatus) {
		this.lockStatus = lockStatus;
	}

	public String getLockRemark() {
		return lockRemark;
	}

	public void setLockRemark(String lockRemark) {
		this.lockRemark = lockRemark;
	}

	public String getActId() {
		return actId;
	}

	public void setActId(String actId) {
		this.actId = actId;
	}

	public String getActFullEname() {
		return actFullEname;
	}

	public void setActFullEname(String actFullEname) {
		this.actFullEname = actFullEname;
	}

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
