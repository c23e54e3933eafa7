// Stand-in for the vendor framework class, written for this project.
package com.norvevo.passport.common;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * 白名单：读 classpath 下的 white.xml（只读一次），
 * &lt;url&gt; 放入 "whiteUrl"（整个地址），&lt;paradigm&gt; 放入 "whiteParadigm"（前缀，可带 *）。
 */
public class XmlWhiteUtils {

	private static final XmlWhiteUtils INSTANCE = new XmlWhiteUtils();

	private final ArrayList<String> whiteUrl = new ArrayList<String>();
	private final ArrayList<String> whiteParadigm = new ArrayList<String>();

	private XmlWhiteUtils() {
		try (InputStream in = XmlWhiteUtils.class.getClassLoader().getResourceAsStream("white.xml")) {
			if (in != null) {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
				read(doc.getElementsByTagName("url"), whiteUrl);
				read(doc.getElementsByTagName("paradigm"), whiteParadigm);
			}
		} catch (Exception e) {
			throw new IllegalStateException("white.xml 读取失败", e);
		}
	}

	public static XmlWhiteUtils getInstance() {
		return INSTANCE;
	}

	/** 填入 whiteUrl、whiteParadigm 两个列表；第二个参数（系统名）不区分，全部系统一个白名单 */
	public void deWhiteXml(Map<String, ArrayList<String>> whiteMap, String sysEname) {
		whiteMap.put("whiteUrl", new ArrayList<String>(whiteUrl));
		whiteMap.put("whiteParadigm", new ArrayList<String>(whiteParadigm));
	}

	private void read(NodeList nodes, ArrayList<String> list) {
		for (int i = 0; i < nodes.getLength(); i++) {
			String s = nodes.item(i).getTextContent().trim();
			if (s.length() > 0) {
				list.add(s);
			}
		}
	}
}
