// Stand-in for the vendor framework class, written for this project.
package com.norvevo.tools;

import javax.servlet.http.HttpServletRequest;

import com.norvevo.cache.util.Validator;

public class RequestTools {

	/** 客户端 IP：先看代理头，再取连接地址 */
	public static String getIp(HttpServletRequest request) {
		String ip = request.getHeader("X-Forwarded-For");
		if (Validator.isNotNull(ip) && !"unknown".equalsIgnoreCase(ip)) {
			return ip.split(",")[0].trim();
		}
		ip = request.getHeader("X-Real-IP");
		if (Validator.isNotNull(ip) && !"unknown".equalsIgnoreCase(ip)) {
			return ip.trim();
		}
		return request.getRemoteAddr();
	}
}
