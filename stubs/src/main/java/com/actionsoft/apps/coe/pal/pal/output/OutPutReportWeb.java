/*
 * Stand-in for the BPM platform's output task list page.
 */
package com.actionsoft.apps.coe.pal.pal.output;

import com.actionsoft.bpms.commons.mvc.view.ActionWeb;
import com.actionsoft.bpms.server.UserContext;
import com.actionsoft.bpms.util.DBSql;

public class OutPutReportWeb extends ActionWeb {

	public OutPutReportWeb(UserContext uc) {
		super(uc);
	}

	/** The count of the tasks of a workspace and team. */
	public int getCountTotal(String wsId, String teamId) {
		return Integer.parseInt(DBSql.getString("SELECT COUNT(*) FROM APP_ACT_COE_PAL_OUTPUT_TASK WHERE WSID=? AND TEAMID=?", wsId, teamId));
	}
}
