/*
 * Exposes one service gateway over HTTP. Callers send the call as XML in a `params` field, as an
 * XML request body, or as plain request parameters, and each path turns it into a method key plus
 * a parameter map in a ParamsVo. Every path ends in getResultInfo. It checks the caller's sysPass
 * against the configured interface password, then hands the ParamsVo to the injected ApiService.
 * The result is written straight to the response as XML, as JSON when ParamType is json, or
 * wrapped in a JSONP call when a callback parameter is present.
 */
package com.norvevo.uct.controller;

import com.norvevo.api.api.ApiService;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.database.constant.Validator;
import com.norvevo.rpc.common.JsonEntityParese;
import com.norvevo.rpc.common.XMLMapParse;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.RequestTools;
import com.norvevo.tools.StrUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("uct/service/")
public class RestfullUctAction{

	/**
	 * Resolves the method key in each ParamsVo to a service call; the ResultEntity it returns is
	 * what every endpoint renders.
	 */
	@Autowired
	private ApiService uctService;
	
	@SuppressWarnings("unchecked")
	@RequestMapping("doService.action")
	public void doService(HttpServletRequest request, HttpServletResponse response){
		try {
			String paramStr = request.getParameter("params");
			Map<String, Object> headMap = new HashMap<String, Object>();
			Map<String, Object> bodyMap = new HashMap<String, Object>();
			// The XML is split into a header map, which must carry MethodCode, and a body map of
			// call arguments, which may also carry sysPass.
			XMLMapParse.instance().xmlGetData(paramStr, headMap, bodyMap);
			// The sysPass request parameter is passed first, with the value from the XML body as
			// the fallback.
			String sysPass = Validator.getDefaultStr(
				request.getParameter("sysPass"),String.valueOf(bodyMap.get("sysPass")));
			ParamsVo<Object> vo = new ParamsVo<Object>();
			vo.setMethodKey(headMap.get("MethodCode").toString());
			vo.setParams(bodyMap);
			getResultInfo(vo, sysPass, request, response);
		} catch (Exception e) {
			// 参数或方法编码缺失时按没有方法应答，不留空响应
			getResultInfo(new ParamsVo<Object>(), request.getParameter("sysPass"), request, response);
		}
	}
	
	@RequestMapping(value = "/doService/", method = RequestMethod.POST)
	public void doServiceForRf(HttpServletRequest request, HttpServletResponse response){
		// POST and GET share one handler, so a client may put XML in the body or send everything
		// as query parameters.
		restfulRequest(request, response);
	}
	
	@RequestMapping(value = "/doService/", method = RequestMethod.GET)
	public void serviceForRf(HttpServletRequest request, HttpServletResponse response){
		restfulRequest(request, response);
	}
	
