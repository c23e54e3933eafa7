/*
 * Signs users in by calling LoginServlet directly and replays its cookies through MockMvc
 * instances that sit behind one of the two sign-in filters. guarded initialises a filter with
 * errorPage "/error.action" and puts it in front of the application context, and page sets the
 * servlet path on each request. userWithOneFunction uses the admin pages to create a user, a
 * system, one function with a URL and a grant, then signs in, so the usage_patterns tests can tell
 * a granted URL from a refused one. Tests that turn usage_patterns on set it back to "0" in
 * finally.
 */
package com.norvevo.uct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import javax.servlet.Filter;
import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.util.DigestUtils;

import com.norvevo.database.constant.SystemTools;
import com.norvevo.passport.outside.LoginServlet;
import com.norvevo.uct.common.filter.SsoServerFilter;
import com.norvevo.uct.common.filter.UctServerFilter;

/** Sign-in through the passport stand-in, then the login filters guard every page. */
public class SignInTest extends WebTestBase {

	@Test
	public void adminSignsInWithTheRightPasswordOnly() throws Exception {
		MockMvc guarded = guarded(new SsoServerFilter());
		// Without a sign-in cookie, the console page redirects to the login page.
		guarded.perform(page("/index")).andExpect(redirectedUrl("/login.jsp"));
		// A wrong password sends the caller back to the login page with an error parameter.
		assertTrue(signIn("admin", "wrong").getRedirectedUrl().startsWith("/login.jsp?error="));

		MockHttpServletResponse ok = signIn("admin", "admin123");
		assertEquals("/index", ok.getRedirectedUrl());
		// The cookies from the good sign-in let the filter pass through to the console view, and
		// the filter leaves loginUser in the session.
		MvcResult console = guarded.perform(page("/index").cookie(ok.getCookies()))
				.andExpect(forwardedUrl("/WEB-INF/views/uct/index.jsp")).andReturn();
		assertNotNull(console.getRequest().getSession().getAttribute("loginUser"));
	}

	@Test
	public void withUsagePatternsAUserReachesOnlyTheUrlsOfItsFunctions() throws Exception {
		Cookie[] cookies = userWithOneFunction("carol", "/uct/role/list.action");
		// With usage_patterns on, each URL is checked against the functions granted to the user.
		SystemTools.getInstance().getMap().put("usage_patterns", "1");
		try {
			MockMvc guarded = guarded(new SsoServerFilter());
			guarded.perform(page("/uct/role/list.action").cookie(cookies))
					.andExpect(forwardedUrl("/WEB-INF/views/uct/role-list.jsp"));
			// A URL that was not granted is sent to the filter's errorPage.
			guarded.perform(page("/uct/user/list.action").cookie(cookies)).andExpect(redirectedUrl("/error.action"));
		} finally {
			SystemTools.getInstance().getMap().put("usage_patterns", "0");
		}
	}

	@Test
	public void behindAGatewayTheUserComesFromTheUcSsoCookie() throws Exception {
		// The first sign-in cookie serves as the token, and the user name travels separately in
		// _uc.sso.
		Cookie token = userWithOneFunction("dave", "/uct/role/list.action")[0];
		MockMvc guarded = guarded(new UctServerFilter());
		guarded.perform(page("/index")).andExpect(redirectedUrl("/login.jsp"));
		SystemTools.getInstance().getMap().put("usage_patterns", "1");
		try {
			guarded.perform(page("/uct/role/list.action").cookie(token, new Cookie("_uc.sso", "dave")))
					.andExpect(forwardedUrl("/WEB-INF/views/uct/role-list.jsp"));
			// Under this filter a refused URL goes to the login page with an error, not to
			// errorPage.
			String refused = guarded.perform(page("/uct/user/list.action").cookie(token, new Cookie("_uc.sso", "dave")))
					.andReturn().getResponse().getRedirectedUrl();
			assertTrue(refused, refused.startsWith("/login.jsp?error="));
		} finally {
			SystemTools.getInstance().getMap().put("usage_patterns", "0");
		}
	}

	@Test
	public void behindAGatewayOnlyALiveTicketOfThatUserSignsIn() throws Exception {
		Cookie token = userWithOneFunction("erin", "/uct/role/list.action")[0];
		MockMvc guarded = guarded(new UctServerFilter());
		// An unknown token sent with a user name redirects back to the same URL instead of showing
		// the page.
		guarded.perform(page("/uct/role/list.action").cookie(new Cookie("_uc.token", "made-up"), new Cookie("_uc.sso", "erin")))
				.andExpect(redirectedUrl("/uct/role/list.action"));
		// An unknown token sent alone is answered with the _uc.token cookie at max age 0, which
		// clears it in the browser.
		MockHttpServletResponse stale = guarded.perform(page("/uct/role/list.action").cookie(new Cookie("_uc.token", "stale")))
				.andReturn().getResponse();
		assertEquals(0, stale.getCookie("_uc.token").getMaxAge());
		// An unknown tokenId parameter from an iPhone User-Agent leads to the login page.
		guarded.perform(page("/uct/role/list.action").header("User-Agent", "iPhone").param("tokenId", "made-up"))
				.andExpect(redirectedUrl("/login.jsp"));
		SystemTools.getInstance().getMap().put("usage_patterns", "1");
		try {
			guarded.perform(page("/uct/role/list.action").cookie(token, new Cookie("_uc.sso", "erin")))
					.andExpect(forwardedUrl("/WEB-INF/views/uct/role-list.jsp"));
			// The live token belongs to erin but _uc.sso names admin, and the request is refused,
			// so the token and the named user must match.
			String refused = guarded.perform(page("/uct/user/list.action").cookie(token, new Cookie("_uc.sso", "admin")))
					.andReturn().getResponse().getRedirectedUrl();
			assertTrue(refused, refused.startsWith("/login.jsp?error="));
		} finally {
			SystemTools.getInstance().getMap().put("usage_patterns", "0");
		}
	}

