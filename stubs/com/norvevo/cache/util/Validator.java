// Stand-in for the vendor framework class, written for this project.
package com.norvevo.cache.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;

public class Validator {

	/** null、空串和文本 "null" 都算空 */
	public static boolean isNull(String str) {
		if (str == null) {
			return true;
		}
		String s = str.trim();
		return s.length() == 0 || "null".equals(s);
	}

	public static boolean isNotNull(String str) {
		return !isNull(str);
	}

	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof String) {
			return isNull((String) obj);
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		if (obj.getClass().isArray()) {
			return Array.getLength(obj) == 0;
		}
		return false;
	}

	public static String getDefaultStr(String str, String defaultStr) {
		return isNull(str) ? defaultStr : str;
	}

	/** 新主键：去掉横线的 UUID */
	public static String generate() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
