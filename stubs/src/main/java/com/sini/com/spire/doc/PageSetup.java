/*
 * Working replacement, on Apache POI XWPF, for the part of a Word library that the app calls
 * (imported as com.sini.com.spire.doc); no registry here serves that library.
 */
package com.sini.com.spire.doc;

import java.io.Serializable;

import com.sini.com.spire.doc.documents.PageOrientation;

/** A section's page setup: its orientation. */
public class PageSetup implements Serializable {

	private PageOrientation orientation = PageOrientation.Portrait;

	public PageOrientation getOrientation() {
		return orientation;
	}

	public void setOrientation(PageOrientation orientation) {
		this.orientation = orientation;
	}
}
