// Stand-in for the vendor framework class, written for this project.
package com.norvevo.rpc.common;

import java.util.Map;

import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

import org.apache.commons.httpclient.NameValuePair;
import org.w3c.dom.Document;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.tools.PostHttp;

/**
 * 调用其他服务的接口：向设置 "服务名_url" 指定的地址 POST 参数 params
 * （RestfullUctAction.doService 读取的 XML：head.MethodCode 为方法名，body 为参数），
 * 把 JSON 或 XML 应答还原为 ResultEntity。失败时 result 为 "false"。
 */
public class LoadRpcService {

	private static final LoadRpcService INSTANCE = new LoadRpcService();

	private LoadRpcService() {
	}

	public static LoadRpcService service() {
		return INSTANCE;
	}

	public ResultEntity doService(String serviceName, String methodName, String paramType,
			Map<String, Object> params, InterfaceRegister register) {
		String url = SystemTools.getInstance().getValue(serviceName + "_url");
		// 设置中没有地址时用 register 的 http(s) 地址
		if (Validator.isNull(url) && register != null && register.getCallType() != null
				&& register.getCallType().startsWith("http")) {
			url = register.getAddress();
		}
		if (Validator.isNull(url)) {
			return fail("未配置服务地址：" + serviceName + "_url");
		}
		NameValuePair[] pairs = new NameValuePair[] {
				new NameValuePair("params", toRequestXml(methodName, params)),
				new NameValuePair("ParamType", Validator.getDefaultStr(paramType, "xml")) };
		String answer = PostHttp.postHttpString(url, pairs);
		if (Validator.isNull(answer)) {
			return fail("服务无应答：" + serviceName);
		}
		try {
			return parse(answer.trim());
		} catch (Exception e) {
			return fail("服务应答无法解析：" + serviceName);
		}
	}

	public ResultEntity doServiceClient(String serviceName, String methodName, Map<String, Object> params,
			InterfaceRegister register) {
		return doService(serviceName, methodName, "xml", params, register);
	}

	private String toRequestXml(String methodName, Map<String, Object> params) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><xml-body><head>");
		sb.append("<MethodCode>").append(escape(methodName)).append("</MethodCode></head><body>");
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (e.getValue() != null) {
					sb.append('<').append(e.getKey()).append('>').append(escape(String.valueOf(e.getValue())))
							.append("</").append(e.getKey()).append('>');
				}
			}
		}
		return sb.append("</body></xml-body>").toString();
	}

	private ResultEntity parse(String answer) {
		ResultEntity entity = new ResultEntity();
		if (answer.startsWith("{")) {
			JSONObject json = JSONObject.fromObject(answer);
			entity.setResult(json.optString("result", "false"));
			entity.setMessage(json.optString("message", ""));
			Object obj = json.opt("entity");
			entity.setEntity(obj instanceof JSONNull ? null : obj);
		} else {
			Document doc = XMLMapParse.parse(answer);
			Map<String, String> map = XMLMapParse.childTexts(doc.getDocumentElement());
			entity.setResult(Validator.getDefaultStr(map.get("result"), "false"));
			entity.setMessage(map.get("message"));
			entity.setEntity(map.get("entity"));
		}
		return entity;
	}

	private ResultEntity fail(String message) {
		ResultEntity entity = new ResultEntity();
		entity.setResult("false");
		entity.setMessage(message);
		return entity;
	}

	private String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