	@SuppressWarnings("unchecked")
	private void restfulRequest(HttpServletRequest request, HttpServletResponse response){
		ParamsVo<Object> vo = new ParamsVo<Object>();
		String sysPass = request.getParameter("sysPass");
		String reqMsg = null;
		try {
			// The body is read first, so an XML body takes precedence over any params or
			// MethodCode parameters; a read failure leaves reqMsg null and falls through to the
			// parameter paths.
			reqMsg = IOUtils.toString(request.getInputStream(),"UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(Validator.isNull(reqMsg)){
			String paramStr = request.getParameter("params");	
			if(Validator.isNotNull(paramStr)){
				Map<String, Object> headMap = new HashMap<String, Object>();
				Map<String, Object> bodyMap = new HashMap<String, Object>();
				XMLMapParse.instance().xmlGetData(paramStr, headMap, bodyMap);
				vo.setMethodKey(headMap.get("MethodCode").toString());
				vo.setParams(bodyMap);
				sysPass = Validator.getDefaultStr(
					sysPass,String.valueOf(bodyMap.get("sysPass")));	
			}else{
				// With neither a body nor params, MethodCode and the other parameters come
				// straight from the query or form, and sysPass is taken only from the request
				// parameter.
				String methodCode = request.getParameter("MethodCode");
				Map<String, Object> bodyMap = getRequestParam(request);
				vo.setMethodKey(methodCode);
				vo.setParams(bodyMap);
			}
		}else{
			Map<String, Object> headMap = new HashMap<String, Object>();
			Map<String, Object> bodyMap = new HashMap<String, Object>();
			XMLMapParse.instance().xmlGetData(reqMsg, headMap, bodyMap);
			vo.setMethodKey(headMap.get("MethodCode").toString());
			vo.setParams(bodyMap);
			sysPass = Validator.getDefaultStr(
					sysPass,String.valueOf(bodyMap.get("sysPass")));
		}
		getResultInfo(vo, sysPass, request, response);
	}
	
	/**
	 * Produces the whole response: authorises, calls the service, then serialises the entity in
	 * the format the request asks for.
	 */
	private void getResultInfo(ParamsVo<Object> vo,
			String sysPass, HttpServletRequest request, HttpServletResponse response){
		String result = "";
		try {
			ResultEntity entity = null;
			if(isAllow(sysPass)){
				entity = uctService.doService(vo);
				// An empty answer from the service becomes a failure entity, so the client always
				// gets a result body.
				if(Validator.isEmpty(entity)){
					entity = new ResultEntity();
					entity.setResult("false");
					entity.setMessage("接口调用失败！");
				}				
			}else{
				entity = new ResultEntity();
				entity.setResult("false");
				entity.setMessage("没有访问权限");
			}
			String callback = request.getParameter("callback");
			PrintWriter out = response.getWriter();
			if (Validator.isNull(callback)) {
				String paramType = request.getParameter("ParamType");
				// ParamType is compared case-insensitively, so "JSON" also selects JSON; any other
				// value, or none, gives XML.
				if ("json".equalsIgnoreCase(paramType)) {
					result = JsonEntityParese.instance().beanToJson(entity);
				}else{
					result = JsonEntityParese.instance().toXml(entity);
				}
				response.setContentType("text/html; charset=UTF-8");
				out.print(result);
			}else{
				//////////设置Content-type
				response.setContentType("application/javascript");
				// keep only identifier characters in the JSONP callback name
				callback = callback.replaceAll("[^\\w$.]", "");
				// The JSONP branch ignores ParamType and always emits JSON; when the entity
				// carries no payload it sends a fixed failure message instead of the entity.
				if (Validator.isEmpty(entity.getEntity())) {
					ResultMsg msg = new ResultMsg("F", "操作失败");
					JSONObject json=JSONObject.fromObject(msg);
					result = json.toString();
				} else {
					JSONObject json= JSONObject.fromObject(entity);
					result = json.toString();
				}
				out.print(callback + "(" + result + ")");
			}
			out.flush();
		} catch (Exception e) {}	
	}
	
	/**
	 * Flattens request parameters into a single-valued map, keeping only the first value of each
	 * and copying it into a request attribute as well.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> getRequestParam(HttpServletRequest request){
		Map<String, Object> bodyMap = new HashMap<String, Object>();
		Set<?> entrySet = request.getParameterMap().entrySet();
		Iterator<?> itr = entrySet.iterator();
		while (itr.hasNext()) {
			Map.Entry<String, String[]> me = (Map.Entry<String, String[]>) itr.next();
			String key = String.valueOf(me.getKey());
			// ParamType, callback and MethodCode steer dispatch and rendering, so they are kept
			// out of the call arguments.
			if (!"ParamType".equals(key) && !"callback".equals(key) && !"MethodCode".equals(key)) {					
				String[] value = null;
				Object rawValue = me.getValue();
				// Containers normally supply String[] here; any other value is wrapped as a
				// one-element array so the first-value rule still applies.
				if (rawValue instanceof String[]) {
					value = (String[]) rawValue;
				} else {
					value = new String[1];
					value[0] = rawValue.toString();
				}								
				if (value.length > 0) {
					bodyMap.put(key, value[0]);
					request.setAttribute(key, value[0]);
				}
			}
		}
		// A caller-supplied Client-IP is kept; only when absent is the address derived from the
		// request.
		if(!bodyMap.containsKey("Client-IP")){
			bodyMap.put("Client-IP", RequestTools.getIp(request));
		}
		return bodyMap;
	}
	
	/**
	 * With no interface password configured every call is allowed; otherwise sysPass must match
	 * exactly, e.g. configured "abc" accepts "abc" but rejects "ABC" and a missing value.
	 */
	private boolean isAllow(String sysPass){
		String pushPass = ConfigUtil.getInstance().interfacePass();
		if(StrUtil.isNull(pushPass)){
			return true;
		}
		if(StrUtil.isNull(sysPass)){
			return false;
		}
		return pushPass.equals(sysPass);
	}
}
