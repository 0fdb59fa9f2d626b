/*
 * Stand-in for the BPM platform's property cache: reads APP_ACT_COE_PAL_PROP each time.
 */
package com.actionsoft.apps.coe.pal.pal.repository.cache;

import com.actionsoft.apps.coe.pal.pal.repository.model.PALRepositoryPropertyModel;
import com.actionsoft.bpms.commons.database.RowMap;
import com.actionsoft.bpms.util.DBSql;

import java.util.ArrayList;
import java.util.List;

public class PALRepositoryPropertyCache {

	public static List<PALRepositoryPropertyModel> getPropertyByPlId(String plId) {
		List<PALRepositoryPropertyModel> list = new ArrayList<>();
		for (RowMap row : DBSql.getMaps("SELECT PROPERTYID, PROPERTYVALUE FROM APP_ACT_COE_PAL_PROP WHERE PLID=?", plId)) {
			list.add(new PALRepositoryPropertyModel(row.getString("PROPERTYID"), row.getString("PROPERTYVALUE")));
		}
		return list;
	}

	/** The property, or null when the model has none of that id. */
	public static PALRepositoryPropertyModel getPropertyByPropertyId(String plId, String propertyId) {
		RowMap row = DBSql.getMap("SELECT PROPERTYVALUE FROM APP_ACT_COE_PAL_PROP WHERE PLID=? AND PROPERTYID=?", plId, propertyId);
		return row == null ? null : new PALRepositoryPropertyModel(propertyId, row.getString("PROPERTYVALUE"));
	}
}
