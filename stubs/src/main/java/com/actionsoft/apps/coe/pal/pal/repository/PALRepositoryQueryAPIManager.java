/*
 * Stand-in for the BPM platform's model queries and output permission check.
 */
package com.actionsoft.apps.coe.pal.pal.repository;

import com.actionsoft.apps.coe.pal.pal.output.model.OutputTaskModel;
import com.actionsoft.apps.coe.pal.pal.repository.cache.PALRepositoryCache;
import com.actionsoft.apps.coe.pal.pal.repository.cache.PALRepositoryPropertyCache;
import com.actionsoft.apps.coe.pal.pal.repository.model.PALRepositoryModel;
import com.actionsoft.apps.coe.pal.pal.repository.model.PALRepositoryPropertyModel;
import com.actionsoft.bpms.commons.mvc.view.ResponseObject;
import com.actionsoft.bpms.server.UserContext;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PALRepositoryQueryAPIManager {

	public static PALRepositoryQueryAPIManager getInstance() {
		return new PALRepositoryQueryAPIManager();
	}

	public PALRepositoryModel queryPalRepositoryModelByPalId(String id) {
		return PALRepositoryCache.getCache().get(id);
	}

	/** Property id to {"text": value} for each property of the model. */
	public static Map<String, JSONObject> queryRepositoryAttributeById(String id) {
		Map<String, JSONObject> map = new HashMap<>();
		for (PALRepositoryPropertyModel property : PALRepositoryPropertyCache.getPropertyByPlId(id)) {
			JSONObject text = new JSONObject();
			text.put("text", property.getPropertyValue());
			map.put(property.getPropertyId(), text);
		}
		return map;
	}

	/** Ok when the task is the user's, else an error. */
	public ResponseObject checkOutputSecurityPermission(UserContext me, OutputTaskModel task) {
		if (me.getUID().equals(task.getUserId())) {
			return ResponseObject.newOkResponse();
		}
		return ResponseObject.newErrResponse("没有访问该报告的权限");
	}
}
