package com.actionsoft.bpms.util;

import java.util.UUID;

/**
 * Stand-in for the BPM platform's id generator.
 */
public class UUIDGener {

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}
}
