/*
 * Carries one uct_role_org row pairing a roleId with an orgId under its own roleOrgId. Nothing
 * here stops two rows from holding the same pair.
 */
package com.norvevo.uct.common.entity;

import com.norvevo.api.entity.BaseEntity;

/**
 * 角色机构关系, 表 uct_role_org
 */
public class RoleOrg extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String roleOrgId;
	private String roleId;
	private String orgId;

	public String getRoleOrgId() {
		return roleOrgId;
	}

	public void setRoleOrgId(String roleOrgId) {
		this.roleOrgId = roleOrgId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
}
