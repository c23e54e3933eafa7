// Stand-in for the vendor framework class, written for this project.
package com.norvevo.database.constant;

public class Validator {

	public static boolean isNull(String str) {
		return com.norvevo.cache.util.Validator.isNull(str);
	}

	public static boolean isNotNull(String str) {
		return com.norvevo.cache.util.Validator.isNotNull(str);
	}

	public static boolean isEmpty(Object obj) {
		return com.norvevo.cache.util.Validator.isEmpty(obj);
	}

	public static String getDefaultStr(String str, String defaultStr) {
		return com.norvevo.cache.util.Validator.getDefaultStr(str, defaultStr);
	}
}
