/*
 * Starts the program's two Spring contexts, with the root beans as parent and the MVC context as
 * child, against the webapp folder, and gives subclasses request helpers. setUpMvc runs before
 * every test: it rebuilds mvc with a UTF-8 filter and resets session to the admin's, so a test
 * that switches session affects only itself. call posts name/value pairs in the current session,
 * fails on any status other than 200 and returns the body, which json and array then parse.
 */
package com.norvevo.uct;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.filter.CharacterEncodingFilter;

import com.norvevo.api.manager.ProxyManager;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.uct.common.LoginUser;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * The program's own contexts (root beans and MVC) over an in-memory database.
 */
@RunWith(SpringRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextHierarchy({ @ContextConfiguration("classpath:applicationContext.xml"),
		@ContextConfiguration("classpath:spring-mvc.xml") })
public abstract class WebTestBase {

	@Autowired
	protected WebApplicationContext wac;
	@Autowired
	protected ProxyManager uctProxyManager;

	protected MockMvc mvc;
	protected MockHttpSession session;

	@Before
	public void setUpMvc() {
		// Encoding is forced to UTF-8 so that Chinese parameters such as role and user names
		// arrive intact.
		mvc = MockMvcBuilders.webAppContextSetup(wac).addFilters(new CharacterEncodingFilter("UTF-8", true)).build();
		session = sessionOf("admin");
	}

	/** A session as the sign-in leaves it: the program's own loginUser proxy builds the user. */
	protected MockHttpSession sessionOf(String userEname) {
		ParamsVo vo = new ParamsVo();
		vo.setParams("userEname", userEname);
		vo.setKey("loginUser");
		// The loginUser key on the proxy builds the same LoginUser object that a sign-in stores.
		LoginUser loginUser = (LoginUser) uctProxyManager.doInvoke(vo);
		MockHttpSession s = new MockHttpSession();
		s.setAttribute("loginUser", loginUser);
		// sysUser holds the user's system flag next to the user.
		s.setAttribute("sysUser", loginUser.getSysFlag());
		return s;
	}

	/** Posts as the pages do, in the session, and returns the body. */
	protected String call(String url, String... nameValues) throws Exception {
		org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder req = post(url).session(session);
		// Pairs are a name followed by its value; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < nameValues.length; i += 2) {
			req.param(nameValues[i], nameValues[i + 1]);
		}
		// Any status other than 200 fails the test here, before the body is parsed.
		return mvc.perform(req).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
	}

	protected JSONObject json(String url, String... nameValues) throws Exception {
		return JSONObject.fromObject(call(url, nameValues));
	}

	protected JSONArray array(String url, String... nameValues) throws Exception {
		return JSONArray.fromObject(call(url, nameValues));
	}
}
