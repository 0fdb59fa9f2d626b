/*
 * Merges several .xlsx workbooks into one by copying every sheet cell by cell. mergeExcel loads
 * all source workbooks into memory, then copies their sheets in file and sheet order into a new
 * workbook under unique names. copySheet handles merged regions, column widths, row heights and
 * styles, and copyValue writes each value according to the cell's type. A style map per source
 * workbook clones each source style at most once.
 */
package com.jalmevik.apps.coe.pal.output.zd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * XSSF合并excel 工具类（HSSFUtils 的 .xlsx 版本）
 *
 */
public class Utils {
	/**
	 * 将files中的文件按顺序合并成一个excel文件，每个sheet页连同单元格、样式、合并单元格及列宽一起复制。
	 * 同名的sheet页按 HSSFUtils.uniqueSheetName 改名。
	 * 所有文件读完后才写出，因此合并后的文件可以覆盖其中一个待合并文件
	 * 
	 * @param files
	 *            所有待合并的excel文件的路径
	 * @param path
	 *            合并后文件存放的路径
	 * @param fileName
	 *            合并后文件的名字
	 */
	public static void mergeExcel(List<String> files, String path, String fileName) throws IOException {
		try (XSSFWorkbook newWorkBook = new XSSFWorkbook()) {
			List<XSSFWorkbook> sources = new ArrayList<>();
			for (String excelName : files) {
				try (InputStream in = new FileInputStream(excelName)) {
					sources.add(new XSSFWorkbook(in));
				}
			}
			for (XSSFWorkbook source : sources) {
				// A new map for each source is needed because style indexes only mean something
				// inside their own workbook. A map shared across files would give a cell another
				// file's style when the indexes are equal.
				Map<Short, XSSFCellStyle> styles = new HashMap<>();
				for (int i = 0; i < source.getNumberOfSheets(); i++) {
					copySheet(source.getSheetAt(i), newWorkBook.createSheet(HSSFUtils.uniqueSheetName(newWorkBook, source.getSheetName(i))), styles);
				}
				// Each source is closed once its sheets are copied. The new workbook keeps only
				// cloned styles and copied values.
				source.close();
			}
			try (FileOutputStream out = new FileOutputStream(path + File.separator + fileName)) {
				newWorkBook.write(out);
			}
		}
	}

	/** 复制合并单元格、列宽及每个单元格；styles 为待合并文件样式到新样式的映射 */
	private static void copySheet(XSSFSheet from, XSSFSheet to, Map<Short, XSSFCellStyle> styles) {
		for (int i = 0; i < from.getNumMergedRegions(); i++) {
			to.addMergedRegion(from.getMergedRegion(i));
		}
		// getLastCellNum is one past the last used column, so it is already a column count. If the
		// last cell is in column C, this gives 3 and widths 0..2 are copied. Rows without cells
		// return -1, which max ignores.
		int columns = 0;
		for (Row row : from) {
			columns = Math.max(columns, row.getLastCellNum());
		}
		for (int i = 0; i < columns; i++) {
			to.setColumnWidth(i, from.getColumnWidth(i));
		}
		for (Row row : from) {
			// Keeping the source row number keeps gaps between rows. Merged regions added above
			// then line up with the same cells.
			XSSFRow newRow = to.createRow(row.getRowNum());
			newRow.setHeight(row.getHeight());
			for (Cell cell : row) {
				XSSFCell newCell = newRow.createCell(cell.getColumnIndex());
				XSSFCellStyle style = styles.get(cell.getCellStyle().getIndex());
				if (style == null) {
					style = to.getWorkbook().createCellStyle();
					style.cloneStyleFrom(cell.getCellStyle());
					styles.put(cell.getCellStyle().getIndex(), style);
				}
				newCell.setCellStyle(style);
				copyValue(cell, newCell);
			}
		}
	}

	private static void copyValue(Cell cell, XSSFCell newCell) {
		CellType type = CellType.forInt(cell.getCellType());
		// Dates are stored as numeric cells, so the date test has to come before the plain numeric
		// branch.
		if (type == CellType.NUMERIC && DateUtil.isCellDateFormatted(cell)) {
			newCell.setCellValue(cell.getDateCellValue());
		} else if (type == CellType.NUMERIC) {
			newCell.setCellValue(cell.getNumericCellValue());
		} else if (type == CellType.STRING) {
			newCell.setCellValue(cell.getStringCellValue());
		} else if (type == CellType.BOOLEAN) {
			newCell.setCellValue(cell.getBooleanCellValue());
		} else if (type == CellType.ERROR) {
			newCell.setCellErrorValue(cell.getErrorCellValue());
		} else if (type == CellType.FORMULA) {
			// The formula text is copied, not its cached result. Blank cells and any other type
			// get no value, only the style.
			newCell.setCellFormula(cell.getCellFormula());
		}
	}
}
