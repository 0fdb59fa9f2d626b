/*
 * Stand-in for the BPM platform's output task engine. Reports are not generated here: a task's
 * files are the ones in its DC folder.
 */
package com.actionsoft.apps.coe.pal.pal.output;

import com.actionsoft.apps.coe.pal.pal.output.dao.OutputTask;
import com.actionsoft.apps.coe.pal.pal.output.model.OutputTaskModel;
import com.actionsoft.bpms.server.UserContext;
import com.actionsoft.bpms.server.fs.DCContext;
import com.actionsoft.bpms.server.fs.dc.DCProfileManager;
import com.actionsoft.bpms.util.UUIDGener;
import com.actionsoft.bpms.util.UtilFile;

import java.io.File;
import java.io.IOException;

public class OutputAPIManager {

	private static final String APP_ID = "com.jalmevik.user.apps.coe.pal.output.zd";

	public static OutputAPIManager getInstance() {
		return new OutputAPIManager();
	}

	/** Runs the task again as a new task of uid: a copy of its row under a new id. */
	public String cloneTask(String uid, String id) {
		OutputTask dao = new OutputTask();
		OutputTaskModel task = dao.getTaskReportById(id);
		if (task == null) {
			throw new IllegalArgumentException("任务不存在: " + id);
		}
		String newId = UUIDGener.getUUID();
		task.setUserId(uid);
		dao.insert(newId, task);
		return newId;
	}

	/** The task again under newId for its user, with the files of its DC folder. */
	public void reGennerReport(UserContext me, OutputTaskModel task, String newId) {
		new OutputTask().insert(newId, task);
		File from = new File(taskFolder(me, task, task.getId()));
		File[] files = from.listFiles(File::isFile);
		try {
			for (int i = 0; files != null && i < files.length; i++) {
				UtilFile.copyFile(files[i], new File(taskFolder(me, task, newId), files[i].getName()));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String taskFolder(UserContext me, OutputTaskModel task, String taskId) {
		return new DCContext(me, DCProfileManager.getDCProfile(APP_ID, task.getProfileId()), APP_ID, task.getWsId(), taskId, "").getPath();
	}
}
