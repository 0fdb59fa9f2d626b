/*
 * Stand-in for the BPM platform's key/value properties, rows of APP_ACT_COE_PROPERTY.
 */
package com.actionsoft.apps.coe.pal.system.property;

import com.actionsoft.bpms.util.DBSql;

public class CoePropertyUtil {

	/** The value of the key, "" when it is missing. */
	public static String getPropertyValue(String key) {
		return DBSql.getString("SELECT PROPERTYVALUE FROM APP_ACT_COE_PROPERTY WHERE PROPERTYKEY=?", key);
	}
}
