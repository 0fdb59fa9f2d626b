/*
 * Handles web actions on output report tasks: download URL, preview and log URL for a task,
 * cloning a task, and manual-text export. The task actions load the task by id. When both
 * HighSecurityUtil flags are on, they check the user's permission and return its error response
 * unchanged. Replies are ResponseObject JSON strings, and exceptions become a generic error
 * response.
 */
package com.jalmevik.apps.coe.pal.output.zd;

import com.actionsoft.apps.coe.pal.pal.output.OutPutReportWeb;
import com.actionsoft.apps.coe.pal.pal.output.OutputAPIManager;
import com.actionsoft.apps.coe.pal.pal.output.dao.OutputTask;
import com.actionsoft.apps.coe.pal.pal.output.model.OutputTaskModel;
import com.actionsoft.apps.coe.pal.pal.repository.PALRepositoryQueryAPIManager;
import com.actionsoft.apps.coe.pal.util.HighSecurityUtil;
import com.actionsoft.bpms.commons.mvc.view.ResponseObject;
import com.actionsoft.bpms.server.UserContext;
import com.actionsoft.bpms.server.bind.annotation.Controller;
import com.actionsoft.bpms.server.bind.annotation.Mapping;
import com.actionsoft.bpms.util.UUIDGener;
import com.alibaba.fastjson.JSONObject;

@Controller
public class ReportPrController {
	/**
	 * 下载报告
	 * 
	 * @param me
	 * @param id
	 * @return
	 */
	@Mapping("com.jalmevik.user.apps.coe.pal.output.zd_downloadreport")
	public String downloadReport(UserContext me, String id) {
		// A null model means no task has this id; that case is handled at the end.
		OutputTaskModel model = new OutputTask().getTaskReportById(id);
		ResponseObject ro = null;
		JSONObject json = new JSONObject();

		if (model != null) {
			if (HighSecurityUtil.isON()) {
				// The permission check runs only when the security mode and the file switch are
				// both on.
				if (HighSecurityUtil.fileSecuritySwitch()) {
					ResponseObject securityPermission = PALRepositoryQueryAPIManager.getInstance()
							.checkOutputSecurityPermission(me, model);
					if (securityPermission.isErr()) {// 报错，说明没权限
						// The permission error is returned unchanged, so the client sees its
						// message.
						return securityPermission.toString();
					}
				}

				String taskName = model.getTaskName();// 任务名字
				/**
				 * 步骤横表报告使用最新的权限进行重新出表
				 */
				if ("步骤横表".equals(taskName)) {// 步骤横表
					String uuid = UUIDGener.getUUID();
					// The current user becomes the task's user before regeneration.
					model.setUserId(me.getUID());
					OutputAPIManager.getInstance().reGennerReport(me, model, uuid);
					id = uuid;
				}

			}
			try {
				// ro is OK first and is swapped for an error if building the URL throws.
				ro = ResponseObject.newOkResponse();
				json.put("url", OutputDCFileProcessor.getReportDownloadURL(model.getWsId(), id, model.getProfileId(), me,
						model.getTaskName()));
				ro.setData(json);
			} catch (Exception e) {
				ro = ResponseObject.newErrResponse();
				e.printStackTrace();
			}
		}
		// ro is still null only when no task was found.
		if (ro == null) {// 任务不存在
			ro = ResponseObject.newErrResponse();
		}
		return ro.toString();
	}

	/**
	 * 预览报告
	 * 
	 * @param me
	 * @param id
	 * @return
	 */
	@Mapping("com.jalmevik.user.apps.coe.pal.output.zd_previewreport")
	public String previewReport(UserContext me, String id) {
		OutputTaskModel model = new OutputTask().getTaskReportById(id);
		// When no task matches, this default OK response is returned without data.
		ResponseObject rs = ResponseObject.newOkResponse();
		if (model != null) {
			if (HighSecurityUtil.isON()) {
				if (HighSecurityUtil.fileSecuritySwitch()) {
					ResponseObject securityPermission = PALRepositoryQueryAPIManager.getInstance()
							.checkOutputSecurityPermission(me, model);
					if (securityPermission.isErr()) {// 报错，说明没权限
						return securityPermission.toString();
					}
				}
			}

			try {
				// On success, the processor's string is returned as it is, not wrapped in rs.
				return OutputDCFileProcessor.doPreviewReport(model.getWsId(), id, model.getProfileId(), me);
			} catch (Exception e) {
				rs = ResponseObject.newErrResponse();
				e.printStackTrace();
			}
		}
		// Reached when no task matched (OK response) or when the preview threw (error response).
		return rs.toString();
	}

