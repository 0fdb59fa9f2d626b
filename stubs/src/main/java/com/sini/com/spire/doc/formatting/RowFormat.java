/*
 * Working replacement, on Apache POI XWPF, for the part of a Word library that the app calls
 * (imported as com.sini.com.spire.doc); no registry here serves that library.
 */
package com.sini.com.spire.doc.formatting;

import java.awt.Color;
import java.io.Serializable;

/** A row's back colour. */
public class RowFormat implements Serializable {

	private Color backColor;

	public Color getBackColor() {
		return backColor;
	}

	public void setBackColor(Color backColor) {
		this.backColor = backColor;
	}
}
