/*
 * Stand-in for the BPM platform's name-pattern helper: %label% placeholders in a name.
 */
package com.actionsoft.apps.coe.pal.pal.output.util;

import com.actionsoft.apps.coe.pal.pal.repository.model.PALRepositoryModel;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OutputExcelUtil {

	private static final Pattern LABEL = Pattern.compile("%([^%]+)%");

	public static List<String> string2label(String text) {
		List<String> labels = new ArrayList<>();
		Matcher m = LABEL.matcher(text);
		while (m.find()) {
			labels.add(m.group(1));
		}
		return labels;
	}

	/** %fileName% is the model's name, %fileVersion% its version, other labels come from attrs. */
	public static String label2value(PALRepositoryModel model, JSONObject attrs, JSONObject shape, String text) {
		String value = text;
		for (String label : string2label(text)) {
			String replacement;
			if ("fileName".equals(label)) {
				replacement = model.getName();
			} else if ("fileVersion".equals(label)) {
				replacement = String.valueOf(model.getVersion());
			} else {
				replacement = attrs.getString(label) == null ? "" : attrs.getString(label);
			}
			value = value.replace("%" + label + "%", replacement);
		}
		return value;
	}
}
