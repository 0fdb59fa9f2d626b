/*
 * Copies a model's name and each of its cached repository properties into a template data map. A
 * property whose id is "name" would overwrite pl_name.
 */
package com.jalmevik.apps.coe.pal.output.zd.util;

import com.actionsoft.apps.coe.pal.pal.repository.cache.PALRepositoryPropertyCache;
import com.actionsoft.apps.coe.pal.pal.repository.model.PALRepositoryModel;
import com.actionsoft.apps.coe.pal.pal.repository.model.PALRepositoryPropertyModel;
import com.alibaba.fastjson.JSONObject;

/**
 * 报告模板数据：模型名称及模型属性
 */
public class PrReportComment {

	/**
	 * 模型名称放入 pl_name，每个属性放入 "pl_"+属性id
	 */
	public void getCommentContent(JSONObject dataMap, PALRepositoryModel model) {
		dataMap.put("pl_name", model.getName());
		// Properties are written in cache order, so a later property with the same id overwrites
		// an earlier one.
		for (PALRepositoryPropertyModel property : PALRepositoryPropertyCache.getPropertyByPlId(model.getId())) {
			dataMap.put("pl_" + property.getPropertyId(), property.getPropertyValue());
		}
	}
}
