/*
 * Tests of the upload command, which fills the policy templates into an uploaded Excel or
 * PowerPoint file, and of the two Excel merge helpers. upload sends the command with a file_data
 * JSON shaped like an upload response, then returns where the file sits in the DC. sheets and
 * slides flatten the results into lines, which are compared with FILLED and FILLED_SLIDES.
 */
package com.jalmevik.apps.coe.pal.output.zd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTable;
import org.apache.poi.xslf.usermodel.XSLFTableCell;
import org.apache.poi.xslf.usermodel.XSLFTableRow;
import org.apache.poi.xslf.usermodel.XSLFTextShape;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import com.actionsoft.bpms.util.DBSql;

class UpFileExcelAndPptControllerTest extends AppTestBase {

	static final String UPLOADS = "com.actionsoft.apps.coe.pal/COE_Upfile/";

	static final String UPFILE = "com.jalmevik.apps.coe.pal.output.zd.UpFileExcelAndPptController.upfile";

	Path upload(String plUuid, String name) throws Exception {
		// The file name is URL-encoded and nested under jqXHR.responseJSON.files.name.
		String fileData = "{\"jqXHR\":{\"responseJSON\":{\"files\":{\"name\":\"" + URLEncoder.encode(name, "UTF-8") + "\"}}}}";
		// On success the message comes back under "ok", not under "result".
		assertEquals("Excel文件修改成功", call(UPFILE, "admin", "pl_uuid", plUuid, "shape_uuid", "obj_upload", "file_data", fileData).getString("ok"));
		return dc.resolve("com.actionsoft.apps.coe.pal/COE_Upfile/" + plUuid + "/obj_upload/" + name);
	}

	/** Each sheet as its name and rows, cells joined by "|". */
	static List<String> sheets(Path file) throws Exception {
		List<String> lines = new ArrayList<>();
		try (InputStream in = new FileInputStream(file.toFile()); Workbook workbook = WorkbookFactory.create(in)) {
			for (Sheet sheet : workbook) {
				lines.add(sheet.getSheetName());
				for (Row row : sheet) {
					List<String> cells = new ArrayList<>();
					for (Cell cell : row) {
						cells.add(cell.toString());
					}
					// A row with no cells gives an empty line.
					lines.add(String.join("|", cells));
				}
			}
		}
		return lines;
	}

	/**
	 * The expected lines are the cover sheet and the revision sheet filled from the seed, followed
	 * by the uploaded sheet 流程数据. The escaped "&amp;" is expected exactly as written.
	 */
	static final List<String> FILLED = Arrays.asList("封面", "采购管理制度", "", "文件编号|ZD-CG-001", "生效日期|2026-04-01", "适用范围|全公司",
			"一级流程|运营管理", "二级流程|采购管理", "三级流程|采购执行", "四级流程|采购申请",
			"修订记录", "采购管理制度修订记录", "编号|版本号|发布部门|拟制/修订人|拟制/修订日期|审核人|复核人|批准人|修订内容及理由",
			"1|V1.0|采购部|张三|2025年1月15日|||赵六|首次发布", "2|V1.2|R&amp;D采购部|张三|2026年3月05日|李四|王五|赵六|修订审批流程",
			"流程数据", "活动|角色", "提出采购申请|需求部门");

	@Test
	void xlsxUploadGetsTheFilledTemplateSheets() throws Exception {
		// The .xlsx and .xls uploads must give the same lines.
		assertEquals(FILLED, sheets(upload("purchase-v2", "upload.xlsx")));
	}

	@Test
	void xlsUploadGetsTheFilledTemplateSheets() throws Exception {
		assertEquals(FILLED, sheets(upload("purchase-v2", "upload.xls")));
	}

	/** Each slide as "slide", then its text shapes and table rows, cells joined by "|". */
	static List<String> slides(Path file) throws Exception {
		List<String> lines = new ArrayList<>();
		try (XMLSlideShow deck = new XMLSlideShow(new FileInputStream(file.toFile()))) {
			for (XSLFSlide slide : deck.getSlides()) {
				lines.add("slide");
				for (XSLFShape shape : slide.getShapes()) {
					// Text shapes are read as text and tables row by row. Any other kind of shape
					// adds no line.
					if (shape instanceof XSLFTextShape) {
						lines.add(((XSLFTextShape) shape).getText());
					} else if (shape instanceof XSLFTable) {
						for (XSLFTableRow row : ((XSLFTable) shape).getRows()) {
							List<String> cells = new ArrayList<>();
							for (XSLFTableCell cell : row.getCells()) {
								cells.add(cell.getText());
							}
							lines.add(String.join("|", cells));
						}
					}
				}
			}
		}
		return lines;
	}

	/**
	 * The final "slide" stands for the uploaded slide. Each test appends the text it expects on
	 * that slide.
	 */
	static final List<String> FILLED_SLIDES = Arrays.asList("slide", "采购管理制度", "文件编号|ZD-CG-001", "版本|V1.2", "生效日期|2026-04-01", "适用范围|全公司",
				"一级流程|运营管理", "二级流程|采购管理", "三级流程|采购执行", "四级流程|采购申请",
				"slide", "修订记录", "版本|发布部门|拟制/修订人|日期|审核人|复核人|批准人|修订内容",
				"V1.0|采购部|张三|2025年1月15日|||赵六|首次发布", "V1.2|R&amp;D采购部|张三|2026年3月05日|李四|王五|赵六|修订审批流程", "slide");

