// Stand-in for the vendor framework class, written for this project.
package com.norvevo.api.vo;

import java.util.HashMap;
import java.util.Map;

public class ParamsVo<T> {

	private T obj;
	private String key;
	private String methodKey;
	private String infoId;
	private String logIp;
	private String logClassName;
	private String userEname;
	private String userId;
	private Map<String, Object> params = new HashMap<String, Object>();

	public T getObj() {
		return obj;
	}

	public void setObj(T obj) {
		this.obj = obj;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getMethodKey() {
		return methodKey;
	}

	public void setMethodKey(String methodKey) {
		this.methodKey = methodKey;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public void setLogIp(String logIp) {
		this.logIp = logIp;
	}

	public void setLogClassName(String logClassName) {
		this.logClassName = logClassName;
	}

	public void setUserEname(String userEname) {
		this.userEname = userEname;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public Object getParams(String name) {
		return params.get(name);
	}

	/** 取参数的文本值，没有时为 "" */
	public String getParamsToStr(String name) {
		Object v = params.get(name);
		return v == null ? "" : String.valueOf(v);
	}

	public void setParams(String name, Object value) {
		params.put(name, value);
	}

	/** 复制整个参数表 */
	public void setParams(Map<String, ?> map) {
		if (map != null) {
			params.putAll(map);
		}
	}
}
