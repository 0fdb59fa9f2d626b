/*
 * End-to-end tests of the policy text exports. Each test calls an export command as admin,
 * downloads and unpacks the zip whose URL comes back in data.result, and checks entry names, Word
 * text, page sections and the state rows left in BO_ACT_TEXT_ORIGIN_EXPORT or
 * BO_ACT_TEXT_DERIVATION. Many tests first change seeded files or rows to reach cases such as
 * equal names, missing attachments or failures.
 */
package com.jalmevik.apps.coe.pal.output.zd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.model.XWPFHeaderFooterPolicy;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.junit.jupiter.api.Test;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STPageOrientation;

import com.actionsoft.bpms.util.DBSql;

class InstitutionalTextWebTest extends AppTestBase {

	static Map<String, byte[]> export(String cmd, String... params) throws Exception {
		// The export answer carries the zip URL under data.result, and unzip fetches it.
		return unzip(call(cmd, "admin", params).getJSONObject("data").getString("result"));
	}

	/** Each section as its orientation, header and footer text. */
	static List<String> sections(XWPFDocument doc) throws Exception {
		// In a .docx every section except the last stores its settings in the properties of its
		// final paragraph. Collecting them in paragraph order therefore gives the sections in
		// document order.
		List<CTSectPr> sectPrs = new ArrayList<>();
		for (XWPFParagraph p : doc.getParagraphs()) {
			if (p.getCTP().getPPr() != null && p.getCTP().getPPr().getSectPr() != null) {
				sectPrs.add(p.getCTP().getPPr().getSectPr());
			}
		}
		// The last section's settings sit on the body, so they are always appended at the end.
		sectPrs.add(doc.getDocument().getBody().getSectPr());
		List<String> sections = new ArrayList<>();
		for (CTSectPr sectPr : sectPrs) {
			// Only default headers and footers are read. The result has the form "portrait header
			// / footer".
			XWPFHeaderFooterPolicy policy = new XWPFHeaderFooterPolicy(doc, sectPr);
			sections.add((sectPr.getPgSz().getOrient() == STPageOrientation.LANDSCAPE ? "landscape " : "portrait ")
					+ policy.getDefaultHeader().getText().trim() + " / " + policy.getDefaultFooter().getText().trim());
		}
		return sections;
	}

	@Test
	void originalTextExportZipsEachPolicysAttachment() throws Exception {
		Map<String, byte[]> zip = export("systemManualTextTextOriginal");
		assertEquals(new TreeSet<>(Arrays.asList("采购管理制度正文.docx", "差旅管理制度正文.docx")), zip.keySet());
		assertTrue(new XWPFWordExtractor(new XWPFDocument(new ByteArrayInputStream(zip.get("采购管理制度正文.docx")))).getText().contains("第一条"));
		// One success row is expected for each exported file.
		assertEquals(Arrays.asList("下载成功", "下载成功"), column("SELECT UPFILESTATE FROM BO_ACT_TEXT_ORIGIN_EXPORT", "UPFILESTATE"));
	}

	@Test
	void sameNamedAttachmentsOfTwoPoliciesAreBothZipped() throws Exception {
		Path travel = dc.resolve("com.actionsoft.apps.coe.pal/COE_Upfile/travel-v1/obj_reg_travel");
		// The travel attachment is renamed, on disk and in its upload row, to the purchase
		// attachment's name. This forces two equal entry names into one zip.
		Files.move(travel.resolve("差旅管理制度正文.docx"), travel.resolve("采购管理制度正文.docx"));
		DBSql.update("UPDATE APP_ACT_COE_PAL_UPFILE SET FILENAME='采购管理制度正文.docx' WHERE UUID='u2'");
		Map<String, byte[]> zip = export("systemManualTextTextOriginal");
		// The second file with the same name gets "(2)" before its extension, and the text check
		// confirms it holds the travel content.
		assertEquals(new TreeSet<>(Arrays.asList("采购管理制度正文.docx", "采购管理制度正文(2).docx")), zip.keySet());
		assertTrue(text(zip.get("采购管理制度正文(2).docx")).contains("出差须事先审批。"));
	}

