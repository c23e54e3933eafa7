/*
 * Static string helpers that keep no state.
 */
package com.norvevo.uct.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class UctStringUtil {

	/**
	 * Only an underscore followed by a letter or digit is rewritten: "a__b" becomes "a_B", and a
	 * trailing "_" is kept.
	 */
	private static final Pattern UNDERLINE = Pattern.compile("_([A-Za-z0-9])");

	/**
	 * 列名转属性名, 如 "create_time desc" → "createTime desc"
	 */
	public static String toCamelNamed(String str) {
		if (str == null) {
			return null;
		}
		Matcher m = UNDERLINE.matcher(str);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, m.group(1).toUpperCase());
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 用户的管理员标识(同 LoginUser.sysFlag): delStatus, 为空时返回 null, 由调用方取默认值
	 */
	public static String getSysFlag(String sysEname, String delStatus) {
		// sysEname is never read, and the literal text "null" also counts as missing.
		if (delStatus == null || delStatus.trim().length() == 0 || "null".equals(delStatus)) {
			return null;
		}
		return delStatus;
	}
}