	@Test
	void pptxUploadGetsTheFilledTemplateSlidesFirst() throws Exception {
		List<String> expected = new ArrayList<>(FILLED_SLIDES);
		expected.add("上传的幻灯片");
		assertEquals(expected, slides(upload("purchase-v2", "upload.pptx")));
	}

	@Test
	void pptxUploadLeavesTheUploadedTablesAlone() throws Exception {
		// A deck with one table slide checks that tables on uploaded slides are not filled like
		// the template tables.
		try (XMLSlideShow deck = new XMLSlideShow(); OutputStream out = Files.newOutputStream(dc.resolve(UPLOADS + "purchase-v2/obj_upload/table.pptx"))) {
			deck.createSlide().createTable().addRow().addCell().setText("用户表格");
			deck.write(out);
		}
		List<String> expected = new ArrayList<>(FILLED_SLIDES);
		expected.add("用户表格");
		assertEquals(expected, slides(upload("purchase-v2", "table.pptx")));
	}

	@Test
	void uploadThatCannotBeFilledFails() throws Exception {
		// a policy that is not in the repository has no version history
		for (String name : new String[] { "upload.xlsx", "upload.xls" }) {
			copy(dc.resolve(UPLOADS + "purchase-v2/obj_upload/" + name), dc.resolve(UPLOADS + "gone/obj_upload/" + name));
			assertThrows(IllegalStateException.class, () -> upload("gone", name), name);
		}
	}

	/** Merges as upfile does: .xlsx with Utils, .xls with HSSFUtils. */
	static void merge(List<String> files, Path path, String fileName) throws Exception {
		if (fileName.endsWith(".xlsx")) {
			Utils.mergeExcel(files, path.toString(), fileName);
		} else {
			HSSFUtils.mergeExcel(files, path.toString(), fileName);
		}
	}

	@Test
	void mergeKeepsSameNamedSheetsAndManyCells() throws Exception {
		// Each format builds two files, each with one sheet "Sheet1" of 2500 rows. Each sheet
		// gives 1 name line plus 2500 row lines, 5002 lines in all. Index 2500 is the last row of
		// the first sheet, and 2501 is the second sheet renamed "Sheet1(2)".
		for (String ext : new String[] { ".xls", ".xlsx" }) {
			List<String> files = new ArrayList<>();
			for (int f = 1; f <= 2; f++) {
				try (Workbook workbook = ext.equals(".xls") ? new HSSFWorkbook() : new XSSFWorkbook();
						OutputStream out = Files.newOutputStream(dc.resolve(f + ext))) {
					Sheet sheet = workbook.createSheet("Sheet1");
					for (int r = 0; r < 2500; r++) {
						sheet.createRow(r).createCell(0).setCellValue(f + "-" + r);
					}
					workbook.write(out);
				}
				files.add(dc.resolve(f + ext).toString());
			}
			merge(files, dc, "merged" + ext);
			List<String> lines = sheets(dc.resolve("merged" + ext));
			assertEquals(Arrays.asList(5002, "Sheet1", "1-2499", "Sheet1(2)", "2-2499"),
					Arrays.asList(lines.size(), lines.get(0), lines.get(2500), lines.get(2501), lines.get(5001)), ext);
		}
	}

	@Test
	void xlsMergeFailsWhenAFileCannotBeReadOrWritten() {
		String template = dc.resolve(UPLOADS + "f9df56d7-a6b2-442c-9898-822619057493/obj_7ebfdb24f36e469cb841988cbda035c8/制度文件模版.xls").toString();
		// Each call has one failure: an input that cannot be read in the first, and a missing
		// output directory in the second. Both must raise IOException.
		assertThrows(IOException.class, () -> HSSFUtils.mergeExcel(Arrays.asList(template, dc.resolve("missing.xls").toString()), dc.toString(), "merged.xls"));
		assertThrows(IOException.class, () -> HSSFUtils.mergeExcel(Arrays.asList(template), dc.resolve("missing").toString(), "merged.xls"));
	}

	@Test
	void historyEndsAtTheUploadedVersionAndKeepsAnUnparsedDate() throws Exception {
		// The first revision date is changed to text that is not a date and must be kept as
		// written. The uploaded version is purchase-v1, so the history stops after its single row
		// and the next line is the uploaded sheet's name.
		DBSql.update("UPDATE APP_ACT_COE_PAL_PROP SET PROPERTYVALUE='2025年初' WHERE PLID='purchase-v1' AND PROPERTYID='Drafted_and_revised_date'");
		copy(dc.resolve("com.actionsoft.apps.coe.pal/COE_Upfile/purchase-v2/obj_upload/upload.xlsx"),
				dc.resolve("com.actionsoft.apps.coe.pal/COE_Upfile/purchase-v1/obj_upload/upload.xlsx"));
		List<String> lines = sheets(upload("purchase-v1", "upload.xlsx"));
		assertEquals(Arrays.asList("1|V1.0|采购部|张三|2025年初|||赵六|首次发布", "流程数据"), lines.subList(13, 15));
	}

	@Test
	void uploadNameWithAPathIsRefused() {
		// Names holding "/", "\\" or ".." must be refused with IllegalArgumentException.
		for (String name : new String[] { "../upload.xlsx", "a/b.xlsx", "..", "a\\b.xlsx" }) {
			assertThrows(IllegalArgumentException.class, () -> upload("purchase-v2", name), name);
		}
	}
}