	/**
	 * 下载输出任务的日志
	 * 
	 * @param me
	 * @param id
	 * @return
	 */
	@Mapping("com.jalmevik.user.apps.coe.pal.output.zd_downloadlog")
	public String downloadLog(UserContext me, String id) {
		OutputTaskModel model = new OutputTask().getTaskReportById(id);
		ResponseObject ro = null;
		JSONObject json = new JSONObject();

		if (model != null) {
			// Same two-flag condition as the nested checks in the other actions, written as one
			// test.
			if (HighSecurityUtil.isON() && HighSecurityUtil.fileSecuritySwitch()) {
				ResponseObject securityPermission = PALRepositoryQueryAPIManager.getInstance()
						.checkOutputSecurityPermission(me, model);
				if (securityPermission.isErr()) {// 没有权限
					return securityPermission.toString();
				}

			}
			try {
				ro = ResponseObject.newOkResponse();
				// Same shape as downloadReport, but builds the log file's URL and never
				// regenerates.
				json.put("url", OutputDCFileProcessor.getReportLogDownloadURL(model.getWsId(), id, model.getProfileId(),
						me, model.getTaskName()));
				ro.setData(json);
			} catch (Exception e) {
				ro = ResponseObject.newErrResponse();
				e.printStackTrace();
			}
		}
		if (ro == null) {// 任务不存在
			ro = ResponseObject.newErrResponse();
		}
		return ro.toString();
	}

	/**
	 * 重新执行输出任务
	 * 
	 * @param me
	 * @param id
	 * @param teamId
	 * @param wsid
	 * @return
	 */
	@Mapping("com.jalmevik.user.apps.coe.pal.output.zd_clonetask")
	public String cloneTask(UserContext me, String id, String teamId, String wsid) {
		ResponseObject ro = null;
		// The check runs only if the task is found, so for an unknown id the clone is still
		// attempted.
		if (HighSecurityUtil.isON() && HighSecurityUtil.fileSecuritySwitch()) {
			OutputTaskModel model = new OutputTask().getTaskReportById(id);
			if (null != model) {
				ResponseObject securityPermission = PALRepositoryQueryAPIManager.getInstance()
						.checkOutputSecurityPermission(me, model);
				if (securityPermission.isErr()) {// 没有权限
					return securityPermission.toString();
				}
			}
		}

		try {
			// The clone runs under the current user's UID. The count is read afterwards so that it
			// includes the new task.
			OutputAPIManager.getInstance().cloneTask(me.getUID(), id);
			// 当前页面总条数
			OutPutReportWeb outPutReport = new OutPutReportWeb(me);
			int total = outPutReport.getCountTotal(wsid, teamId);
			JSONObject json = new JSONObject();
			// The value from getCountTotal for this workspace and team is sent under the key
			// "totalPage".
			json.put("totalPage", total);
			ro = ResponseObject.newOkResponse();
			ro.setData(json);
		} catch (Exception e) {
			ro = ResponseObject.newErrResponse();
			e.printStackTrace();
		}
		return ro.toString();
	}

	/**
	 * 关于系统手册的文本及原文
	 * 
	 * @return
	 */
	@Mapping("com.jalmevik.user.apps.coe.pal.output.zd_systemManualTextTextOriginal")
	public String systemManualTextTextOriginal(UserContext me) {
		ResponseObject ro = ResponseObject.newOkResponse();
		InstitutionalTextWeb institutionalTextWeb = new InstitutionalTextWeb(me);
		String result = institutionalTextWeb.systemManualTextTextOriginal();
		// The result goes in through put, not setData as in the task actions.
		ro.put("result", result);
		return ro.toString();
	}

	/**
	 * 批量导出所有制度的正文
	 * 
	 * @return
	 */
	@Mapping("com.jalmevik.user.apps.coe.pal.output.zd_systemManualTextExport")
	public String systemManualTextExport(UserContext me) {
		ResponseObject ro = ResponseObject.newOkResponse();
		InstitutionalTextWeb institutionalTextWeb = new InstitutionalTextWeb(me);
		ro.put("result", institutionalTextWeb.systemManualTextExport());
		return ro.toString();
	}

	/**
	 * 导出指定制度（逗号分隔的ID）的正文
	 * 
	 * @return
	 */
	@Mapping("com.jalmevik.user.apps.coe.pal.output.zd_systemManualTextExportoOnce")
	public String systemManualTextExportoOnce(UserContext me, String targetFileId) {
		ResponseObject ro = ResponseObject.newOkResponse();
		InstitutionalTextWeb institutionalTextWeb = new InstitutionalTextWeb(me);
		// targetFileId, a comma-separated list of ids, is passed through without parsing here.
		ro.put("result", institutionalTextWeb.systemManualTextExportoOnce(targetFileId));
		return ro.toString();
	}
}
