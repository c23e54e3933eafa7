/*
 * Holds one signed-in user's context: the User record plus organisation, department, data-scope,
 * system and customer values, and a map of Act entries. It is a plain bean whose only logic is two
 * getters that read through to the User, so every other value is exactly what the code building it
 * set.
 */
package com.norvevo.uct.common;

import com.norvevo.uct.common.entity.Act;
import com.norvevo.uct.common.entity.User;

import java.io.Serializable;
import java.util.Map;

/**
 * 登录用户：用户本身，加上所在机构、部门、数据权限和功能（由 UserIntegratePlugin 生成，存于会话和缓存）。
 */
public class LoginUser implements Serializable {

	/**
	 * The fixed value lets serialized copies in the session or cache still be read after
	 * recompiling, as long as fields change compatibly. Every field type, including User, the Map
	 * implementation and its Act values, must itself be serializable, or writing fails with
	 * NotSerializableException.
	 */
	private static final long serialVersionUID = 1L;

	private User user;
	private String orgId;
	private String orgEname;
	private String orgCname;
	private String dataDomain;
	private String deptId;
	private String deptEname;
	private String deptCname;
	/**
	 * dataOrgIds and dataDeptIds are single strings, and nothing here splits or checks them, so
	 * their layout is whatever the writer used.
	 */
	private String dataOrgIds;
	private String dataDeptIds;
	private String vcode;
	private String sysFlag;
	private String useSys;
	private String actJsonStr;
	private String customerId;
	private String customerNo;
	private String customerName;
	/**
	 * The map is stored and returned by reference, so a change one caller makes to it is seen by
	 * every holder of this LoginUser.
	 */
	private Map<String, Act> actMap;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Reads through to the User instead of keeping a copy, so it returns null when no User is set
	 * and shows later changes to that User.
	 */
	public String getUserEname() {
		return user == null ? null : user.getUserEname();
	}

	/**
	 * Follows the same null rule as getUserEname.
	 */
	public String getUserId() {
		return user == null ? null : user.getUserId();
	}

	public Map<String, Act> getActMap() {
		return actMap;
	}

	public void setActMap(Map<String, Act> actMap) {
		this.actMap = actMap;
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

	public String getOrgCname() {
		return orgCname;
	}

	public void setOrgCname(String orgCname) {
		this.orgCname = orgCname;
	}

	public String getDataDomain() {
		return dataDomain;
	}

	public void setDataDomain(String dataDomain) {
		this.dataDomain = dataDomain;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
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

	public String getDataOrgIds() {
		return dataOrgIds;
	}

	public void setDataOrgIds(String dataOrgIds) {
		this.dataOrgIds = dataOrgIds;
	}

	public String getDataDeptIds() {
		return dataDeptIds;
	}

	public void setDataDeptIds(String dataDeptIds) {
		this.dataDeptIds = dataDeptIds;
	}

	public String getVcode() {
		return vcode;
	}

	public void setVcode(String vcode) {
		this.vcode = vcode;
	}

	public String getSysFlag() {
		return sysFlag;
	}

	public void setSysFlag(String sysFlag) {
		this.sysFlag = sysFlag;
	}

	public String getUseSys() {
		return useSys;
	}

	public void setUseSys(String useSys) {
		this.useSys = useSys;
	}

	public String getActJsonStr() {
		return actJsonStr;
	}

	public void setActJsonStr(String actJsonStr) {
		this.actJsonStr = actJsonStr;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getCustomerNo() {
		return customerNo;
	}

	public void setCustomerNo(String customerNo) {
		this.customerNo = customerNo;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
}
