/*
 * Reuses every User field and accessor unchanged, adding only its own serialization id.
 */
package com.norvevo.uct.common.entity;

/**
 * 已删除用户备份(属性同 User), 表 uct_user_back
 */
public class UserBack extends User {

	private static final long serialVersionUID = 1L;
}
