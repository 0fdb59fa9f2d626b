/*
 * Stand-in for the BPM platform's high-security switches, read from the settings.
 */
package com.actionsoft.apps.coe.pal.util;

import com.actionsoft.bpms.server.conf.server.AWSServerConf;

public class HighSecurityUtil {

	public static boolean isON() {
		return Boolean.parseBoolean(AWSServerConf.getProperty("security.high"));
	}

	public static boolean fileSecuritySwitch() {
		return Boolean.parseBoolean(AWSServerConf.getProperty("security.file"));
	}
}
