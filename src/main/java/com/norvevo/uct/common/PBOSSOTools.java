/*
 * Reads the LoginUser stored in the HTTP session.
 */
package com.norvevo.uct.common;

import javax.servlet.http.HttpServletRequest;

/**
 * 登录信息工具：会话里的登录用户（登录过滤器写入 "loginUser"）。
 */
public class PBOSSOTools {

	public static LoginUser getLoginUser(HttpServletRequest request) {
		// Returns null when no attribute is stored, and getSession() opens a new session if none
		// exists.
		return (LoginUser) request.getSession().getAttribute("loginUser");
	}
}
