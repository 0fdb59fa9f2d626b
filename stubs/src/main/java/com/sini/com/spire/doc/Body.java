/*
 * Working replacement, on Apache POI XWPF, for the part of a Word library that the app calls
 * (imported as com.sini.com.spire.doc); no registry here serves that library.
 */
package com.sini.com.spire.doc;

import com.sini.com.spire.doc.documents.Paragraph;

/** A container of paragraphs and tables: a section's body, a header, a footer or a table cell. */
public class Body extends DocumentObject {

	private final ObjectCollection<DocumentObject> childObjects = new ObjectCollection<>();

	public ObjectCollection<DocumentObject> getChildObjects() {
		return childObjects;
	}

	public Paragraph addParagraph() {
		Paragraph paragraph = new Paragraph();
		childObjects.add(paragraph);
		return paragraph;
	}
}
