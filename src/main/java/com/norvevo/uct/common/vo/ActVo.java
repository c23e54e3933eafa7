/*
 * Carries one function a user may use: its id, names and URL, plus the give type it was granted
 * under and the role id of that grant. It is a plain mutable bean with no logic, and every field
 * may be null.
 */
package com.norvevo.uct.common.vo;

/**
 * 用户可用功能：功能及其授权方式（giveType）和授权角色。
 */
public class ActVo {

	private String actId;
	private String fullEname;
	private String actUrl;
	private String giveType;
	private String roleId;

	public String getActId() {
		return actId;
	}

	public void setActId(String actId) {
		this.actId = actId;
	}

	public String getFullEname() {
		return fullEname;
	}

	public void setFullEname(String fullEname) {
		this.fullEname = fullEname;
	}

	public String getActUrl() {
		return actUrl;
	}

	public void setActUrl(String actUrl) {
		this.actUrl = actUrl;
	}

	public String getGiveType() {
		return giveType;
	}

	public void setGiveType(String giveType) {
		this.giveType = giveType;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
}
