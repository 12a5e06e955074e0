package com.lorsanex.xhmobile.xhpush.common.util;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads named settings: config "test" is the file test.properties at the root of the class path.
 * Each file is read once.
 */
public class ConfigUtil {

	private static Map<String, Properties> configs = new HashMap<String, Properties>();

	public static String getString(String key, String configName) {
		return getConfig(configName).getProperty(key);
	}

	public static int getInteger(String key, String configName) {
		return Integer.parseInt(getString(key, configName).trim());
	}

	private static synchronized Properties getConfig(String configName) {
		Properties p = configs.get(configName);
		if (p == null) {
			p = new Properties();
			try {
				InputStream in = ConfigUtil.class.getClassLoader().getResourceAsStream(configName + ".properties");
				p.load(in);
				in.close();
			} catch (Exception e) {
				throw new RuntimeException("读取配置" + configName + ".properties时出错", e);
			}
			configs.put(configName, p);
		}
		return p;
	}
}
