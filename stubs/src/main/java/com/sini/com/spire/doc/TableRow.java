/*
 * Working replacement, on Apache POI XWPF, for the part of a Word library that the app calls
 * (imported as com.sini.com.spire.doc); no registry here serves that library.
 */
package com.sini.com.spire.doc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.sini.com.spire.doc.documents.TableRowHeightType;
import com.sini.com.spire.doc.formatting.RowFormat;

/** A table row: its cells, header flag, height and format. */
public class TableRow implements Serializable {

	private final List<TableCell> cells = new ArrayList<>();
	private final RowFormat rowFormat = new RowFormat();
	private boolean header;
	private float height;
	private TableRowHeightType heightType;

	public List<TableCell> getCells() {
		return cells;
	}

	public RowFormat getRowFormat() {
		return rowFormat;
	}

	/** Marks the row as a header row, repeated on each page. */
	public void isHeader(boolean header) {
		this.header = header;
	}

	public boolean getHeader() {
		return header;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public TableRowHeightType getHeightType() {
		return heightType;
	}

	public void setHeightType(TableRowHeightType heightType) {
		this.heightType = heightType;
	}
}
