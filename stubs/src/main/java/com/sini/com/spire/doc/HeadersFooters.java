/*
 * Working replacement, on Apache POI XWPF, for the part of a Word library that the app calls
 * (imported as com.sini.com.spire.doc); no registry here serves that library.
 */
package com.sini.com.spire.doc;

import java.io.Serializable;

/** The header and footer of a section. */
public class HeadersFooters implements Serializable {

	private final HeaderFooter header = new HeaderFooter();
	private final HeaderFooter footer = new HeaderFooter();

	public HeaderFooter getHeader() {
		return header;
	}

	public HeaderFooter getFooter() {
		return footer;
	}
}
