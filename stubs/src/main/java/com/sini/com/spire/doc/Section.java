/*
 * Working replacement, on Apache POI XWPF, for the part of a Word library that the app calls
 * (imported as com.sini.com.spire.doc); no registry here serves that library.
 */
package com.sini.com.spire.doc;

import com.sini.com.spire.doc.documents.Paragraph;

/** A section: a body with its own page setup, header and footer. */
public class Section extends DocumentObject {

	private final Body body = new Body();
	private final HeadersFooters headersFooters = new HeadersFooters();
	private final PageSetup pageSetup = new PageSetup();

	public Body getBody() {
		return body;
	}

	public HeadersFooters getHeadersFooters() {
		return headersFooters;
	}

	public PageSetup getPageSetup() {
		return pageSetup;
	}

	public Paragraph addParagraph() {
		return body.addParagraph();
	}

	public Table addTable(boolean showBorder) {
		Table table = new Table(showBorder);
		body.getChildObjects().add(table);
		return table;
	}

	/** The body's paragraphs; removeAt removes the paragraph from the body. */
	public ObjectCollection<Paragraph> getParagraphs() {
		ObjectCollection<Paragraph> paragraphs = new ObjectCollection<Paragraph>() {
			@Override
			public void removeAt(int index) {
				body.getChildObjects().remove(get(index));
				super.removeAt(index);
			}
		};
		for (DocumentObject child : body.getChildObjects()) {
			if (child instanceof Paragraph) {
				paragraphs.add((Paragraph) child);
			}
		}
		return paragraphs;
	}
}
