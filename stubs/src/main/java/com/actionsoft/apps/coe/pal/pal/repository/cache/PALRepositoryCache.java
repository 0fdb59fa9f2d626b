/*
 * Stand-in for the BPM platform's model cache: reads APP_ACT_COE_PAL_REPOSITORY each time.
 */
package com.actionsoft.apps.coe.pal.pal.repository.cache;

import com.actionsoft.apps.coe.pal.pal.repository.model.PALRepositoryModel;
import com.actionsoft.bpms.commons.database.RowMap;
import com.actionsoft.bpms.util.DBSql;

import java.util.ArrayList;
import java.util.List;

public class PALRepositoryCache {

	public static PALRepositoryCache getCache() {
		return new PALRepositoryCache();
	}

	/** The model of that id, or null. */
	public PALRepositoryModel get(String id) {
		RowMap row = DBSql.getMap("SELECT * FROM APP_ACT_COE_PAL_REPOSITORY WHERE ID=?", id);
		return row == null ? null : new PALRepositoryModel(row);
	}

	/** Every version of a model: the models that share its version id. */
	public static List<PALRepositoryModel> getByVersionId(String versionId) {
		List<PALRepositoryModel> list = new ArrayList<>();
		for (RowMap row : DBSql.getMaps("SELECT * FROM APP_ACT_COE_PAL_REPOSITORY WHERE PLVERSIONID=?", versionId)) {
			list.add(new PALRepositoryModel(row));
		}
		return list;
	}
}
