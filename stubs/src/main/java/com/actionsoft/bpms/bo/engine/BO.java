package com.actionsoft.bpms.bo.engine;

import java.util.LinkedHashMap;

/**
 * Stand-in for the BPM platform's business object row: column name to value.
 */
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
