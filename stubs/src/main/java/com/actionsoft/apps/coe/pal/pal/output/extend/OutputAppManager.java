/*
 * Stand-in for the BPM platform's output app registry.
 */
package com.actionsoft.apps.coe.pal.pal.output.extend;

public class OutputAppManager {

	/** The DC profile that output files are kept in: the given one, else "output". */
	public static String getProfileName(String name) {
		return name == null || name.isEmpty() ? "output" : name;
	}
}
