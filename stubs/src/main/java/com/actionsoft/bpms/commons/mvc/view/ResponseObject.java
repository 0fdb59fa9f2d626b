/*
 * Stand-in for the BPM platform's answer object: result "ok" or "error", msg and data, written
 * as JSON by toString().
 */
package com.actionsoft.bpms.commons.mvc.view;

import com.alibaba.fastjson.JSONObject;

public class ResponseObject {

	private final boolean ok;
	private final String msg;
	private JSONObject data = new JSONObject();

	private ResponseObject(boolean ok, String msg) {
		this.ok = ok;
		this.msg = msg;
	}

	public static ResponseObject newOkResponse() {
		return new ResponseObject(true, "");
	}

	public static ResponseObject newErrResponse() {
		return new ResponseObject(false, "");
	}

	public static ResponseObject newErrResponse(String msg) {
		return new ResponseObject(false, msg);
	}

	public boolean isErr() {
		return !ok;
	}

	public ResponseObject put(String key, Object value) {
		data.put(key, value);
		return this;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject(true);
		json.put("result", ok ? "ok" : "error");
		json.put("msg", msg);
		json.put("data", data);
		return json.toJSONString();
	}
}