	static String text(byte[] docx) throws Exception {
		return new XWPFWordExtractor(new XWPFDocument(new ByteArrayInputStream(docx))).getText();
	}

	@Test
	void textExportBuildsOneDocumentPerPolicy() throws Exception {
		Map<String, byte[]> zip = export("systemManualTextExport");
		assertEquals(new TreeSet<>(Arrays.asList("采购管理制度_1.doc", "采购管理制度_12.doc", "差旅管理制度_1.doc")), zip.keySet());

		XWPFDocument purchase = new XWPFDocument(new ByteArrayInputStream(zip.get("采购管理制度_12.doc")));
		String text = new XWPFWordExtractor(purchase).getText();
		String[] inOrder = { "修订记录", "V1.2", "1.目的", "规范公司采购行为。", "2.术语", "采购\t购买物资或服务的活动",
				"3.组织/角色与职责", "采购部\t统一组织采购", "4.内容", "第一条 采购申请由需求部门提出。", "5.附则", "本制度自发布之日起施行。" };
		// The loop starts at 1 with at = 0, so the first marker is not looked up itself. Each
		// later marker must be found strictly after the position of the one before it, which
		// checks the order of the parts.
		for (int i = 1, at = 0; i < inOrder.length; i++) {
			assertTrue(text.indexOf(inOrder[i], at) > at, inOrder[i] + " in order in\n" + text);
			at = text.indexOf(inOrder[i], at);
		}
		assertEquals(Collections.singletonList("portrait 制度文件 / 内部资料 注意保密"), sections(purchase));

		XWPFDocument travel = new XWPFDocument(new ByteArrayInputStream(zip.get("差旅管理制度_1.doc")));
		assertTrue(new XWPFWordExtractor(travel).getText().contains("出差须事先审批。"));
		// The travel document is expected to hold two sections, the second one landscape with its
		// own header and footer.
		assertEquals(Arrays.asList("portrait 制度文件 / 内部资料 注意保密", "landscape 制度文件（横版） / 内部资料 注意保密（横版）"), sections(travel));
		assertEquals(Arrays.asList("下载成功", "下载成功", "下载成功"), column("SELECT UPFILESTATE FROM BO_ACT_TEXT_DERIVATION", "UPFILESTATE"));

		// purchase-v1 has no attachment and no term or Organizational_role property
		String first = text(zip.get("采购管理制度_1.doc"));
		// (?s) lets "." cross line breaks. Each empty part is expected to show "无". The unescaped
		// "." in "2.术语" matches any character.
		assertTrue(first.matches("(?s).*2.术语\\s+无\\s+3.组织/角色与职责\\s+无\\s+4.内容\\s+5.附则.*"), first);
	}

	@Test
	void partsOneToFourAreWrittenOnceWhateverTheAttachments() throws Exception {
		// purchase-v2 gets a second attachment, travel-v1 loses its only one
		Path purchase = dc.resolve("com.actionsoft.apps.coe.pal/COE_Upfile/purchase-v2/obj_reg_purchase");
		// purchase-v2 gets a second attachment, both as a file and as an upload row. Deleting row
		// u2 takes away travel-v1's only attachment.
		copy(purchase.resolve("采购管理制度正文.docx"), purchase.resolve("附件二.docx"));
		DBSql.update("INSERT INTO APP_ACT_COE_PAL_UPFILE VALUES ('u3', 'purchase-v2', 'obj_reg_purchase', 's', '附件二.docx')");
		DBSql.update("DELETE FROM APP_ACT_COE_PAL_UPFILE WHERE UUID='u2'");
		Map<String, byte[]> zip = export("systemManualTextExportoOnce", "targetFileId", "purchase-v2,travel-v1");
		String text = text(zip.get("采购管理制度_12.doc"));
		// split gives n + 1 pieces for n matches inside the text. So 2 means a heading appears
		// once, and 3 means the attachment body appears twice, once for each attachment.
		assertEquals(Arrays.asList(2, 2, 2, 2, 3, 2), Arrays.asList(text.split("1.目的").length, text.split("2.术语").length,
				text.split("3.组织/角色与职责").length, text.split("4.内容").length, text.split("第一条 采购申请由需求部门提出。").length, text.split("5.附则").length));
		String travel = text(zip.get("差旅管理制度_1.doc"));
		// A policy with no attachment still gets parts 1 to 5, with its purpose text and "无" where
		// a part is empty.
		assertTrue(travel.matches("(?s).*1.目的\\s+规范差旅费用。\\s+2.术语\\s+无\\s+3.组织/角色与职责\\s+无\\s+4.内容\\s+5.附则.*"), travel);
	}

