/*
 * Working replacement, on Apache POI XWPF, for the part of a Word library that the app calls
 * (imported as com.sini.com.spire.doc); no registry here serves that library.
 */
package com.sini.com.spire.doc.fields;

import java.io.Serializable;

import com.sini.com.spire.doc.formatting.CharacterFormat;

/** A run of text with one character format. */
public class TextRange implements Serializable {

	private final String text;
	private final CharacterFormat characterFormat = new CharacterFormat(null);

	public TextRange(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public CharacterFormat getCharacterFormat() {
		return characterFormat;
	}

	/** Takes the bold, font name and font size that format sets. */
	public void applyCharacterFormat(CharacterFormat format) {
		characterFormat.setBold(format.getBold());
		characterFormat.setFontName(format.getFontName());
		characterFormat.setFontSize(format.getFontSize());
	}
}
