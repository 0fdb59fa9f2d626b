/*
 * Working replacement, on Apache POI XWPF, for the part of a Word library that the app calls
 * (imported as com.sini.com.spire.doc); no registry here serves that library.
 */
package com.sini.com.spire.doc.documents;

/** Built-in paragraph styles, by Word's style id. */
public enum BuiltinStyle {
	Body_Text("BodyText");

	private final String styleId;

	BuiltinStyle(String styleId) {
		this.styleId = styleId;
	}

	public String getStyleId() {
		return styleId;
	}
}
