/*
 * Working replacement, on Apache POI XWPF, for the part of a Word library that the app calls
 * (imported as com.sini.com.spire.doc); no registry here serves that library.
 */
package com.sini.com.spire.doc;

import java.util.ArrayList;
import java.util.List;

/** A table of rows of cells. */
public class Table extends DocumentObject {

	private final boolean showBorder;
	private final List<TableRow> rows = new ArrayList<>();

	public Table(boolean showBorder) {
		this.showBorder = showBorder;
	}

	public boolean isShowBorder() {
		return showBorder;
	}

	public List<TableRow> getRows() {
		return rows;
	}

	/** Replaces the rows with rowCount empty rows of columnCount cells. */
	public void resetCells(int rowCount, int columnCount) {
		rows.clear();
		for (int r = 0; r < rowCount; r++) {
			TableRow row = new TableRow();
			for (int c = 0; c < columnCount; c++) {
				row.getCells().add(new TableCell());
			}
			rows.add(row);
		}
	}
}
