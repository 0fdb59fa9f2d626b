/*
 * Working replacement, on Apache POI XWPF, for the part of a Word library that the app calls
 * (imported as com.sini.com.spire.doc); no registry here serves that library.
 */
package com.sini.com.spire.doc.formatting;

import java.io.Serializable;

import com.sini.com.spire.doc.documents.VerticalAlignment;

/** A cell's vertical alignment. */
public class CellFormat implements Serializable {

	private VerticalAlignment verticalAlignment;

	public VerticalAlignment getVerticalAlignment() {
		return verticalAlignment;
	}

	public void setVerticalAlignment(VerticalAlignment verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}
}
