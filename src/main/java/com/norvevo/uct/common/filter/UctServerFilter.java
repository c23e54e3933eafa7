/*
 * Filter for the uct application that resolves the logged-in user from the passport ticket cookie
 * and then gates the request. On a cache miss the ticket must exist in the "loginToken" cache and
 * belong to the user named by the _uc.sso cookie or the zuulucsso header before setLoginUser loads
 * that user. On a mismatch the login info is cleared and the browser retries the same path. A
 * mobile request without a cookie may pass with a valid tokenId parameter. Unlocked fragments, the
 * uct whitelist, the unity_noright_url prefixes and, when usage_patterns is "1", canAccess then
 * choose between the inherited gotoPage and gotoLogin.
 */
package com.norvevo.uct.common.filter;

import com.norvevo.api.manager.ProxyManager;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.database.constant.SpringContextLoader;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.oscache.OsCacheManager;
import com.norvevo.passport.common.DesUtils;
import com.norvevo.passport.common.PassportHelper;
import com.norvevo.passport.entity.Token;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.ToolsUtil;
import com.norvevo.uct.common.entity.Act;
import com.norvevo.uct.common.entity.Role;
import com.norvevo.uct.service.plugins.ActCacheHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UctServerFilter extends UctSupperFilter {

	private Logger log = LoggerFactory.getLogger(UctServerFilter.class);
	private ProxyManager uctProxyManager;
	/**
	 * Keys are matched anywhere inside the servlet path; init fills it with fixed fragments plus
	 * the non-empty whiteUrl entries.
	 */
	private Map<String, String> unLockMap = new HashMap<String, String>(); // 基本不检查地址
	private String whiteUrl = "";
	private String errorPage = "";

	@Override
	public void doFilter(ServletRequest srequest, ServletResponse sresponse, FilterChain chain) throws ServletException, IOException {
		HttpServletRequest request = (HttpServletRequest) srequest;
		HttpServletResponse response = (HttpServletResponse) sresponse;

		response.setCharacterEncoding("UTF-8");
		response.setDateHeader("expires", 0);
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("pragma", "no-cache");

		request.setCharacterEncoding("UTF-8");
		final String path = request.getServletPath();
		// The context path is stored in the session as "ctx" on every request, before any early
		// return.
		request.getSession().setAttribute("ctx", request.getContextPath());
		log.debug("访问路径:" + path);
		if (jkWhite(path)) {
			chain.doFilter(request, response);
			return;
		}
		String cookieValue = PassportHelper.getInstance().getTokenId(request);
		LoginUser loginUser = null;
		if (StrUtil.isNotNull(cookieValue)) {
			loginUser = OsCacheManager.getInstance().getLoginUser(cookieValue);
			if (StrUtil.isEmpty(loginUser)) {
				// The user name comes from the _uc.sso cookie, falling back to the zuulucsso
				// header when the cookie gives nothing.
				String value = StrUtil.doNull(PassportHelper.getInstance().getCurrCookie(request, "_uc.sso"), request.getHeader("zuulucsso"));
				log.info("uc.sso===" + value);
				// 票据须是登录中心发放的有效票据，且属于传入的用户；否则清掉票据 Cookie 再重新访问
				Token token = (Token) SystemTools.getInstance().getCache("loginToken").getCacheCloneByKey(cookieValue);
				if (ToolsUtil.isNull(value) || ToolsUtil.isEmpty(token) || !value.equals(DesUtils.getInstance().decrypt(token.getUserEname()))) {
					clearLoginInfo(request, response);
					response.sendRedirect(request.getContextPath() + path);
					return;
				}
				if (StrUtil.isNotNull(value)) {
					loginUser = setLoginUser(request, value);
					// The session remembers which ticket its user was loaded for, so the cache-hit
					// branch below can tell whether this session still needs the session
					// attributes.
					request.getSession().setAttribute("cookieToken", cookieValue);
					OsCacheManager.getInstance().putLoginUser(cookieValue, loginUser);
				}
			} else {
				// A new session has no cookieToken, so String.valueOf yields "null" and the cached
				// user's ename is reloaded into this session.
				String tokenId = String.valueOf(request.getSession().getAttribute("cookieToken"));
				if (!cookieValue.equalsIgnoreCase(tokenId)) {
					String value = loginUser.getUserEname(); // 票据已缓存的用户，不取请求带来的用户名
					loginUser = setLoginUser(request, value);
				}
			}
		} else {
			// Without a cookie, a mobile request with a ticket found in "loginToken" goes straight
			// on; other mobile requests fall through with no user, and non-mobile ones have their
			// login info cleared first.
			boolean isMobile = JudgeIsMoblie(request);
			if (isMobile) {
				String tokenId = request.getParameter("tokenId");
				if (ToolsUtil.isNotNull(tokenId) && !ToolsUtil.isEmpty(SystemTools.getInstance().getCache("loginToken").getCacheCloneByKey(tokenId))) {
					gotoPage(request, response, chain);
					return;
				}
			} else {
				clearLoginInfo(request, response);
			}
		}

		Iterator<String> it = unLockMap.keySet().iterator();
		while (it.hasNext()) {
			String url = it.next();
			if (path.indexOf(url) > -1) {
				gotoPage(request, response, chain);
				return;
			}
		}
		if (unlockPath(path, "uct")) {
			gotoPage(request, response, chain);
			return;
		}
		// Only locked paths reach here, so a missing user means the session's user and roles are
		// removed and gotoLogin is called without a message.
		if (null == loginUser) {
			log.error("获取用户对象失败!");
			request.getSession().removeAttribute("loginUser");
			request.getSession().removeAttribute("loginUserRoles");
			gotoLogin(request, response, "");
			return;
		}
		String onlyLoginUrl = ToolsUtil.getInstance().getValueByKey("unity_noright_url");
		if (ToolsUtil.isNotNull(onlyLoginUrl)) {
			String[] wus = onlyLoginUrl.split(",");
			for (int i = 0; i < wus.length; i++) {
				String wurl = wus[i];
				if (ToolsUtil.isNotNull(wurl) && path.startsWith(wurl)) {
					gotoPage(request, response, chain);
					return;
				}
			}
		}
		// Permissions are checked only when usage_patterns is "1"; a denial goes through gotoLogin
		// with the message rather than the error page.
		if ("1".equals(SystemTools.getInstance().getValue("usage_patterns")) && !canAccess(loginUser, path)) {
			gotoLogin(request, response, "对不起,您没有访问权限!!");
			log.error("没有操作权限");
			return;
		}
		gotoPage(request, response, chain);
	}

	/**
	 * Loads the LoginUser by ename through the proxy's "loginUser" service. On success it sets
	 * loginUser and sysUser in the session, and loads roles into the session and the customer
	 * cache only when that cache has none for the user id. It leaves the login-user cache to the
	 * caller and may return null.
	 */
	private LoginUser setLoginUser(HttpServletRequest request, String userEname) {
		ParamsVo vo = new ParamsVo();
		vo.setParams("userEname", userEname);
		vo.setKey("loginUser");
		LoginUser loginUser = (LoginUser) getProxyManager().doInvoke(vo);
		if (!StrUtil.isEmpty(loginUser)) {
			request.getSession().setAttribute("loginUser", loginUser);
			request.getSession().setAttribute("sysUser", loginUser.getSysFlag());
			Object objRoles = OsCacheManager.getInstance().getCustomerUser(loginUser.getUser().getUserId());
			if (StrUtil.isEmpty(objRoles)) {
				List<Role> roles = ActCacheHelper.getInstance().getRolesForUserEname(loginUser.getUserEname());
				if (!StrUtil.isEmpty(roles)) {
					request.getSession().setAttribute("loginUserRoles", roles);
					OsCacheManager.getInstance().putCustomerUser(loginUser.getUser().getUserId(), roles);
				}
			}
		}
		return loginUser;
	}

	
	/**
	 * Same rule as the super-user check above, then actUrl entries: a ".action" entry must equal
	 * the path, any other entry is a prefix. A null actUrl or an empty entry, e.g. from "/a,,/b",
	 * matches nothing.
	 */
	private boolean canAccess(LoginUser loginUser, String path) {
		boolean mark = false;
		if (loginUser.getUserEname().equals(StrUtil.doNull(SystemTools.getInstance().getValue("uct_supper_user"), "admin"))) {
			return true;
		}
		if (null != loginUser.getActMap()) {
			for (Act act : loginUser.getActMap().values()) {
				for (String url : StrUtil.doNull(act.getActUrl(), "").split(",")) {
					if (url.length() > 0 && (url.endsWith(".action") ? path.equals(url) : path.startsWith(url))) {
						return true;
					}
				}
			}
		}
		return mark;
	}

	/**
	 * The bean is fetched lazily on first use, so the filter can be created before the Spring
	 * context is ready.
	 */
	private ProxyManager getProxyManager() {
		if (null == uctProxyManager) {
			uctProxyManager = (ProxyManager) SpringContextLoader.getBean("uctProxyManager");
		}
		return uctProxyManager;
	}

	public void destroy() {
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		// initLincense runs before anything else. The is_open_security_filter value defaults to
		// "false", and only the text "true" in any case turns on the inherited flag.
		initLincense();
		unLockMap.put("/common/image.jsp", "");
		unLockMap.put("/uct/service/", "");
		unLockMap.put("/passport/outside", "");
		unLockMap.put("/login.jsp", "");
		unLockMap.put("/mobile/service", "");
		unLockMap.put("/error.action", "");
		if (StrUtil.isNotNull(whiteUrl)) {
			String[] wus = whiteUrl.split(",");
			for (int i = 0; i < wus.length; i++) {
				String wurl = wus[i];
				if (StrUtil.isNotNull(wurl)) {
					unLockMap.put(wurl, "");
				}
			}
		}
		String isFilter = StrUtil.doNull(SystemTools.getInstance().getValue("is_open_security_filter"), "false");
		isOpenSecurityFilter = Boolean.parseBoolean(isFilter);
		errorPage = StrUtil.doNull(filterConfig.getInitParameter("errorPage"), "/error.action");
	}
}
