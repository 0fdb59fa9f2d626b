/*
 * Stand-in for the BPM platform's output task table APP_ACT_COE_PAL_OUTPUT_TASK.
 */
package com.actionsoft.apps.coe.pal.pal.output.dao;

import com.actionsoft.apps.coe.pal.pal.output.model.OutputTaskModel;
import com.actionsoft.bpms.commons.database.RowMap;
import com.actionsoft.bpms.util.DBSql;

public class OutputTask {

	/** The task of that id, or null. */
	public OutputTaskModel getTaskReportById(String id) {
		RowMap row = DBSql.getMap("SELECT * FROM APP_ACT_COE_PAL_OUTPUT_TASK WHERE ID=?", id);
		return row == null ? null : new OutputTaskModel(row);
	}

	public void insert(String id, OutputTaskModel task) {
		DBSql.update("INSERT INTO APP_ACT_COE_PAL_OUTPUT_TASK (ID, WSID, TEAMID, TASKNAME, PROFILEID, USERID) VALUES (?,?,?,?,?,?)",
				id, task.getWsId(), task.getTeamId(), task.getTaskName(), task.getProfileId(), task.getUserId());
	}
}
