/*
 * Working replacement, on Apache POI XWPF, for the part of a Word library that the app calls
 * (imported as com.sini.com.spire.doc); no registry here serves that library.
 */
package com.sini.com.spire.doc.formatting;

import java.io.Serializable;

import com.sini.com.spire.doc.documents.HorizontalAlignment;

/** A paragraph's alignment. */
public class ParagraphFormat implements Serializable {

	private HorizontalAlignment horizontalAlignment;

	public HorizontalAlignment getHorizontalAlignment() {
		return horizontalAlignment;
	}

	public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}
}
