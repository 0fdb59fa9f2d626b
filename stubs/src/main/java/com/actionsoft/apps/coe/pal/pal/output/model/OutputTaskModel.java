/*
 * Stand-in for the BPM platform's output task, a row of APP_ACT_COE_PAL_OUTPUT_TASK.
 */
package com.actionsoft.apps.coe.pal.pal.output.model;

import com.actionsoft.bpms.commons.database.RowMap;

public class OutputTaskModel {

	private final String id;
	private final String wsId;
	private final String teamId;
	private final String taskName;
	private final String profileId;
	private String userId;

	public OutputTaskModel(RowMap row) {
		this.id = row.getString("ID");
		this.wsId = row.getString("WSID");
		this.teamId = row.getString("TEAMID");
		this.taskName = row.getString("TASKNAME");
		this.profileId = row.getString("PROFILEID");
		this.userId = row.getString("USERID");
	}

	public String getId() {
		return id;
	}

	public String getWsId() {
		return wsId;
	}

	public String getTeamId() {
		return teamId;
	}

	public String getTaskName() {
		return taskName;
	}

	public String getProfileId() {
		return profileId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
