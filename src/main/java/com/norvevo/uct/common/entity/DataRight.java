/*
 * Carries one uct_data_right row linking a user to a data key, with a value, a remark and creation
 * audit fields, as plain accessors without checks.
 */
package com.norvevo.uct.common.entity;

import com.norvevo.api.entity.BaseEntity;

/**
 * 数据权限(dataName: org/dept, dataKey 为机构或部门ID), 表 uct_data_right
 */
public class DataRight extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String dataId;
	private String userId;
	/**
	 * userEname is a copy stored with userId, so renaming the user does not change it here.
	 */
	private String userEname;
	private String dataName;
	private String dataKey;
	/**
	 * dataValue is a free string beside dataKey, and nothing here checks that it matches the kind
	 * named by dataName.
	 */
	private String dataValue;
	private String dataRemark;
	private String createUser;
	private Long createTime;

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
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

	public String getDataName() {
		return dataName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public String getDataKey() {
		return dataKey;
	}

	public void setDataKey(String dataKey) {
		this.dataKey = dataKey;
	}

	public String getDataValue() {
		return dataValue;
	}

	public void setDataValue(String dataValue) {
		this.dataValue = dataValue;
	}

	public String getDataRemark() {
		return dataRemark;
	}

	public void setDataRemark(String dataRemark) {
		this.dataRemark = dataRemark;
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
