/*
 * Checks the plain navigation endpoints by the JSP each one forwards to and by their model
 * attributes. The form token endpoint is checked by its response body and the session it writes
 * to.
 */
package com.norvevo.uct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/** The console, the page forwarder, the error page and the form token. */
public class ConsoleTest extends WebTestBase {

	@Test
	public void consoleAndPagesReachTheirJsp() throws Exception {
		mvc.perform(get("/index")).andExpect(forwardedUrl("/WEB-INF/views/uct/index.jsp"))
				.andExpect(model().attribute("title", "基础平台管理控制台"));
		// The /send prefix maps the rest of the path to the view of the same name under
		// /WEB-INF/views.
		mvc.perform(get("/send/uct/sys-list")).andExpect(forwardedUrl("/WEB-INF/views/uct/sys-list.jsp"));
		mvc.perform(get("/error.action")).andExpect(forwardedUrl("/WEB-INF/views/error/error.jsp"))
				.andExpect(model().attribute("errors", "对不起,您没有访问权限"));
		mvc.perform(get("/uct/sys/add.action")).andExpect(forwardedUrl("/WEB-INF/views/uct/sys-add.jsp"));
	}

	@Test
	public void tokenIsStoredInTheSessionOnlyWhenAsked() throws Exception {
		MockHttpSession s = new MockHttpSession();
		// With a token parameter, the endpoint returns a non-empty token and stores the same value
		// in the session as formToken.
		String token = mvc.perform(get("/token").param("token", "x").session(s)).andReturn().getResponse()
				.getContentAsString();
		assertFalse(token.isEmpty());
		assertEquals(token, s.getAttribute("formToken"));
		// Without the token parameter no token is issued and the body is empty.
		mvc.perform(get("/token")).andExpect(content().string(""));
	}
}
