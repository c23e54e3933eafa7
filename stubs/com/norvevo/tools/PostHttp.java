// Stand-in for the vendor framework class, written for this project.
package com.norvevo.tools;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class PostHttp {

	/** 表单 POST（UTF-8），返回应答正文；没有应答或非 2xx 时为 "" */
	public static String postHttpString(String url, NameValuePair[] params) {
		PostMethod post = null;
		try {
			HttpClient client = new HttpClient();
			client.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
			client.getHttpConnectionManager().getParams().setSoTimeout(30000);
			post = new PostMethod(url);
			post.getParams().setContentCharset("UTF-8");
			post.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler(0, false));
			if (params != null) {
				post.setRequestBody(params);
			}
			int status = client.executeMethod(post);
			if (status < 200 || status >= 300) {
				return "";
			}
			byte[] body = post.getResponseBody();
			if (body == null) {
				return "";
			}
			// 应答未声明字符集时按 UTF-8
			Header type = post.getResponseHeader("Content-Type");
			boolean declared = type != null && type.getValue().toLowerCase().contains("charset=");
			return new String(body, declared ? post.getResponseCharSet() : "UTF-8");
		} catch (Exception e) {
			return "";
		} finally {
			if (post != null) {
				post.releaseConnection();
			}
		}
	}
}
