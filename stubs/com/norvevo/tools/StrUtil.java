// Stand-in for the vendor framework class, written for this project.
package com.norvevo.tools;

import org.springframework.beans.BeanUtils;

import com.norvevo.cache.util.Validator;

public class StrUtil {

	public static boolean isNull(String str) {
		return Validator.isNull(str);
	}

	public static boolean isNotNull(String str) {
		return Validator.isNotNull(str);
	}

	public static boolean isEmpty(Object obj) {
		return Validator.isEmpty(obj);
	}

	/** 空（含文本 "null"）时取默认值 */
	public static String doNull(String str, String defaultStr) {
		return Validator.getDefaultStr(str, defaultStr);
	}

	/** {"a","b"} , "," , "'" -> 'a','b' */
	public static String strArrayToStr(String[] values, String split, String quote) {
		StringBuilder sb = new StringBuilder();
		if (values == null) {
			return "";
		}
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(split);
			}
			sb.append(quote).append(values[i]).append(quote);
		}
		return sb.toString();
	}

	/** 同类新对象，属性逐个复制（浅复制） */
	public static Object clone(Object obj) {
		if (obj == null) {
			return null;
		}
		Object copy = BeanUtils.instantiateClass(obj.getClass());
		BeanUtils.copyProperties(obj, copy);
		return copy;
	}
}
