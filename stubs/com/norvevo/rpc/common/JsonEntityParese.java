// Stand-in for the vendor framework class, written for this project.
package com.norvevo.rpc.common;

import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import com.norvevo.api.vo.ResultEntity;

/** 接口结果转 JSON / XML */
public class JsonEntityParese {

	private static final JsonEntityParese INSTANCE = new JsonEntityParese();

	private JsonEntityParese() {
	}

	public static JsonEntityParese instance() {
		return INSTANCE;
	}

	public String beanToJson(Object bean) {
		return JSONObject.fromObject(bean).toString();
	}

	/**
	 * &lt;xml-body&gt;&lt;result&gt;..&lt;/result&gt;&lt;message&gt;..&lt;/message&gt;&lt;entity&gt;..&lt;/entity&gt;&lt;/xml-body&gt;；
	 * entity 为文本/数字时原样，其余为 JSON 文本。
	 */
	public String toXml(ResultEntity entity) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><xml-body>");
		sb.append("<result>").append(escape(entity.getResult())).append("</result>");
		sb.append("<message>").append(escape(entity.getMessage())).append("</message>");
		sb.append("<entity>").append(escape(entityText(entity.getEntity()))).append("</entity>");
		return sb.append("</xml-body>").toString();
	}

	private String entityText(Object obj) {
		if (obj == null) {
			return "";
		}
		if (obj instanceof CharSequence || obj instanceof Number || obj instanceof Boolean
				|| obj instanceof Character) {
			return String.valueOf(obj);
		}
		return JSONSerializer.toJSON(obj).toString();
	}

	private String escape(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
