/*
 * Working replacement, on Apache POI XWPF, for the part of a Word library that the app calls
 * (imported as com.sini.com.spire.doc); no registry here serves that library.
 */
package com.sini.com.spire.doc;

/** A section's header or footer. */
public class HeaderFooter extends Body {
}
