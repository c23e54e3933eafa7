/*
 * Puts setting lookup and blank checks behind one eagerly built singleton and static helpers.
 */
package com.norvevo.uct.common;

import com.norvevo.cache.util.Validator;
import com.norvevo.database.constant.SystemTools;

/**
 * 取设置值，以及判空（null、空串和文本 "null" 都算空）。
 */
public class ToolsUtil {

	private static final ToolsUtil INSTANCE = new ToolsUtil();

	private ToolsUtil() {
	}

	public static ToolsUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * This is the only instance method, so call it through getInstance(); the checks below are
	 * static.
	 */
	public String getValueByKey(String key) {
		return SystemTools.getInstance().getValue(key);
	}

	public static boolean isNull(String str) {
		return Validator.isNull(str);
	}

	public static boolean isNotNull(String str) {
		return Validator.isNotNull(str);
	}

	public static boolean isEmpty(Object obj) {
		return Validator.isEmpty(obj);
	}
}
