/*
 * Stand-in for the BPM platform's date helper.
 */
package com.actionsoft.bpms.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class UtilDate {

	/** Parses "yyyy-MM-dd HH:mm:ss"; throws on any other text. */
	public static Timestamp parseTsFromDateTime(String value) {
		return Timestamp.valueOf(value.trim());
	}

	public static String yearFormat(Timestamp ts) {
		return new SimpleDateFormat("yyyy").format(ts);
	}

	public static String monthFormat(Timestamp ts) {
		return new SimpleDateFormat("MM").format(ts);
	}

	public static String dayFormat(Timestamp ts) {
		return new SimpleDateFormat("dd").format(ts);
	}
}
