/*
 * Stand-in for the BPM platform's Word output helper.
 */
package com.actionsoft.apps.coe.pal.pal.output.util;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class OutputWordUtil {

	/** Sorts shapes in place by their number. */
	public static void orderByNumber(List<Map<String, Object>> shapes) {
		shapes.sort(Comparator.comparingInt(shape -> ((Number) shape.get("number")).intValue()));
	}
}
