/*
 * Servlet filter that gates requests with a passport ticket. doFilter lets static files and
 * monitoring endpoints through at once. A tokenId parameter is handed to outwardSys, which sets
 * the ticket cookies. Otherwise the ticket cookie must map to a Token in the "loginToken" cache;
 * if it does not, the request goes to login_url unless actPathGoto finds the path unlocked. With a
 * Token the filter may bounce the browser to a client's cookie-setting URL; if not, it loads the
 * LoginUser through initLoginUser and checks unlocked paths, the unity_noright_url prefixes and,
 * when usage_patterns is "1", canAccess. The configuration fields come from initValue at init and
 * are read again whenever ConfigUtil reports a changed file.
 */
package com.norvevo.uct.common.filter;

import com.norvevo.api.manager.ProxyManager;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.database.constant.SpringContextLoader;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.oscache.OsCacheManager;
import com.norvevo.passport.common.DesUtils;
import com.norvevo.passport.common.PassportHelper;
import com.norvevo.passport.common.XmlWhiteUtils;
import com.norvevo.passport.entity.Token;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.ToolsUtil;
import com.norvevo.uct.common.entity.Act;
import com.norvevo.uct.common.entity.Role;
import com.norvevo.uct.service.plugins.ActCacheHelper;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SsoServerFilter implements Filter {

	private Logger log = LoggerFactory.getLogger(SsoServerFilter.class);
	/**
	 * Checked with contains against this whole comma string, so a lowercased suffix such as "png"
	 * or "css" skips every check below.
	 */
	private final static String SUFFIX = "js,css,png,jpg,gif,bmp,swf,fla,ico";
	/**
	 * These five values come from SystemTools in initValue and stay empty until init runs.
	 */
	private String COOKIENAME = "";
	private String login_url = "";
	private String white_url = "";
	private String jumpUrl = "";
	private String rpc_service_url = "";
	private ProxyManager uctProxyManager;

	/**
	 * Only the keys are read: actPathGoto matches them anywhere inside the servlet path, e.g.
	 * "/uct/service/" lets "/x/uct/service/list" through.
	 */
	private Map<String, String> unLockMap = new HashMap<String, String>(); // 基本不检查地址
	/**
	 * Refilled by XmlWhiteUtils.deWhiteXml on every unlockPath call, which then expects lists
	 * under the keys "whiteUrl" and "whiteParadigm".
	 */
	private Map<String, ArrayList<String>> whiteMap = new HashMap<String, ArrayList<String>>();
	private String errorPage = "";

	/**
	 * jkWhite passes a path equal to one of these or under it, e.g. "/health" and "/health/db",
	 * but not "/healthcheck".
	 */
	private List<String> whiteJK = new ArrayList<String>() {
		{
			add("/health");
			add("/info");
			add("/auditevents");
			add("/metrics");
			add("/logfile");
			add("/loggers");
			add("/jolokia");
			add("/flyway");
			add("/liquibase");
			add("/dump");
			add("/heapdump");
			add("/auditevents");
			add("/env");
			add("/turbine");
			add("/trace");
			add("/hystrix");
			add("/api");
			add("/refresh");
		}
	};

	/**
	 * The Spring bean is looked up here, so the Spring context must already be loaded when the
	 * container starts this filter; errorPage defaults to "/" and is later prefixed with the
	 * context path.
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		unLockMap.put("/common/image.jsp", "");
		unLockMap.put("/uct/service/", "");
		unLockMap.put("/passport/outside", "");
		unLockMap.put("/login.jsp", "");
		unLockMap.put("/mobile/service", "");
		unLockMap.put("/error.action", "");
		errorPage = StrUtil.doNull(filterConfig.getInitParameter("errorPage"), "/");
		initValue();
		uctProxyManager = (ProxyManager) SpringContextLoader.getBean("uctProxyManager");
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse resp = (HttpServletResponse) response;

		// No-cache headers are set before any check, so every response, including those passed
		// straight through, is marked uncacheable.
		resp.setCharacterEncoding("UTF-8");
		resp.setDateHeader("expires", 0);
		resp.setHeader("Cache-Control", "no-cache");
		resp.setHeader("pragma", "no-cache");

		req.setCharacterEncoding("UTF-8");
		// 获取:请求参数
		final String sysEname = request.getParameter("sys");
		final String setCookieUrl = request.getParameter("cset");
		final String goUrl = request.getParameter("go");
		final String clientId = request.getParameter("_client");
		final String ptlang = request.getParameter("ptlang");
		final String uri = req.getRequestURI();
		final String servletPath = req.getServletPath();
		String suffix = PassportHelper.getInstance().parseUrlSuffix(uri);
		suffix = suffix.toLowerCase();
		if (StrUtil.isNotNull(suffix) && SUFFIX.contains(suffix)) {
			chain.doFilter(req, resp);
			return;
		}
		if (jkWhite(req.getServletPath())) {
			chain.doFilter(req, resp);
			return;
		}

		// The passport cookie value is the key into the "loginToken" cache; the _uc.sso cookie is
		// only echoed back in the client redirect below.
		String tokenCookie = PassportHelper.getInstance().getTokenId(req); // passport票据-->Cookie
		String ucsso = PassportHelper.getInstance().getCurrCookie(req, "_uc.sso");

		// Reloading here means a changed cookie name or login URL takes effect without restarting
		// the filter.
		if (ConfigUtil.getInstance().checkFileUpdate("")) {
			initValue();
		}

		String pkt = req.getParameter("tokenId"); // 输入票据
		// An incoming ticket takes precedence over the cookie; once outwardSys has answered,
		// doFilter returns without calling the chain.
		if (!StrUtil.isNull(pkt)) {
			outwardSys(goUrl, pkt, setCookieUrl, ptlang, req, resp);
			return;
		}
		// 获取当前tokenId
		final Token token = (Token) SystemTools.getInstance().getCache("loginToken").getCacheCloneByKey(tokenCookie);
		if (ToolsUtil.isEmpty(token)) {
			// Without a valid Token only unlocked paths continue; everything else goes to the
			// configured login URL.
			if (actPathGoto(req)) {
				chain.doFilter(request, response);
				return;
			}
			resp.sendRedirect(login_url);
			return;
		}

		// A logged-in user sent by a client system with sys, cset, go and _client is redirected
		// back to cset with the ticket, so the client can set its own cookie; cset must be on this
		// host.
		if (!ToolsUtil.isNull(sysEname) && !ToolsUtil.isNull(setCookieUrl) && !ToolsUtil.isNull(goUrl) && !ToolsUtil.isNull(clientId)
				&& isLocalUrl(req, setCookieUrl)) {
			req.setAttribute("tokenId", token.getTokenId());
			resp.sendRedirect(setCookieUrl + "?ticket=" + token.getTokenId() + "&go=" + goUrl + "&ucsso=" + ucsso);
			return;
		}
		// The Token holds the ename encrypted; initLoginUser decrypts it only when no LoginUser is
		// cached for this cookie.
		final String desEname = token.getUserEname();
		final LoginUser loginUser = initLoginUser(req, resp, tokenCookie, desEname);
		if (actPathGoto(req)) {
			chain.doFilter(request, response);
			return;
		}
		// Comma-separated prefixes that need a login but no permission check; empty entries are
		// skipped, e.g. "/home,,/my" lets "/my/page" through.
		String onlyLoginUrl = ToolsUtil.getInstance().getValueByKey("unity_noright_url");
		if (ToolsUtil.isNotNull(onlyLoginUrl)) {
			String[] wus = onlyLoginUrl.split(",");
			for (int i = 0; i < wus.length; i++) {
				String wurl = wus[i];
				if (ToolsUtil.isNotNull(wurl) && servletPath.startsWith(wurl)) {
					chain.doFilter(request, response);
					return;
				}
			}
		}
		final String ctxpath = req.getContextPath();
		// Permissions are checked only when usage_patterns is "1"; otherwise any logged-in user
		// gets through. The error message goes into the session because the browser is redirected,
		// not forwarded.
		if ("1".equals(SystemTools.getInstance().getValue("usage_patterns")) && !canAccess(loginUser, servletPath)) {
			req.getSession().setAttribute("errorMsg", "对不起,您没有访问权限!!");
			resp.sendRedirect(ctxpath + errorPage);
			log.error("没有操作权限");
			return;
		}
		chain.doFilter(request, response);
	}

	/**
	 * True when the path contains an unLockMap key, occurs anywhere inside the white.url string,
	 * or matches the XML whitelist via unlockPath.
	 */
	private boolean actPathGoto(HttpServletRequest request) {
		String servletPath = request.getServletPath();
		Iterator<String> it = unLockMap.keySet().iterator();
		while (it.hasNext()) {
			String url = it.next();
			if (servletPath.indexOf(url) > -1) {
				return true;
			}
		}
		if (white_url.contains(servletPath)) {
			return true;
		}
		if (unlockPath(servletPath)) {
			return true;
		}
		return false;
	}

	/**
	 * Handles a ticket given as tokenId. An unknown ticket sends the browser to go when that is on
	 * this host, else to login_url. With go set, the ticket is accepted only when ptlang equals
	 * the SHA-1 of five strings sorted and joined, and cset is on this host; then both cookies are
	 * set and the browser goes to cset plus "/cset". A mismatch forwards to jumpUrl. Without go,
	 * the cookies and the tokenId attribute are set and no redirect follows.
	 */
	private void outwardSys(String goUrl, String pkt, String setCookieUrl, String ptlang, HttpServletRequest req, HttpServletResponse resp)
			throws IOException, ServletException {
		final Token token = (Token) SystemTools.getInstance().getCache("loginToken").getCacheCloneByKey(pkt);
		if (ToolsUtil.isEmpty(token)) {
			resp.sendRedirect(ToolsUtil.isNull(goUrl) || !isLocalUrl(req, goUrl) ? login_url : goUrl);
			return;
		}

		final String userName = DesUtils.getInstance().decrypt(token.getUserEname());
		if (!ToolsUtil.isNull(pkt) && !ToolsUtil.isNull(goUrl)) {
			ArrayList<String> lst = new ArrayList<String>();
			lst.add(rpc_service_url);
			lst.add(pkt);
			lst.add(setCookieUrl);
			lst.add(goUrl);
			lst.add("apache");
			// Sorting fixes the join order, so the caller must sort the same five strings before
			// hashing, e.g. with rpc URL "b", ticket "a" and so on, "a" is hashed first.
			Collections.sort(lst);
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < lst.size(); i++) {
				sb.append(lst.get(i));
			}
			final String ptlangSha1 = PassportHelper.getInstance().SHA1(sb.toString());
			log.debug("rpc_url msg:[{}]" + rpc_service_url);
			log.debug("pkt msg:[***]");
			log.debug("setCookieUrl msg:[{}]" + setCookieUrl);
			log.debug("goUrl msg:[{}]" + goUrl);
			log.debug("ptlangSha1=" + ptlangSha1 + "; ptlang=" + ptlang);
			if (ptlangSha1.equals(ptlang) && isLocalUrl(req, setCookieUrl)) {
				// Session cookies (max age -1) on path "/" so every page of the site sends the
				// ticket; _uc.sso carries the decrypted user name.
				Cookie ticket = new Cookie(COOKIENAME, pkt);
				ticket.setPath("/");
				ticket.setMaxAge(-1);
				resp.addCookie(ticket);
				Cookie ucss = new Cookie("_uc.sso", userName);
				ucss.setPath("/");
				ucss.setMaxAge(-1);
				resp.addCookie(ucss);
				req.setAttribute("tokenId", token.getTokenId());
				resp.sendRedirect(setCookieUrl + "/cset?ticket=" + token.getTokenId() + "&go=" + goUrl + "&ucsso=" + userName);
			} else {
				log.debug("passport msg:[{}]=Keys Are Different");
				req.getRequestDispatcher(jumpUrl).forward(req, resp);
			}
			return;
		}
		Cookie ticket = new Cookie(COOKIENAME, pkt);
		ticket.setPath("/");
		ticket.setMaxAge(-1);
		resp.addCookie(ticket);
		Cookie ucss = new Cookie("_uc.sso", userName);
		ucss.setPath("/");
		ucss.setMaxAge(-1);
		resp.addCookie(ucss);
		req.setAttribute("tokenId", token.getTokenId());
	}

	/**
	 * Returns the LoginUser cached under the cookie. On a miss it decrypts loginName and asks
	 * uctProxyManager for the "loginUser" service. On success it caches the user under the cookie
	 * and sets loginUser and sysUser in the session; roles go into the session and the customer
	 * cache only when that cache has none for the user id. Returns null for an empty cookie or a
	 * failed lookup.
	 */
	private LoginUser initLoginUser(HttpServletRequest request, HttpServletResponse response, String cookieValue, String loginName) {
		LoginUser loginUser = null;
		if (ToolsUtil.isNotNull(cookieValue)) {
			loginUser = OsCacheManager.getInstance().getLoginUser(cookieValue);
			if (ToolsUtil.isEmpty(loginUser)) {
				String value = DesUtils.getInstance().decrypt(loginName); // 解密
				if (ToolsUtil.isNotNull(value)) {
					ParamsVo vo = new ParamsVo();
					vo.setParams("userEname", value);
					vo.setKey("loginUser");
					loginUser = (LoginUser) uctProxyManager.doInvoke(vo);
					if (!ToolsUtil.isEmpty(loginUser)) {
						OsCacheManager.getInstance().putLoginUser(cookieValue, loginUser);
						request.getSession().setAttribute("loginUser", loginUser);
						request.getSession().setAttribute("sysUser", loginUser.getSysFlag());
						Object objRoles = OsCacheManager.getInstance().getCustomerUser(loginUser.getUser().getUserId());
						if (ToolsUtil.isEmpty(objRoles)) {
							List<Role> roles = ActCacheHelper.getInstance().getRolesForUserEname(loginUser.getUserEname());
							if (!ToolsUtil.isEmpty(roles)) {
								request.getSession().setAttribute("loginUserRoles", roles);
								OsCacheManager.getInstance().putCustomerUser(loginUser.getUser().getUserId(), roles);
							}
						}
					}
				}
			}
		}
		return loginUser;
	}

	private boolean unlockPath(String path) {
		XmlWhiteUtils.getInstance().deWhiteXml(whiteMap, "");
		final ArrayList<String> whiteUrl = whiteMap.get("whiteUrl");
		final ArrayList<String> whiteParadigm = whiteMap.get("whiteParadigm");
		int paradigmCount = whiteParadigm.size();
		if (path.length() > 1) {
			if (whiteUrl.contains(path))
				return true;
			for (int i = 0; i < paradigmCount; i++) {
				if (whiteParadigm.get(i).contains("*")) {
					String wdir = whiteParadigm.get(i).replace("*", "");
					int s = path.indexOf(wdir);
					if (s == 0)
						return true;
				} else if (!"".equals(whiteParadigm.get(i))) {
					int s = path.indexOf(whiteParadigm.get(i));
					if (s == 0)
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * The super user (uct_supper_user, default "admin") always passes. Otherwise each act's
	 * comma-separated actUrl is tried: entries ending in ".action" must equal the path, others are
	 * prefixes, e.g. "/rep" admits "/rep/list.action", while "/rep/a.action" admits only itself.
	 */
	private boolean canAccess(LoginUser loginUser, String path) {
		boolean mark = false;
		if (loginUser.getUserEname().equals(StrUtil.doNull(SystemTools.getInstance().getValue("uct_supper_user"), "admin"))) {
			return true;
		}
		final Map<String, Act> acts = loginUser.getActMap();
		if (null != acts && !acts.isEmpty()) {
			for (String key : acts.keySet()) {
				Act act = acts.get(key);
				if (StrUtil.isNotNull(act.getActUrl())) {
					String[] urls = act.getActUrl().split(",");
					for (int i = 0; i < urls.length; i++) {
						if (urls[i].endsWith(".action")) {
							if (path.equals(urls[i])) {
								return true;
							}
						} else {
							if (path.startsWith(urls[i])) {
								return true;
							}
						}
					}
				}
			}
		}
		return mark;
	}

	public void destroy() {

	}

	/**
	 * Called from init and again from doFilter after a config file change.
	 */
	private void initValue() {
		COOKIENAME = SystemTools.getInstance().getValue("cookieName");
		login_url = SystemTools.getInstance().getValue("login.url");
		white_url = SystemTools.getInstance().getValue("white.url");
		jumpUrl = SystemTools.getInstance().getValue("jump.url");
		rpc_service_url = SystemTools.getInstance().getValue("rpc_service_url");
	}

	private boolean jkWhite(String servletPath) {
		for (int i = 0; i < whiteJK.size(); i++) {
			String wurl = whiteJK.get(i);
			if (servletPath.equals(wurl) || servletPath.startsWith(wurl + "/")) {
				return true;
			}
		}
		return false;
	}

	/** 跳转地址只留在本站：相对路径，或与本次请求同一主机 */
	private boolean isLocalUrl(HttpServletRequest req, String url) {
		// A leading "/" is local unless the next character is "/" or "\", which browsers treat as
		// the start of another host, e.g. "//other.example/x".
		if (url.startsWith("/")) {
			return !url.startsWith("//") && !url.startsWith("/\\");
		}
		try {
			// An absolute URL must name this request's host, ignoring case; a URI without a host
			// gives null and fails, and unparsable text is rejected.
			return req.getServerName().equalsIgnoreCase(new URI(url).getHost());
		} catch (URISyntaxException e) {
			return false;
		}
	}
}