	@Test
	void chosenTextExportTakesOnlyTheGivenIds() throws Exception {
		// The "&" in the policy name is expected to appear unchanged in the entry name
		// 差旅&报销_1.doc.
		DBSql.update("UPDATE APP_ACT_COE_PAL_REPOSITORY SET PLNAME='差旅&报销' WHERE ID='travel-v1'");
		assertEquals(Collections.singleton("差旅&报销_1.doc"), export("systemManualTextExportoOnce", "targetFileId", "travel-v1").keySet());
		// The chosen-id export writes no derivation rows. Without targetFileId its result is an
		// empty string.
		assertEquals(Collections.emptyList(), column("SELECT ID FROM BO_ACT_TEXT_DERIVATION", "ID"));
		assertEquals("", call("systemManualTextExportoOnce", "admin").getJSONObject("data").getString("result"));
	}

	@Test
	void sameNamedPoliciesAreNumberedWithinOneExport() throws Exception {
		// A second policy with the same name is added in another workspace with the same
		// properties, so one export has to number the second file "(2)".
		DBSql.update("INSERT INTO APP_ACT_COE_PAL_REPOSITORY VALUES ('travel-ws2', 'ws2', '差旅管理制度', 1, 'control.policy', 'travel2')");
		DBSql.update("INSERT INTO APP_ACT_COE_PAL_PROP SELECT 'travel-ws2', PROPERTYID, PROPERTYVALUE FROM APP_ACT_COE_PAL_PROP WHERE PLID='travel-v1'");
		assertEquals(new TreeSet<>(Arrays.asList("差旅管理制度_1.doc", "差旅管理制度_1(2).doc")),
				export("systemManualTextExportoOnce", "targetFileId", "travel-v1,travel-ws2").keySet());
	}

	@Test
	void derivationStateRules() throws Exception {
		// a failed document gets one failure row, which keeps its first reason
		Path attachment = dc.resolve("com.actionsoft.apps.coe.pal/COE_Upfile/travel-v1/obj_reg_travel/差旅管理制度正文.docx");
		// The first failure comes from a deleted attachment and the second from a non-Word file.
		// There must still be one failure row, holding the first reason, which names the
		// attachment.
		Files.delete(attachment);
		export("systemManualTextExport");
		String reason = DBSql.getString("SELECT REASONSPROBLEM FROM BO_ACT_TEXT_DERIVATION WHERE PALID='travel-v1'");
		Files.write(attachment, "plain text, not a Word file".getBytes("UTF-8"));
		export("systemManualTextExport");
		assertEquals(Arrays.asList("下载失败"), column("SELECT UPFILESTATE FROM BO_ACT_TEXT_DERIVATION WHERE PALID='travel-v1'", "UPFILESTATE"));
		assertEquals(reason, DBSql.getString("SELECT REASONSPROBLEM FROM BO_ACT_TEXT_DERIVATION WHERE PALID='travel-v1'"));
		assertTrue(reason.contains("差旅管理制度正文.docx"), reason);

		// with an uploaded text, a later success switches the failure row to success
		DBSql.update("INSERT INTO BO_ACT_TEXT_DERIVATION (ID, PALID, UPFILESTATE) VALUES ('up', 'travel-v1', '上传成功')");
		copy(Paths.get("example/doccenter/com.actionsoft.apps.coe.pal/COE_Upfile/travel-v1/obj_reg_travel/差旅管理制度正文.docx"), attachment);
		export("systemManualTextExport");
		assertEquals(Arrays.asList("上传成功", "下载成功"),
				column("SELECT UPFILESTATE FROM BO_ACT_TEXT_DERIVATION WHERE PALID='travel-v1' ORDER BY UPFILESTATE", "UPFILESTATE"));
	}
}
