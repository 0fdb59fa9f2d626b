/*
 * Stand-in for the BPM platform's document store (DC) profile: a named folder of an app.
 */
package com.actionsoft.apps.resource.plugin.profile;

public class DCPluginProfile {

	private final String name;

	public DCPluginProfile(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
