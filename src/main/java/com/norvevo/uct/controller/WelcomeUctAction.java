/*
 * Spring MVC controller that serves the console page, an access-denied page, and generic /send
 * routes that map one to five path segments straight onto a view name. Every handler puts the
 * context path into the model as ctx. The /send routes and /token all call setToken. It stores a
 * fresh UUID in the session under formToken only when the request carries a token parameter, and
 * returns that UUID or an empty string. The [\\w-]+ patterns limit each segment to word characters
 * and hyphens.
 */
package com.norvevo.uct.controller;

import com.norvevo.tools.StrUtil;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.support.RequestContextUtils;

/**
 * <p>Title: 用户中心功能操作类</p>
 * <p>Description: </p>
 */

@Controller
public class WelcomeUctAction {

	/**
	 * 用户中心功能：后台控制台首页
	 * @param request
	 * @param response
	 * @param data
	 * @return
	 * @throws ServletException
	 * @throws IOException
	 */
	@RequestMapping(value={"/index","/uct/index"}, method=RequestMethod.GET)
	public String console(HttpServletRequest request,HttpServletResponse response,Map<String,Object> data)
			throws ServletException, IOException {
		data.put("title", "基础平台管理控制台");
		data.put("ctx",request.getContextPath());
		data.put("basePath", request.getScheme()+"://"+request.getServerName()+":"+request.getServerPort()+request.getContextPath());
		// ctx is also stored in the session, so it is available outside this request's model.
		request.getSession().setAttribute("ctx",request.getContextPath());
		return "/uct/index";
	}

	/**
	 * Mapped for both GET and POST, and it always renders the same denial message.
	 */
	@RequestMapping(value={"/error.action","/uct/error.action"}, method={RequestMethod.GET,RequestMethod.POST})
	public String error(HttpServletRequest request,HttpServletResponse response,Map<String,Object> data) {
		data.put("ctx",request.getContextPath());
		data.put("errors", "对不起,您没有访问权限");
		return "/error/error";
	}
	@RequestMapping("/send/{jspName:[\\w-]+}")
	public String redirectJsp(HttpServletRequest request,@PathVariable String jspName,Map<String,Object> data){
		// The token is issued before the view renders. The view name is the segment with a leading
		// slash, so /send/login gives /login.
		this.setToken(request);

		data.put("ctx",request.getContextPath());
		return "/"+jspName;
	}

	/**
	 *
	 * @param request
	 * @param folder
	 * @param jspName
	 * @param data
	 * @return
	 */
	@RequestMapping("/send/{folder:[\\w-]+}/{jspName:[\\w-]+}")
	public String redirectJsp(HttpServletRequest request,@PathVariable String folder ,@PathVariable String jspName,Map<String,Object> data){
		this.setToken(request);
		data.put("ctx",request.getContextPath());
		// For example, /send/uct/user-list resolves to /uct/user-list.
		return "/"+folder+"/"+jspName;
	}

	/**
	 *
	 * @param request
	 * @param folder1
	 * @param folder2
	 * @param jspName
	 * @param data
	 * @return
	 */
	@RequestMapping("/send/{folder1:[\\w-]+}/{folder2:[\\w-]+}/{jspName:[\\w-]+}")
	public String redirectJsp(HttpServletRequest request,@PathVariable String folder1 ,@PathVariable String folder2,@PathVariable String jspName,Map<String,Object> data){
		this.setToken(request);
		data.put("ctx",request.getContextPath());
		// Three segments are joined the same way, for example /send/a/b/c gives /a/b/c.
		return "/"+folder1+"/"+folder2+"/"+jspName;
	}

	/**
	 *
	 * @param request
	 * @param folder1
	 * @param folder2
	 * @param folder3
	 * @param jspName
	 * @param data
	 * @return
	 */
	@RequestMapping("/send/{folder1:[\\w-]+}/{folder2:[\\w-]+}/{folder3:[\\w-]+}/{jspName:[\\w-]+}")
	public String redirectJsp(HttpServletRequest request,@PathVariable String folder1,@PathVariable String folder2 ,@PathVariable String folder3,@PathVariable String jspName,Map<String,Object> data){
		this.setToken(request);
		data.put("ctx",request.getContextPath());
		// Same joining with four segments.
		return "/"+folder1+"/"+folder2+"/"+folder3+"/"+jspName;
	}

	/**
	 *
	 * @param request
	 * @param folder1
	 * @param folder2
	 * @param folder3
	 * @param folder4
	 * @param jspName
	 * @param data
	 * @return
	 */
	@RequestMapping("/send/{folder1:[\\w-]+}/{folder2:[\\w-]+}/{folder3:[\\w-]+}/{folder4:[\\w-]+}/{jspName:[\\w-]+}")
	public String redirectJsp(HttpServletRequest request,@PathVariable String folder1,@PathVariable String folder2 ,@PathVariable String folder3,@PathVariable String folder4,@PathVariable String jspName,Map<String,Object> data){
		this.setToken(request);
		data.put("ctx",request.getContextPath());
		// Five segments is the deepest /send mapping.
		return "/"+folder1+"/"+folder2+"/"+folder3+"/"+folder4+"/"+jspName;
	}

	@ResponseBody @RequestMapping("/token")
	public String token(HttpServletRequest request){
		// Returns the new token as the response body, or an empty string when no token parameter
		// was sent.
		String uuid = this.setToken(request);
		return  uuid;
	}
	/**
	 * 存储令牌
	 * @param request
	 * @return
	 */
	private String setToken(HttpServletRequest request){
		// The empty default is returned unchanged when no token is requested.
		String uuid="";
		if(StrUtil.isNotNull(request.getParameter("token"))){
			// getSession(true) creates a session if none exists.
			HttpSession session = request.getSession(true);
			uuid = UUID.randomUUID().toString();
			if(null!=session){
				// Each call replaces the stored formToken, so the session holds only the latest
				// token issued.
				session.setAttribute("formToken", uuid);
			}
		}

		return uuid;
	}
	private String getMessage(HttpServletRequest request,String msgKey,String[] params,String defaultMessage){
		// Resolves msgKey in the request's locale through the web application context.
		// defaultMessage is passed to getMessage and then again to StrUtil.doNull as the fallback.
		WebApplicationContext requestContext = RequestContextUtils.findWebApplicationContext(request);
		Locale myLocale = RequestContextUtils.getLocale(request);
		String msg =requestContext.getMessage(msgKey, params, defaultMessage, myLocale);
		return StrUtil.doNull(msg,defaultMessage);
	}
}
