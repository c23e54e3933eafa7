// Stand-in for the vendor framework class, written for this project.
package com.norvevo.rpc.common;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 解析接口请求 XML：
 * &lt;xml-body&gt;&lt;head&gt;&lt;MethodCode&gt;..&lt;/MethodCode&gt;&lt;/head&gt;&lt;body&gt;&lt;name&gt;value&lt;/name&gt;..&lt;/body&gt;&lt;/xml-body&gt;
 */
public class XMLMapParse {

	private static final XMLMapParse INSTANCE = new XMLMapParse();

	private XMLMapParse() {
	}

	public static XMLMapParse instance() {
		return INSTANCE;
	}

	/** head、body 下各子元素的 名字 -> 文本 分别放入 headMap、bodyMap */
	public void xmlGetData(String xml, Map<String, Object> headMap, Map<String, Object> bodyMap) {
		Document doc = parse(xml);
		putChildren(doc, "head", headMap);
		putChildren(doc, "body", bodyMap);
	}

	private void putChildren(Document doc, String tag, Map<String, Object> map) {
		NodeList list = doc.getElementsByTagName(tag);
		if (list.getLength() > 0) {
			map.putAll(childTexts((Element) list.item(0)));
		}
	}

	static Document parse(String xml) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new IllegalArgumentException("XML 解析失败", e);
		}
	}

	static Map<String, String> childTexts(Element parent) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				map.put(n.getNodeName(), n.getTextContent().trim());
			}
		}
		return map;
	}
}
