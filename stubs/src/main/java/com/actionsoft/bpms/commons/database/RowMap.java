/*
 * Stand-in for the BPM platform's result row: column name (upper case) to value.
 */
package com.actionsoft.bpms.commons.database;

import java.util.LinkedHashMap;

public class RowMap extends LinkedHashMap<String, Object> {

	/** The column's value as text, "" when it is null. */
	public String getString(String column) {
		Object value = get(column);
		return value == null ? "" : value.toString();
	}
}
