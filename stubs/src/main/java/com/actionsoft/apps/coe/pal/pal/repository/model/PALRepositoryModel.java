/*
 * Stand-in for the BPM platform's model (repository) record, a row of APP_ACT_COE_PAL_REPOSITORY.
 */
package com.actionsoft.apps.coe.pal.pal.repository.model;

import com.actionsoft.bpms.commons.database.RowMap;

public class PALRepositoryModel {

	private final String id;
	private final String name;
	private final int version;
	private final String versionId;

	public PALRepositoryModel(RowMap row) {
		this.id = row.getString("ID");
		this.name = row.getString("PLNAME");
		this.version = Integer.parseInt(row.getString("PLVER"));
		this.versionId = row.getString("PLVERSIONID");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getVersion() {
		return version;
	}

	public String getVersionId() {
		return versionId;
	}
}
