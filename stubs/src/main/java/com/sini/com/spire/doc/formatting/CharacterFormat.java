/*
 * Working replacement, on Apache POI XWPF, for the part of a Word library that the app calls
 * (imported as com.sini.com.spire.doc); no registry here serves that library.
 */
package com.sini.com.spire.doc.formatting;

import java.io.Serializable;

import com.sini.com.spire.doc.Document;

/** Bold, font name and font size (points) of text. */
public class CharacterFormat implements Serializable {

	private boolean bold;
	private String fontName;
	private float fontSize;

	public CharacterFormat(Document document) {
	}

	public boolean getBold() {
		return bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public float getFontSize() {
		return fontSize;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}
}