	@Test
	public void theSignInFilterSendsTicketsAndUsersOnlyWithinThisSite() throws Exception {
		MockMvc guarded = guarded(new SsoServerFilter());
		// With a tokenId, a local go path is followed, while an absolute URL in go falls back to
		// the login page.
		guarded.perform(page("/index").param("tokenId", "old").param("go", "/uct/user/list.action"))
				.andExpect(redirectedUrl("/uct/user/list.action"));
		guarded.perform(page("/index").param("tokenId", "old").param("go", "http://example.org/"))
				.andExpect(redirectedUrl("/login.jsp"));
		Cookie[] cookies = signIn("admin", "admin123").getCookies();
		// A signed-in request with sys, cset and _client redirects to cset with a ticket when cset
		// is a local path; when cset is an outside URL no ticket is sent and the console is shown.
		String local = guarded.perform(page("/index").cookie(cookies).param("sys", "s").param("cset", "/cset")
				.param("go", "/index").param("_client", "c")).andReturn().getResponse().getRedirectedUrl();
		assertTrue(local, local.startsWith("/cset?ticket="));
		guarded.perform(page("/index").cookie(cookies).param("sys", "s").param("cset", "http://example.org/cset")
				.param("go", "/index").param("_client", "c")).andExpect(forwardedUrl("/WEB-INF/views/uct/index.jsp"));
		// /information also needs a sign-in.
		guarded.perform(page("/information")).andExpect(redirectedUrl("/login.jsp"));
	}

	/** A user granted one function whose URL is given, signed in; returns the sign-in cookies. */
	private Cookie[] userWithOneFunction(String userEname, String url) throws Exception {
		// The password is stored as the lower-case hex MD5 of "pw", which is what lets
		// signIn(userEname, "pw") succeed.
		call("/uct/user/save.action", "userEname", userEname, "userCname", userEname, "userStatus", "1", "md5Pass",
				DigestUtils.md5DigestAsHex("pw".getBytes()));
		String userId = json("/uct/user/user!data.action", "userEname", userEname).getJSONArray("rows")
				.getJSONObject(0).getString("userId");
		call("/uct/sys/save.action", "sysEname", userEname + "sys", "sysCname", userEname);
		// Saving the system creates its root function, and the tree for that sysEname lists it
		// first.
		String rootId = array("/uct/act/act!actTree.action", "sysEname", userEname + "sys").getJSONObject(0).getString("id");
		call("/uct/act/save.action", "fatherId", rootId, "actEname", "roles", "actCname", "角色", "actUrl", url);
		// The root's only child is the function saved just before.
		String actId = array("/uct/act/act!data.action", "id", rootId).getJSONObject(0).getString("actId");
		// Grants the function straight to the user (actGiveType user), not through a role.
		call("/uct/core/authorize-act.action", "flag", "add", "id", actId, "objId", userId, "actGiveType", "user");
		return signIn(userEname, "pw").getCookies();
	}

	/** A page as the container passes it to the filters, with its servlet path. */
	private MockHttpServletRequestBuilder page(String url) {
		// MockMvc leaves the servlet path empty unless it is set, so the whole URL is given as the
		// servlet path here.
		return get(url).servletPath(url);
	}

	private MockHttpServletResponse signIn(String userEname, String password) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/passport/outside/login");
		req.addParameter("userEname", userEname);
		req.addParameter("userPass", password);
		MockHttpServletResponse resp = new MockHttpServletResponse();
		// LoginServlet is called outside MockMvc, and its redirect and cookies are read from resp.
		new LoginServlet().service(req, resp);
		return resp;
	}

	private MockMvc guarded(Filter filter) throws Exception {
		MockFilterConfig config = new MockFilterConfig(wac.getServletContext());
		// Refused URLs go to this errorPage under SsoServerFilter, as the usage_patterns test
		// expects.
		config.addInitParameter("errorPage", "/error.action");
		filter.init(config);
		// A new MockMvc is built for each filter, so the base mvc stays unfiltered.
		return MockMvcBuilders.webAppContextSetup(wac).addFilters(filter).build();
	}
}
