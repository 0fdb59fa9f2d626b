/*
 * Stand-in for the BPM platform's DC profile registry: every name is a profile (a folder).
 */
package com.actionsoft.bpms.server.fs.dc;

import com.actionsoft.apps.resource.plugin.profile.DCPluginProfile;

public class DCProfileManager {

	public static DCPluginProfile getDCProfile(String appId, String name) {
		return new DCPluginProfile(name);
	}
}
