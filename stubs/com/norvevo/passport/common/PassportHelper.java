// Stand-in for the vendor framework class, written for this project.
package com.norvevo.passport.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import com.norvevo.database.constant.SystemTools;

/** 登录票据相关：读 Cookie、取地址后缀、SHA1 */
public class PassportHelper {

	private static final PassportHelper INSTANCE = new PassportHelper();

	private PassportHelper() {
	}

	public static PassportHelper getInstance() {
		return INSTANCE;
	}

	/** 票据：名为设置 cookieName 的 Cookie 的值 */
	public String getTokenId(HttpServletRequest request) {
		return getCurrCookie(request, SystemTools.getInstance().getValue("cookieName"));
	}

	/** 指定名字的 Cookie 的值，没有时为 null */
	public String getCurrCookie(HttpServletRequest request, String name) {
		Cookie[] cookies = request.getCookies();
		if (cookies == null || name == null) {
			return null;
		}
		for (Cookie c : cookies) {
			if (name.equals(c.getName())) {
				return c.getValue();
			}
		}
		return null;
	}

	/** 地址最后一段的扩展名（不含点），没有时为 "" */
	public String parseUrlSuffix(String url) {
		if (url == null) {
			return "";
		}
		String name = url.substring(url.lastIndexOf('/') + 1);
		int i = name.lastIndexOf('.');
		return i < 0 ? "" : name.substring(i + 1);
	}

	/** SHA-1 摘要，小写十六进制 */
	public String SHA1(String str) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-1").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
