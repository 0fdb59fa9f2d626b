/*
 * Stand-in for the BPM platform's server settings: reads platform.properties from the working
 * directory (stubs/); a system property of the same name overrides a key.
 */
package com.actionsoft.bpms.server.conf.server;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AWSServerConf {

	private static Properties properties;

	public static String getProperty(String key) {
		String value = System.getProperty(key);
		return value != null ? value : settings().getProperty(key);
	}

	private static synchronized Properties settings() {
		if (properties == null) {
			properties = new Properties();
			try (InputStream in = new FileInputStream("platform.properties")) {
				properties.load(in);
			} catch (IOException e) {
				System.err.println("platform.properties not read: " + e.getMessage());
			}
		}
		return properties;
	}
}
