// Stand-in for the vendor framework class, written for this project.
package com.norvevo.database.constant;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 系统设置（classpath 下的 uct.properties，UTF-8）和按名字区分的内存缓存。
 */
public class SystemTools {

	private static final SystemTools INSTANCE = new SystemTools();

	private volatile Map<String, String> settings = new ConcurrentHashMap<String, String>();
	private final Map<String, Cache> caches = new ConcurrentHashMap<String, Cache>();

	private SystemTools() {
		load();
	}

	public static SystemTools getInstance() {
		return INSTANCE;
	}

	/** 重新读取 uct.properties */
	public void load() {
		Map<String, String> map = new ConcurrentHashMap<String, String>();
		InputStream in = SystemTools.class.getClassLoader().getResourceAsStream("uct.properties");
		if (in != null) {
			try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				Properties p = new Properties();
				p.load(reader);
				for (String name : p.stringPropertyNames()) {
					map.put(name, p.getProperty(name));
				}
			} catch (Exception e) {
				throw new IllegalStateException("uct.properties 读取失败", e);
			}
		}
		settings = map;
	}

	public String getValue(String key) {
		return key == null ? null : settings.get(key);
	}

	public Map<String, String> getMap() {
		return settings;
	}

	public Cache getCache(String name) {
		return caches.computeIfAbsent(name == null ? "" : name, k -> new Cache());
	}

	/** 一个命名的内存缓存 */
	public static class Cache {

		private final Map<String, Object> map = new ConcurrentHashMap<String, Object>();

		public void createCacheObject(String key, Object value) {
			if (value == null) {
				map.remove(key);
			} else {
				map.put(key, value);
			}
		}

		public Object getCacheObjectByKey(String key) {
			return key == null ? null : map.get(key);
		}

		/** 同 getCacheObjectByKey（不复制） */
		public Object getCacheCloneByKey(String key) {
			return getCacheObjectByKey(key);
		}

		public void removeCacheObject(String key) {
			if (key != null) {
				map.remove(key);
			}
		}
	}
}
