/*
 * Merges several .xls workbooks into one new workbook and writes it to disk. Each source file is
 * opened in turn, every sheet is copied into a sheet whose name is made unique, and the result is
 * written once at the end. Copying runs sheet to row to cell: copyExcelSheet copies merged regions
 * and column widths, copyExcelRow copies row height, and copyExcelCell copies style, comment and
 * value. copiedStyles is shared by all calls; it is keyed weakly by the target workbook, so each
 * source style is cloned into that target only once.
 */
package com.jalmevik.apps.coe.pal.output.zd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFComment;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * HSSF合并excel 工具类
 *
 */
public class HSSFUtils {
	/** 合并后的excel -> 待合并excel中的样式（所在excel及序号）-> 复制出的样式；每个样式只复制一次，以免超出样式个数上限 */
	private static final Map<HSSFWorkbook, Map<List<Object>, HSSFCellStyle>> copiedStyles = Collections.synchronizedMap(new WeakHashMap<>());

	/**
	 * 将fileLists中的文件合并成一个excel文件
	 * 
	 * @param fileLists
	 *            存放所有待合并的excel文件的名字
	 * @param path
	 *            合并后文件存放的路径
	 * @param fileName
	 *            合并后文件的名字
	 * @throws IOException
	 *             某个待合并文件读不出，或合并后的文件写不出
	 */
	public static void mergeExcel(List<String> fileLists, String path, String fileName) throws IOException {

		HSSFWorkbook tmpWorkBook; // 待合并的excel
		// The target workbook stays in memory until every source has been copied, then it is
		// written in a single pass.
		HSSFWorkbook newExcelWorkBook = new HSSFWorkbook(); // 合并后存放的excel
		HSSFSheet tmpSheet; // 待合并的sheet页
		HSSFSheet newExcelSheet;

		for (String excelName : fileLists) {
			// Try-with-resources closes the input stream even if parsing fails. Each path is
			// parsed as a binary .xls workbook.
			try(InputStream in = new FileInputStream(excelName)){
				tmpWorkBook = new HSSFWorkbook(in);
				// 获取tmpWorkBook中的sheet个数，然后对sheet逐个进行取出
				int len = tmpWorkBook.getNumberOfSheets();
				if (len <= 1) { // 说明只有一页
					tmpSheet = tmpWorkBook.getSheetAt(0); // 获取tmpWorkBook中的第一页Sheet
					// Two sources that both have a sheet named "Sheet1" end up as "Sheet1" and
					// "Sheet1(2)" in the target.
					newExcelSheet = newExcelWorkBook.createSheet(uniqueSheetName(newExcelWorkBook, tmpSheet.getSheetName())); // 在合并后的新excel中创建一页新的sheet
					// 把tmpSheet中的内容复制到newExcelSheet中去
					copyExcelSheet(newExcelWorkBook, tmpSheet, newExcelSheet);
				} else {
					for (int i = 0; i < len; i++) {
						// 对于每个sheet页都要逐行逐个单元格对内容进行复制
						tmpSheet = tmpWorkBook.getSheetAt(i); // 获取tmpWorkBook中的第i页Sheet
						newExcelSheet = newExcelWorkBook.createSheet(uniqueSheetName(newExcelWorkBook, tmpSheet.getSheetName())); // 在合并后的新excel中创建一页新的sheet
						// 把tmpSheet中的内容复制到newExcelSheet中去
						copyExcelSheet(newExcelWorkBook, tmpSheet, newExcelSheet);
					}
				}
				// The source is closed only after all of its sheets have been copied. Cells and
				// styles are read from it until that point.
				tmpWorkBook.close();
			}
		}

		// The name "report" becomes "report.xls", while "report.xlsx" is kept as it is. In both
		// cases the bytes written are HSSF binary format.
		if (!fileName.endsWith(".xlsx") && !fileName.endsWith(".xls")) {
			fileName += ".xls";
		}
		// Joined with the platform separator, so path must name an existing directory.
		String excelFileName = path + File.separator + fileName;// 合并后在服务器生成的文件路径
		File excelFile = new File(excelFileName);
		if (excelFile.exists()) {
			excelFile.delete(); // 如果已存在则删除
		}

		// The finally block closes the workbook whether or not the write succeeds. A failure on
		// close is only printed, so it cannot replace an exception thrown by the write.
		try(FileOutputStream fos = new FileOutputStream(excelFileName)){
			newExcelWorkBook.write(fos);
			fos.flush();
		} finally {
			try {
				newExcelWorkBook.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		System.out.println("excel文件合并成功，合并后文件路径：" + excelFileName);
	}

	/** 合并后的excel中已有同名sheet时，在名字后加"(n)"，并保持在31个字符以内 */
	static String uniqueSheetName(Workbook workbook, String sheetName) {
		String name = sheetName;
		// The original name is tried first, and suffixes start at 2.
		for (int index = 2; workbook.getSheet(name) != null; index++) {
			String suffix = "(" + index + ")";
			// The suffix is always cut from the original sheetName, so suffixes never stack.
			// "Data" becomes "Data(2)", then "Data(3)". For a 31-character name, the 3-character
			// "(2)" keeps the first 28 characters, for a total of 31.
			name = sheetName.substring(0, Math.min(sheetName.length(), 31 - suffix.length())) + suffix;
		}
		return name;
	}

	/**
	 * 把tmpSheet中的内容复制到newExcelSheet中去
	 * 
	 * @param workbook
	 *            合并后的excel
	 * @param tmpSheet
	 *            待合并的excel文件中的Sheet
	 * @param newExcelSheet
	 */
	@SuppressWarnings("deprecation")
	public static void copyExcelSheet(HSSFWorkbook workbook, HSSFSheet tmpSheet, HSSFSheet newExcelSheet) {
		HSSFRow tmpRow;
		HSSFRow newExcelRow;
		// 先处理合并单元格
		mergeSheetAllRegion(tmpSheet, newExcelSheet);
		if(null==tmpSheet) {
			return;
		}
		// If no row object exists at the first row index, nothing more is copied: no widths and no
		// rows.
		if( null == tmpSheet.getRow(tmpSheet.getFirstRowNum())) {
			return;
		}
		
		// 处理列的宽度
		int len = tmpSheet.getRow(tmpSheet.getFirstRowNum()).getLastCellNum();
		for (int i = 0; i < len; i++) {
			newExcelSheet.setColumnWidth(i, tmpSheet.getColumnWidth(i));
		}
		// 遍历待复制的excel文件Sheet，逐个单元格进行复制
		Iterator<Row> it = tmpSheet.iterator();
		while (it.hasNext()) {
			tmpRow = (HSSFRow) it.next();
			// The iterator yields only rows that exist. Creating each one at the same index keeps
			// the gaps between them.
			newExcelRow = newExcelSheet.createRow(tmpRow.getRowNum());
			copyExcelRow(workbook, tmpRow, newExcelRow);
		}
	}

	/**
	 * 处理合并单元格
	 * */
	private static void mergeSheetAllRegion(HSSFSheet tmpSheet, HSSFSheet newExcelSheet) {
		int num = tmpSheet.getNumMergedRegions(); // 获取所有合并单元格的个数
		CellRangeAddress mergedRegion = null;
		for (int i = 0; i < num; i++) {
			mergedRegion = tmpSheet.getMergedRegion(i); // 获取指定合并单元格的范围
			// Regions keep the same coordinates, because the target rows and cells are created at
			// the same indexes.
			newExcelSheet.addMergedRegion(mergedRegion); // 为新excel的sheet页添加合并单元格
		}
	}

	/** 把tmpRow中的内容复制到newExcelRow中去 */
	public static void copyExcelRow(HSSFWorkbook workbook, HSSFRow tmpRow, HSSFRow newExcelRow) {
		HSSFCell tmpCell;
		HSSFCell newExcelCell;
		// 设置行高
		newExcelRow.setHeight(tmpRow.getHeight());
		// 遍历待复制的excel文件Row，逐个单元格进行复制
		Iterator<Cell> it = tmpRow.cellIterator();
		while (it.hasNext()) {
			tmpCell = (HSSFCell) it.next();
			// The same column index keeps sparse rows sparse.
			newExcelCell = newExcelRow.createCell(tmpCell.getColumnIndex());
			copyExcelCell(workbook, tmpCell, newExcelCell);
		}
	}

	/** 将tmpCell中的内容复制到newExcelCell中去 */
	@SuppressWarnings("deprecation")
	public static void copyExcelCell(HSSFWorkbook workbook, HSSFCell tmpCell, HSSFCell newExcelCell) {
		// 样式处理：同一个待合并样式只复制一次
		HSSFCellStyle newExcelStyle = copiedStyles.computeIfAbsent(workbook, k -> new HashMap<>()).computeIfAbsent(
				Arrays.asList(tmpCell.getSheet().getWorkbook(), tmpCell.getCellStyle().getIndex()), k -> {
					// Runs only the first time a key is seen. The key pairs the source workbook
					// with the style index because indexes overlap across files: index 5 in file A
					// and index 5 in file B get separate clones.
					HSSFCellStyle style = workbook.createCellStyle();
					// The style is created in the target workbook, so the cell can use it there.
					// The source style is only read.
					style.cloneStyleFrom(tmpCell.getCellStyle());
					return style;
				});
		newExcelCell.setCellStyle(newExcelStyle);
		// 设置注释：在新sheet的画布上按原位置新建一个内容相同的注释
		if (tmpCell.getCellComment() != null) {
			// The anchor coordinates are taken from the source comment, so the new comment box
			// covers the same cells.
			ClientAnchor anchor = tmpCell.getCellComment().getClientAnchor();
			// A new comment is built on the target sheet's drawing rather than reused, because the
			// source comment belongs to the source sheet.
			HSSFComment newExcelComment = newExcelCell.getSheet().createDrawingPatriarch().createCellComment(new HSSFClientAnchor(anchor.getDx1(),
					anchor.getDy1(), anchor.getDx2(), anchor.getDy2(), anchor.getCol1(), anchor.getRow1(), anchor.getCol2(), anchor.getRow2()));
			// Only the plain text is carried over, so formatting inside the comment text is not
			// copied.
			newExcelComment.setString(new HSSFRichTextString(tmpCell.getCellComment().getString().getString()));
			newExcelComment.setAuthor(tmpCell.getCellComment().getAuthor());
			newExcelCell.setCellComment(newExcelComment);
		}

		// 设置不同类型的内容，分类复制
		CellType tmpCellType = CellType.forInt(tmpCell.getCellType());
		// The type is set before the value, and each branch below then writes the matching value.
		newExcelCell.setCellType(tmpCellType);
		if (tmpCellType == CellType.NUMERIC) {
			// Date-formatted numbers are copied as Date values. The cloned style keeps the same
			// display.
			if (DateUtil.isCellDateFormatted(tmpCell)) {
				newExcelCell.setCellValue(tmpCell.getDateCellValue());
			} else {
				newExcelCell.setCellValue(tmpCell.getNumericCellValue());
			}
		} else if (tmpCellType == CellType.STRING) {
			newExcelCell.setCellValue(tmpCell.getRichStringCellValue());
		} else if (tmpCellType == CellType.BLANK) {
			// 空单元格无需复制内容
		} else if (tmpCellType == CellType.BOOLEAN) {
			newExcelCell.setCellValue(tmpCell.getBooleanCellValue());
		} else if (tmpCellType == CellType.ERROR) {
			newExcelCell.setCellErrorValue(tmpCell.getErrorCellValue());
		} else if (tmpCellType == CellType.FORMULA) {
			// Only the formula text is copied, not its cached result.
			newExcelCell.setCellFormula(tmpCell.getCellFormula());
		}
	}

}
