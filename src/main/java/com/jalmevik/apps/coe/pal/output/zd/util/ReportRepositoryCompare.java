/*
 * Loads the repository model for an id and builds its revision rows with a new
 * UpFileExcelAndPptController, so these rows come from the same code as the upload's revision
 * table.
 */
package com.jalmevik.apps.coe.pal.output.zd.util;

import com.actionsoft.apps.coe.pal.pal.repository.PALRepositoryQueryAPIManager;
import com.alibaba.fastjson.JSONArray;
import com.jalmevik.apps.coe.pal.output.zd.UpFileExcelAndPptController;

/**
 * 模型的版本历史
 */
public class ReportRepositoryCompare {

	/**
	 * 修订记录行，与上传文件的修订记录相同
	 */
	public JSONArray getModifyVersionHistory(String repositoryId) {
		return new UpFileExcelAndPptController().getVersionHistoryTable(
				PALRepositoryQueryAPIManager.getInstance().queryPalRepositoryModelByPalId(repositoryId));
	}
}
