/*
 * Carries one uct_act row as a plain bean: identity, parent link, names, type, URL, status,
 * ordering and audit fields. Setters store values without checks, and the wrapper types leave
 * unset numbers and times as null.
 */
package com.norvevo.uct.common.entity;

import com.norvevo.api.entity.BaseEntity;

/**
 * 资源(功能菜单), 表 uct_act
 */
public class Act extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String actId;
	/**
	 * fatherId is only an id string. Nothing here ties it to another Act or stops loops, so any
	 * tree shape depends on the code that writes it.
	 */
	private String fatherId;
	private String sysEname;
	private String actEname;
	private String actCname;
	/**
	 * fullEname and fullCname are stored apart from actEname and actCname, and nothing here
	 * rebuilds them when a name or parent changes.
	 */
	private String fullEname;
	private String fullCname;
	private String actType;
	private String actUrl;
	private String actRemark;
	/**
	 * Integer and Long fields are null until set, and unboxing one, for example in a comparison
	 * with an int, throws NullPointerException.
	 */
	private Integer actStatus;
	/**
	 * subCount is a stored number, not counted from children, so it stays as last written.
	 */
	private Integer subCount;
	private Integer orderNum;
	private String createUser;
	private Long createTime;
	private String updateUser;
	private Long updateTime;
	/**
	 * Nothing in this class increments updateCount or fills the update fields; they change only
	 * through the setters.
	 */
	private Integer updateCount;

	public String getActId() {
		return actId;
	}

	public void setActId(String actId) {
		this.actId = actId;
	}

	public String getFatherId() {
		return fatherId;
	}

	public void setFatherId(String fatherId) {
		this.fatherId = fatherId;
	}

	public String getSysEname() {
		return sysEname;
	}

	public void setSysEname(String sysEname) {
		this.sysEname = sysEname;
	}

	public String getActEname() {
		return actEname;
	}

	public void setActEname(String actEname) {
		this.actEname = actEname;
	}

	public String getActCname() {
		return actCname;
	}

	public void setActCname(String actCname) {
		this.actCname = actCname;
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

	public String getActType() {
		return actType;
	}

	public void setActType(String actType) {
		this.actType = actType;
	}

	public String getActUrl() {
		return actUrl;
	}

	public void setActUrl(String actUrl) {
		this.actUrl = actUrl;
	}

	public String getActRemark() {
		return actRemark;
	}

	public void setActRemark(String actRemark) {
		this.actRemark = actRemark;
	}

	public Integer getActStatus() {
		return actStatus;
	}

	public void setActStatus(Integer actStatus) {
		this.actStatus = actStatus;
	}

	public Integer getSubCount() {
		return subCount;
	}

	public void setSubCount(Integer subCount) {
		this.subCount = subCount;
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

	public Integer getUpdateCount() {
		return updateCount;
	}

	public void setUpdateCount(Integer updateCount) {
		this.updateCount = updateCount;
	}
}
