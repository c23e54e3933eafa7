// Stand-in for the vendor framework class, written for this project.
package com.norvevo.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/** 日期格式 */
	public enum FmtStr {
		CN_yyyyMMdd_HHmmss("yyyy年MM月dd日 HH:mm:ss");

		private final String pattern;

		FmtStr(String pattern) {
			this.pattern = pattern;
		}

		public String getPattern() {
			return pattern;
		}
	}

	public static long toLong(Date date) {
		return date.getTime();
	}

	/** 毫秒数转文本，null 时为 "" */
	public static String longToStr(Long time, FmtStr fmt) {
		if (time == null) {
			return "";
		}
		return new SimpleDateFormat(fmt.getPattern()).format(new Date(time));
	}
}
