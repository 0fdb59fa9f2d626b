/*
 * Stand-in for the BPM platform's string helper.
 */
package com.actionsoft.bpms.util;

public class UtilString {

	public static boolean isEmpty(String value) {
		return value == null || value.trim().isEmpty();
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}
}
