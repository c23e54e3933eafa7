/*
 * Gives concrete login filters shared helpers that decide whether a path is a static file or
 * whitelisted for a system, and whether the client is a mobile browser. Other helpers pass the
 * request on, redirect to the login page, or clear the session's login state. Settings come from
 * SystemTools (cookieName, login.url) and from XmlWhiteUtils. The isOpenSecurityFilter flag is the
 * only mutable field, and subclasses set it.
 */
package com.norvevo.uct.common.filter;

import com.norvevo.database.constant.SystemTools;
import com.norvevo.passport.common.XmlWhiteUtils;
import com.norvevo.uct.common.ToolsUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 登录过滤器基类：静态资源、白名单、跳转登录页等公用方法。
 */
public abstract class UctSupperFilter implements Filter {

	private Logger log = LoggerFactory.getLogger(UctSupperFilter.class);
	/**
	 * Commas at both ends make contains match whole extensions only: a ".js" file gives ",js," and
	 * is found, but a ".json" file gives ",json," and is not.
	 */
	private static final String SUFFIX = ",js,css,png,jpg,jpeg,gif,bmp,swf,fla,ico,woff,ttf,";
	private static final String[] MOBILE = { "android", "iphone", "ipad", "ipod", "windows phone", "mobile" };

	/** 设置 is_open_security_filter */
	protected boolean isOpenSecurityFilter = false;

	/** 静态资源直接放行 */
	protected boolean jkWhite(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		int i = name.lastIndexOf('.');
		// Takes the text after the last dot of the last path segment, lower-cased. For example,
		// "/a/app.min.JS" gives "js" and passes, while "/a.b/readme" has no dot in its last
		// segment and fails.
		return i > -1 && SUFFIX.contains("," + name.substring(i + 1).toLowerCase() + ",");
	}

	/** 按 User-Agent 判断是否手机访问 */
	protected boolean JudgeIsMoblie(HttpServletRequest request) {
		String agent = request.getHeader("User-Agent");
		if (ToolsUtil.isNull(agent)) {
			return false;
		}
		agent = agent.toLowerCase();
		for (String m : MOBILE) {
			if (agent.contains(m)) {
				return true;
			}
		}
		return false;
	}

	protected void gotoPage(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
		chain.doFilter(request, response);
	}

	/** 清除会话里的登录信息和票据 Cookie */
	protected void clearLoginInfo(HttpServletRequest request, HttpServletResponse response) {
		request.getSession().removeAttribute("loginUser");
		request.getSession().removeAttribute("loginUserRoles");
		request.getSession().removeAttribute("cookieToken");
		String cookieName = SystemTools.getInstance().getValue("cookieName");
		if (ToolsUtil.isNotNull(cookieName)) {
			Cookie cookie = new Cookie(cookieName, "");
			cookie.setPath("/");
			// An empty value with max age 0 and path "/" tells the browser to drop the cookie that
			// was set at the root path.
			cookie.setMaxAge(0);
			response.addCookie(cookie);
		}
	}

	/** 白名单（white.xml）：whiteUrl 整个相等，whiteParadigm 按前缀（* 结尾） */
	protected boolean unlockPath(String path, String sysEname) {
		Map<String, ArrayList<String>> whiteMap = new HashMap<String, ArrayList<String>>();
		XmlWhiteUtils.getInstance().deWhiteXml(whiteMap, sysEname);
		if (whiteMap.get("whiteUrl").contains(path)) {
			return true;
		}
		for (String p : whiteMap.get("whiteParadigm")) {
			String dir = p.replace("*", "");
			if (dir.length() > 0 && path.startsWith(dir)) {
				return true;
			}
		}
		return false;
	}

	/** 跳转到登录页（设置 login.url），有提示时作为 error 参数带上 */
	protected void gotoLogin(HttpServletRequest request, HttpServletResponse response, String msg) throws IOException {
		String url = SystemTools.getInstance().getValue("login.url");
		if (ToolsUtil.isNull(url)) {
			url = "/login.jsp";
		}
		if (url.startsWith("/")) {
			url = request.getContextPath() + url;
		}
		if (ToolsUtil.isNotNull(msg)) {
			// With context "/app", the default "/login.jsp" and msg "no right", the redirect is
			// "/app/login.jsp?error=no+right", because URLEncoder writes a space as "+". A
			// configured URL that does not start with "/" gets no context path.
			url += (url.contains("?") ? "&" : "?") + "error=" + URLEncoder.encode(msg, "UTF-8");
		}
		response.sendRedirect(url);
	}

	/** 许可检查在服务接口（UctServiceImpl）里做，这里只记一笔 */
	protected void initLincense() {
		log.info("登录过滤器启动");
	}

	public void destroy() {
	}
}
