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
		guarded.perform(page("/index")).andExpect(redirectedUrl("/login.jsp"));
		assertTrue(signIn("admin", "wrong").getRedirectedUrl().startsWith("/login.jsp?error="));

		MockHttpServletResponse ok = signIn("admin", "admin123");
		assertEquals("/index", ok.getRedirectedUrl());
		MvcResult console = guarded.perform(page("/index").cookie(ok.getCookies()))
				.andExpect(forwardedUrl("/WEB-INF/views/uct/index.jsp")).andReturn();
		assertNotNull(console.getRequest().getSession().getAttribute("loginUser"));
	}

	@Test
	public void withUsagePatternsAUserReachesOnlyTheUrlsOfItsFunctions() throws Exception {
		Cookie[] cookies = userWithOneFunction("carol", "/uct/role/list.action");
		SystemTools.getInstance().getMap().put("usage_patterns", "1");
		try {
			MockMvc guarded = guarded(new SsoServerFilter());
			guarded.perform(page("/uct/role/list.action").cookie(cookies))
					.andExpect(forwardedUrl("/WEB-INF/views/uct/role-list.jsp"));
			guarded.perform(page("/uct/user/list.action").cookie(cookies)).andExpect(redirectedUrl("/error.action"));
		} finally {
			SystemTools.getInstance().getMap().put("usage_patterns", "0");
		}
	}

	@Test
	public void behindAGatewayTheUserComesFromTheUcSsoCookie() throws Exception {
		userWithOneFunction("dave", "/uct/role/list.action");
		MockMvc guarded = guarded(new UctServerFilter());
		Cookie token = new Cookie("_uc.token", "gateway-ticket");
		guarded.perform(page("/index")).andExpect(redirectedUrl("/login.jsp"));
		SystemTools.getInstance().getMap().put("usage_patterns", "1");
		try {
			guarded.perform(page("/uct/role/list.action").cookie(token, new Cookie("_uc.sso", "dave")))
					.andExpect(forwardedUrl("/WEB-INF/views/uct/role-list.jsp"));
			String refused = guarded.perform(page("/uct/user/list.action").cookie(token, new Cookie("_uc.sso", "dave")))
					.andReturn().getResponse().getRedirectedUrl();
			assertTrue(refused, refused.startsWith("/login.jsp?error="));
		} finally {
			SystemTools.getInstance().getMap().put("usage_patterns", "0");
		}
	}

	/** A user granted one function whose URL is given, signed in; returns the sign-in cookies. */
	private Cookie[] userWithOneFunction(String userEname, String url) throws Exception {
		call("/uct/user/save.action", "userEname", userEname, "userCname", userEname, "userStatus", "1", "md5Pass",
				DigestUtils.md5DigestAsHex("pw".getBytes()));
		String userId = json("/uct/user/user!data.action", "userEname", userEname).getJSONArray("rows")
				.getJSONObject(0).getString("userId");
		call("/uct/sys/save.action", "sysEname", userEname + "sys", "sysCname", userEname);
		String rootId = array("/uct/act/act!actTree.action", "sysEname", userEname + "sys").getJSONObject(0).getString("id");
		call("/uct/act/save.action", "fatherId", rootId, "actEname", "roles", "actCname", "角色", "actUrl", url);
		String actId = array("/uct/act/act!data.action", "id", rootId).getJSONObject(0).getString("actId");
		call("/uct/core/authorize-act.action", "flag", "add", "id", actId, "objId", userId, "actGiveType", "user");
		return signIn(userEname, "pw").getCookies();
	}

	/** A page as the container passes it to the filters, with its servlet path. */
	private MockHttpServletRequestBuilder page(String url) {
		return get(url).servletPath(url);
	}

	private MockHttpServletResponse signIn(String userEname, String password) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/passport/outside/login");
		req.addParameter("userEname", userEname);
		req.addParameter("userPass", password);
		MockHttpServletResponse resp = new MockHttpServletResponse();
		new LoginServlet().service(req, resp);
		return resp;
	}

	private MockMvc guarded(Filter filter) throws Exception {
		MockFilterConfig config = new MockFilterConfig(wac.getServletContext());
		config.addInitParameter("errorPage", "/error.action");
		filter.init(config);
		return MockMvcBuilders.webAppContextSetup(wac).addFilters(filter).build();
	}
}
