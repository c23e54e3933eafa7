// Stand-in for the sign-in (passport) server, written for this project.
package com.norvevo.passport.outside;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.constant.SpringContextLoader;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.passport.common.DesUtils;
import com.norvevo.passport.entity.Token;
import com.norvevo.uct.common.entity.User;
import com.norvevo.uct.manager.UserManager;

/**
 * 登录处理（login.jsp 提交到这里）：用本系统的用户表核对账号和密码（MD5 小写），
 * 成功后把票据放入缓存 loginToken，写票据 Cookie（设置 cookieName）和 _uc.sso，转到 /index；
 * 失败时回到登录页并带上 error。之后由登录过滤器建立会话里的登录用户。
 */
public class LoginServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.sendRedirect(req.getContextPath() + "/login.jsp");
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		req.setCharacterEncoding("UTF-8");
		String userEname = req.getParameter("userEname");
		String userPass = req.getParameter("userPass");
		User user = null;
		if (Validator.isNotNull(userEname) && userPass != null) {
			ParamsVo<User> vo = new ParamsVo<User>();
			vo.setKey("byUserEname");
			vo.setParams("userEname", userEname.trim());
			user = (User) ((UserManager) SpringContextLoader.getBean("userManager")).execute(vo);
		}
		if (user == null || !md5(userPass).equalsIgnoreCase(user.getUserPass())) {
			fail(req, resp, "账号或密码错误");
			return;
		}
		// 已删除、停用的用户不能登录（同 UserIntegratePlugin）
		Integer status = user.getUserStatus();
		if ("T".equals(user.getDelStatus()) || status == null || status == 0 || status == -1) {
			fail(req, resp, "账号已停用");
			return;
		}
		Token token = new Token();
		token.setTokenId(Validator.generate());
		token.setUserEname(DesUtils.getInstance().encrypt(user.getUserEname()));
		SystemTools.getInstance().getCache("loginToken").createCacheObject(token.getTokenId(), token);
		addCookie(resp, SystemTools.getInstance().getValue("cookieName"), token.getTokenId());
		addCookie(resp, "_uc.sso", user.getUserEname());
		resp.sendRedirect(req.getContextPath() + "/index");
	}

	private void fail(HttpServletRequest req, HttpServletResponse resp, String msg) throws IOException {
		resp.sendRedirect(req.getContextPath() + "/login.jsp?error=" + URLEncoder.encode(msg, "UTF-8"));
	}

	private void addCookie(HttpServletResponse resp, String name, String value) {
		Cookie cookie = new Cookie(name, value);
		cookie.setPath("/");
		cookie.setMaxAge(-1);
		resp.addCookie(cookie);
	}

	/** MD5，32 位小写十六进制 */
	private String md5(String str) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
