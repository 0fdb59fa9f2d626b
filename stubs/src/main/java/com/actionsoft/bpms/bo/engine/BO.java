/*
 * Stand-in for the BPM platform's business object row: column name to value.
 */
package com.actionsoft.bpms.bo.engine;

import java.util.LinkedHashMap;

public class BO extends LinkedHashMap<String, Object> {

	public BO set(String column, Object value) {
		put(column, value);
		return this;
	}

	public String getId() {
		Object id = get("ID");
		return id == null ? null : id.toString();
	}
}
