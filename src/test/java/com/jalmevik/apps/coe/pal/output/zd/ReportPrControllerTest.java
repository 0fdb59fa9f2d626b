/*
 * Tests of the report commands on the seeded task "task-list", whose files sit under
 * APP/output/ws1/task-list in the temporary DC. Each test checks the answer's result field and,
 * where a URL comes back, fetches it to check the content. Further cases cover several reports,
 * missing files, the two security properties and regeneration of a step table.
 */
package com.jalmevik.apps.coe.pal.output.zd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class ReportPrControllerTest extends AppTestBase {

	static String text(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}

	@Test
	void downloadReportLeadsToTheReport() throws Exception {
		JSONObject answer = call("downloadreport", "admin", "id", "task-list");
		assertEquals("ok", answer.getString("result"));
		assertTrue(text(fetch(answer.getJSONObject("data").getString("url"))).contains("采购申请,需求部门"));
	}

	@Test
	void downloadReportZipsSeveralReports() throws Exception {
		// A second file next to 流程清单.csv makes two reports, which sends the download through the
		// zip path.
		Files.write(dc.resolve(APP + "/output/ws1/task-list/流程清单2.csv"), "second".getBytes(StandardCharsets.UTF_8));
		String url = call("downloadreport", "admin", "id", "task-list").getJSONObject("data").getString("url");
		// The URL ends with the percent-encoded task name plus ".zip", which is the name the zip
		// is written under.
		assertTrue(url.endsWith("%E6%B5%81%E7%A8%8B%E6%B8%85%E5%8D%95.zip"), url);
		Map<String, byte[]> zip = unzip(url);
		assertTrue(text(zip.get("流程清单.csv")).contains("采购申请"));
		assertEquals("second", text(zip.get("流程清单2.csv")));
	}

	@Test
	void previewReportListsTheReports() throws Exception {
		JSONArray files = call("previewreport", "admin", "id", "task-list").getJSONObject("data").getJSONArray("files");
		assertEquals(1, files.size());
		assertEquals("流程清单.csv", files.getJSONObject(0).getString("name"));
		assertTrue(text(fetch(files.getJSONObject(0).getString("url"))).contains("采购申请"));
	}

	@Test
	void downloadLogLeadsToTheLog() throws Exception {
		String url = call("downloadlog", "admin", "id", "task-list").getJSONObject("data").getString("url");
		assertTrue(text(fetch(url)).contains("流程清单 生成完成"));
	}

	@Test
	void cloneTaskAnswersTheNewCount() throws Exception {
		JSONObject answer = call("clonetask", "admin", "id", "task-list", "teamId", "team1", "wsid", "ws1");
		// After cloning, three task rows are expected, all owned by admin, and the answer reports
		// 3 as totalPage.
		assertEquals(3, answer.getJSONObject("data").getIntValue("totalPage"));
		assertEquals(Arrays.asList("admin", "admin", "admin"), column("SELECT USERID FROM APP_ACT_COE_PAL_OUTPUT_TASK", "USERID"));
	}

	@Test
	void missingTaskOrFilesAnswerError() throws Exception {
		// An unknown task id gives an error answer instead of an exception.
		for (String cmd : new String[] { "downloadreport", "downloadlog" }) {
			assertEquals("error", call(cmd, "admin", "id", "no-such-task").getString("result"), cmd);
		}
		// Deleting the log breaks only downloadlog. Deleting the csv leaves the directory with no
		// report, so both downloadreport and previewreport fail.
		Files.delete(dc.resolve(APP + "/output/ws1/task-list/流程清单.log"));
		assertEquals("error", call("downloadlog", "admin", "id", "task-list").getString("result"));
		Files.delete(dc.resolve(APP + "/output/ws1/task-list/流程清单.csv"));
		assertEquals("error", call("downloadreport", "admin", "id", "task-list").getString("result"));
		assertEquals("error", call("previewreport", "admin", "id", "task-list").getString("result"));
	}

	@Test
	void highSecurityRefusesAnotherUsersTask() throws Exception {
		System.setProperty("security.high", "true");
		System.setProperty("security.file", "true");
		// With both properties on, every command is refused for guest on admin's task but allowed
		// for admin.
		for (String cmd : new String[] { "downloadreport", "previewreport", "downloadlog", "clonetask" }) {
			JSONObject answer = call(cmd, "guest", "id", "task-list", "teamId", "team1", "wsid", "ws1");
			assertEquals("error", answer.getString("result"), cmd);
			assertEquals("ok", call(cmd, "admin", "id", "task-list", "teamId", "team1", "wsid", "ws1").getString("result"), cmd);
		}
		// With security.file off, guest may download even while security.high is still on.
		System.setProperty("security.file", "false");
		assertEquals("ok", call("downloadreport", "guest", "id", "task-list").getString("result"));
	}

	@Test
	void stepTableIsGeneratedAgainUnderANewId() throws Exception {
		System.setProperty("security.high", "true");
		String url = call("downloadreport", "admin", "id", "task-step").getJSONObject("data").getString("url");
		// The regex replaces the whole URL with its file parameter. That value is the id of the
		// task row created when high security regenerates the step table.
		String newId = url.replaceAll(".*&file=([^&]+)&.*", "$1");
		assertNotEquals("task-step", newId);
		assertEquals(Arrays.asList("步骤横表"), column("SELECT TASKNAME FROM APP_ACT_COE_PAL_OUTPUT_TASK WHERE ID=?", "TASKNAME", newId));
		assertTrue(text(fetch(url)).contains("提出申请,需求部门"));
		System.setProperty("security.high", "false");
		// With high security off, the original task id is used directly.
		assertTrue(call("downloadreport", "admin", "id", "task-step").getJSONObject("data").getString("url").contains("&file=task-step&"));
	}
}
