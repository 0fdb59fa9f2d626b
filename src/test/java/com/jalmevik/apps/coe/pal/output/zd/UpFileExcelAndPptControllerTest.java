package com.jalmevik.apps.coe.pal.output.zd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import org.junit.jupiter.api.Test;

import com.actionsoft.bpms.util.DBSql;

class UpFileExcelAndPptControllerTest extends AppTestBase {

	static final String UPFILE = "com.jalmevik.apps.coe.pal.output.zd.UpFileExcelAndPptController.upfile";

	Path upload(String plUuid, String name) throws Exception {
		String fileData = "{\"jqXHR\":{\"responseJSON\":{\"files\":{\"name\":\"" + URLEncoder.encode(name, "UTF-8") + "\"}}}}";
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
					lines.add(String.join("|", cells));
				}
			}
		}
		return lines;
	}

	static final List<String> FILLED = Arrays.asList("封面", "采购管理制度", "", "文件编号|ZD-CG-001", "生效日期|2026-04-01", "适用范围|全公司",
			"一级流程|运营管理", "二级流程|采购管理", "三级流程|采购执行", "四级流程|采购申请",
			"修订记录", "采购管理制度修订记录", "编号|版本号|发布部门|拟制/修订人|拟制/修订日期|审核人|复核人|批准人|修订内容及理由",
			"1|V1.0|采购部|张三|2025年1月15日|||赵六|首次发布", "2|V1.2|R&amp;D采购部|张三|2026年3月05日|李四|王五|赵六|修订审批流程",
			"流程数据", "活动|角色", "提出采购申请|需求部门");

	@Test
	void xlsxUploadGetsTheFilledTemplateSheets() throws Exception {
		assertEquals(FILLED, sheets(upload("purchase-v2", "upload.xlsx")));
	}

	@Test
	void xlsUploadGetsTheFilledTemplateSheets() throws Exception {
		assertEquals(FILLED, sheets(upload("purchase-v2", "upload.xls")));
	}

	@Test
	void pptxUploadGetsTheFilledTemplateSlidesFirst() throws Exception {
		List<String> lines = new ArrayList<>();
		try (XMLSlideShow deck = new XMLSlideShow(new FileInputStream(upload("purchase-v2", "upload.pptx").toFile()))) {
			for (XSLFSlide slide : deck.getSlides()) {
				lines.add("slide");
				for (XSLFShape shape : slide.getShapes()) {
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
		assertEquals(Arrays.asList("slide", "采购管理制度", "文件编号|ZD-CG-001", "版本|V1.2", "生效日期|2026-04-01", "适用范围|全公司",
				"一级流程|运营管理", "二级流程|采购管理", "三级流程|采购执行", "四级流程|采购申请",
				"slide", "修订记录", "版本|发布部门|拟制/修订人|日期|审核人|复核人|批准人|修订内容",
				"V1.0|采购部|张三|2025年1月15日|||赵六|首次发布", "V1.2|R&amp;D采购部|张三|2026年3月05日|李四|王五|赵六|修订审批流程",
				"slide", "上传的幻灯片"), lines);
	}

	@Test
	void historyEndsAtTheUploadedVersionAndKeepsAnUnparsedDate() throws Exception {
		DBSql.update("UPDATE APP_ACT_COE_PAL_PROP SET PROPERTYVALUE='2025年初' WHERE PLID='purchase-v1' AND PROPERTYID='Drafted_and_revised_date'");
		copy(dc.resolve("com.actionsoft.apps.coe.pal/COE_Upfile/purchase-v2/obj_upload/upload.xlsx"),
				dc.resolve("com.actionsoft.apps.coe.pal/COE_Upfile/purchase-v1/obj_upload/upload.xlsx"));
		List<String> lines = sheets(upload("purchase-v1", "upload.xlsx"));
		assertEquals(Arrays.asList("1|V1.0|采购部|张三|2025年初|||赵六|首次发布", "流程数据"), lines.subList(13, 15));
	}

	@Test
	void uploadNameWithAPathIsRefused() {
		for (String name : new String[] { "../upload.xlsx", "a/b.xlsx", "..", "a\\b.xlsx" }) {
			assertThrows(IllegalArgumentException.class, () -> upload("purchase-v2", name), name);
		}
	}
}
