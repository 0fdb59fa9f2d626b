/*
 * Working replacement, on Apache POI XWPF, for the part of a Word library that the app calls
 * (imported as com.sini.com.spire.doc); no registry here serves that library.
 */
package com.sini.com.spire.doc.documents;

import java.util.ArrayList;
import java.util.List;

import com.sini.com.spire.doc.DocumentObject;
import com.sini.com.spire.doc.fields.TextRange;
import com.sini.com.spire.doc.formatting.ParagraphFormat;

/** A paragraph: text ranges, a format and a style. */
public class Paragraph extends DocumentObject {

	private final List<TextRange> textRanges = new ArrayList<>();
	private final ParagraphFormat format = new ParagraphFormat();
	private BuiltinStyle style;

	public List<TextRange> getTextRanges() {
		return textRanges;
	}

	public ParagraphFormat getFormat() {
		return format;
	}

	public BuiltinStyle getStyle() {
		return style;
	}

	public void applyStyle(BuiltinStyle style) {
		this.style = style;
	}

	public TextRange appendText(String text) {
		TextRange range = new TextRange(text);
		textRanges.add(range);
		return range;
	}
}
