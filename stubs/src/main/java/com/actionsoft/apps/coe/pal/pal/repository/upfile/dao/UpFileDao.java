/*
 * Stand-in for the BPM platform's upload records, rows of APP_ACT_COE_PAL_UPFILE.
 */
package com.actionsoft.apps.coe.pal.pal.repository.upfile.dao;

import com.actionsoft.apps.coe.pal.pal.repository.upfile.model.UpfileModel;
import com.actionsoft.bpms.commons.database.RowMap;
import com.actionsoft.bpms.util.DBSql;

import java.util.ArrayList;
import java.util.List;

public class UpFileDao {

	/** The files uploaded to a model's shape, of the given type (any type when null). */
	public List<UpfileModel> search(String plUuid, String shapeUuid, String type) {
		List<UpfileModel> list = new ArrayList<>();
		String sql = "SELECT * FROM APP_ACT_COE_PAL_UPFILE WHERE PL_UUID=? AND SHAPE_UUID=?";
		List<RowMap> rows = type == null ? DBSql.getMaps(sql, plUuid, shapeUuid) : DBSql.getMaps(sql + " AND TYPE=?", plUuid, shapeUuid, type);
		for (RowMap row : rows) {
			UpfileModel model = new UpfileModel();
			model.setUuid(row.getString("UUID"));
			model.setPl_uuid(row.getString("PL_UUID"));
			model.setShape_uuid(row.getString("SHAPE_UUID"));
			model.setType(row.getString("TYPE"));
			model.setFileName(row.getString("FILENAME"));
			list.add(model);
		}
		return list;
	}
}
