// Stand-in for the vendor framework class, written for this project.
package com.norvevo.tools;

import java.io.File;
import java.net.URL;

import com.norvevo.database.constant.SystemTools;

public class ConfigUtil {

	private static final ConfigUtil INSTANCE = new ConfigUtil();

	private long lastModified = -1;

	private ConfigUtil() {
		lastModified = modified();
	}

	public static ConfigUtil getInstance() {
		return INSTANCE;
	}

	/** 接口密码：设置 interface_pass，没有时为 "" */
	public String interfacePass() {
		String pass = SystemTools.getInstance().getValue("interface_pass");
		return pass == null ? "" : pass;
	}

	/**
	 * uct.properties 改过时重新读入设置并返回 true。
	 * 参数为文件名，空时即 uct.properties。
	 */
	public synchronized boolean checkFileUpdate(String fileName) {
		long m = modified();
		if (m == lastModified) {
			return false;
		}
		lastModified = m;
		SystemTools.getInstance().load();
		return true;
	}

	private long modified() {
		try {
			URL url = ConfigUtil.class.getClassLoader().getResource("uct.properties");
			if (url != null && "file".equals(url.getProtocol())) {
				return new File(url.toURI()).lastModified();
			}
		} catch (Exception e) {
			// 不是文件：不检查
		}
		return 0;
	}
}
