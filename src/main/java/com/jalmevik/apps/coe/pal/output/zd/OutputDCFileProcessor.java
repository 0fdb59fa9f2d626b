/*
 * Turns the files of one output task, stored in the app's document-center area, into portal
 * download URLs. Each public method builds a DCContext from the workspace id, task id, profile id
 * and user, checks or lists files on disk through that context, and then gets the download path
 * for one file name from a new context. A report is any regular file in the task directory that
 * does not end in .log and is not the excluded zip name. A missing report or log raises
 * FileNotFoundException. Nothing is kept between calls.
 */
package com.jalmevik.apps.coe.pal.output.zd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import com.actionsoft.bpms.commons.mvc.view.ResponseObject;
import com.actionsoft.bpms.server.UserContext;
import com.actionsoft.bpms.server.fs.DCContext;
import com.actionsoft.bpms.server.fs.dc.DCProfileManager;
import com.actionsoft.bpms.util.UtilFile;
import com.actionsoft.sdk.local.SDK;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 输出任务的报告文件：存放在本应用以任务PROFILEID命名的DC中，目录为 wsId/taskId，
 * 日志文件为 taskName.log，其余文件为报告
 */
public class OutputDCFileProcessor {

	private static final String APP_ID = "com.jalmevik.user.apps.coe.pal.output.zd";

	/**
	 * 报告的下载地址，有多个报告文件时打包为 taskName.zip
	 */
	public static String getReportDownloadURL(String wsId, String taskId, String profileId, UserContext me, String taskName) throws IOException {
		// getReportFiles throws when it finds nothing, so reports[0] always exists here.
		File[] reports = getReportFiles(wsId, taskId, profileId, me, taskName);
		String fileName = reports[0].getName();
		// With two or more reports, the whole task directory is zipped into taskName.zip inside
		// that same directory. For example, 流程清单.csv plus 流程清单2.csv gives a URL ending in
		// 流程清单.zip. getReportFiles leaves out that name so the zip is not counted as a report on a
		// later call.
		if (reports.length > 1) {
			fileName = taskName + ".zip";
			UtilFile.zipCompress(reports[0].getParent(), new File(reports[0].getParent(), fileName));
		}
		return getDownloadURL(wsId, taskId, profileId, me, fileName);
	}

	/**
	 * 预览报告：返回报告文件的名称及地址
	 */
	public static String doPreviewReport(String wsId, String taskId, String profileId, UserContext me) throws IOException {
		JSONArray files = new JSONArray();
		// Because taskName is null, the excluded name becomes "null.zip". A zip left by
		// getReportDownloadURL is therefore listed here like any other report.
		for (File report : getReportFiles(wsId, taskId, profileId, me, null)) {
			JSONObject file = new JSONObject();
			file.put("name", report.getName());
			file.put("url", getDownloadURL(wsId, taskId, profileId, me, report.getName()));
			files.add(file);
		}
		ResponseObject ro = ResponseObject.newOkResponse();
		ro.put("files", files);
		return ro.toString();
	}

	/**
	 * 日志文件 taskName.log 的下载地址
	 */
	public static String getReportLogDownloadURL(String wsId, String taskId, String profileId, UserContext me, String taskName) throws IOException {
		// getDownloadURL never looks at the disk, so the log is checked first. A missing log then
		// fails with FileNotFoundException instead of giving a URL.
		DCContext dc = getDCContext(wsId, taskId, profileId, me, taskName + ".log");
		if (!new File(dc.getFilePath()).isFile()) {
			throw new FileNotFoundException(dc.getFilePath());
		}
		return getDownloadURL(wsId, taskId, profileId, me, dc.getFileName());
	}

	/** 任务目录中除日志及打包文件外的文件，没有时抛出异常 */
	private static File[] getReportFiles(String wsId, String taskId, String profileId, UserContext me, String taskName) throws IOException {
		// An empty file name gives the context of the task directory itself, which is the
		// directory that gets listed.
		File dir = new File(getDCContext(wsId, taskId, profileId, me, "").getPath());
		File[] reports = dir.listFiles(file -> file.isFile() && !file.getName().endsWith(".log")
				&& !file.getName().equals(taskName + ".zip"));
		// listFiles returns null when the directory is missing or cannot be read. Both that case
		// and an empty listing count as "no report".
		if (reports == null || reports.length == 0) {
			throw new FileNotFoundException("报告不存在: " + dir);
		}
		return reports;
	}

	private static DCContext getDCContext(String wsId, String taskId, String profileId, UserContext me, String fileName) {
		// APP_ID is used both to look up the profile and as the context's app, so every file of
		// every task lives under this app's storage.
		return new DCContext(me, DCProfileManager.getDCProfile(APP_ID, profileId), APP_ID, wsId, taskId, fileName);
	}

	private static String getDownloadURL(String wsId, String taskId, String profileId, UserContext me, String fileName) {
		// String.replace removes every "./" in the relative download path, not only a leading one.
		// The rest is appended after the portal URL and "/r/".
		return SDK.getConfAPI().getPortalUrl() + "/r/" + getDCContext(wsId, taskId, profileId, me, fileName).getDownloadURL().replace("./", "");
	}
}
