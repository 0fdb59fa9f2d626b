/*
 * Working replacement, on Apache POI XWPF, for the part of a Word library that the app calls
 * (imported as com.sini.com.spire.doc); no registry here serves that library.
 */
package com.sini.com.spire.doc;

import com.sini.com.spire.doc.formatting.CellFormat;

/** A table cell: paragraphs (and tables), a width in points and a format. */
public class TableCell extends Body {

	private final CellFormat cellFormat = new CellFormat();
	private float width;

	public CellFormat getCellFormat() {
		return cellFormat;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}
}
