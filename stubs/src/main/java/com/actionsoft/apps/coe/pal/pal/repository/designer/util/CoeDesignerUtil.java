/*
 * Stand-in for the BPM platform's model designer: a model's shapes are rows of
 * APP_ACT_COE_PAL_SHAPE.
 */
package com.actionsoft.apps.coe.pal.pal.repository.designer.util;

import com.actionsoft.bpms.commons.database.RowMap;
import com.actionsoft.bpms.util.DBSql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoeDesignerUtil {

	/** The shapes of a model, each a map of id, type, name and number. */
	public static List<Map<String, Object>> getShapeMessageJson4(String repositoryId) {
		List<Map<String, Object>> shapes = new ArrayList<>();
		for (RowMap row : DBSql.getMaps("SELECT ID, TYPE, NAME, NUMBER FROM APP_ACT_COE_PAL_SHAPE WHERE PLID=?", repositoryId)) {
			Map<String, Object> shape = new HashMap<>();
			shape.put("id", row.getString("ID"));
			shape.put("type", row.getString("TYPE"));
			shape.put("name", row.getString("NAME"));
			shape.put("number", row.get("NUMBER"));
			shapes.add(shape);
		}
		return shapes;
	}
}
