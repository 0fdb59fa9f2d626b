/*
 * Working replacement, on Apache POI XWPF, for the part of a Word library that the app calls
 * (imported as com.sini.com.spire.doc); no registry here serves that library.
 */
package com.sini.com.spire.doc.documents;

/** Vertical alignment of a cell. */
public enum VerticalAlignment {
	Middle
}
