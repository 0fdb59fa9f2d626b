/*
 * Working replacement, on Apache POI XWPF, for the part of a Word library that the app calls
 * (imported as com.sini.com.spire.doc); no registry here serves that library.
 */
package com.sini.com.spire.doc;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.POIXMLDocumentPart;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFHeaderFooter;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import com.sini.com.spire.doc.documents.HorizontalAlignment;
import com.sini.com.spire.doc.documents.PageOrientation;
import com.sini.com.spire.doc.documents.Paragraph;
import com.sini.com.spire.doc.fields.TextRange;

/**
 * Reads a .docx (through XWPF) or a Word 2003 XML file (through the JDK's DOM) into sections.
 * Both share WordprocessingML's element names, so one walk over the DOM serves both.
 */
class WordReader {

	private final List<Section> sections = new ArrayList<>();
	private Section current;
	private XWPFDocument docx;

	List<Section> read(String path) throws Exception {
		byte[] magic = new byte[2];
		try (InputStream in = new FileInputStream(path)) {
			in.read(magic);
		}
		if (magic[0] == 'P' && magic[1] == 'K') {
			try (InputStream in = new FileInputStream(path)) {
				docx = new XWPFDocument(in);
				walk(child((Element) docx.getDocument().getDomNode(), "body"));
				docx.close();
			}
		} else {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			walk(child(factory.newDocumentBuilder().parse(new File(path)).getDocumentElement(), "body"));
		}
		return sections;
	}

	/** Body content: paragraphs and tables go to the current section, a sectPr ends it. */
	private void walk(Element parent) {
		for (Element e : children(parent)) {
			String name = e.getLocalName();
			if ("p".equals(name)) {
				current().getBody().getChildObjects().add(paragraph(e));
				Element sectPr = child(child(e, "pPr"), "sectPr");
				if (sectPr != null) {
					endSection(sectPr);
				}
			} else if ("tbl".equals(name)) {
				current().getBody().getChildObjects().add(table(e));
			} else if ("sectPr".equals(name)) {
				endSection(e);
			} else {
				walk(e);
			}
		}
	}

	private Section current() {
		if (current == null) {
			current = new Section();
			sections.add(current);
		}
		return current;
	}

	private void endSection(Element sectPr) {
		Section section = current();
		Element size = child(sectPr, "pgSz");
		// Only the orientation is read from the section properties, so page size and margins are
		// dropped, whereas the full library keeps each section's own page setup.
		if ("landscape".equals(attr(size, "orient"))) {
			section.getPageSetup().setOrientation(PageOrientation.Landscape);
		}
		for (Element e : children(sectPr)) {
			String name = e.getLocalName();
			// Only the default (or odd) header and footer are kept; first-page and even-page ones
			// are skipped, unlike the full library, which keeps each kind.
			boolean isDefault = "default".equals(attr(e, "type")) || "odd".equals(attr(e, "type"));
			if (isDefault && ("hdr".equals(name) || "headerReference".equals(name))) {
				blocks(part(e), section.getHeadersFooters().getHeader());
			} else if (isDefault && ("ftr".equals(name) || "footerReference".equals(name))) {
				blocks(part(e), section.getHeadersFooters().getFooter());
			}
		}
		current = null;
	}

	/** A Word 2003 header or footer is inline; a .docx one is the part its r:id names. */
	private Element part(Element e) {
		if (docx == null) {
			return e;
		}
		POIXMLDocumentPart part = docx.getRelationById(attr(e, "id"));
		return part instanceof XWPFHeaderFooter ? (Element) ((XWPFHeaderFooter) part)._getHdrFtr().getDomNode() : null;
	}

	private void blocks(Element parent, Body into) {
		for (Element e : children(parent)) {
			if ("p".equals(e.getLocalName())) {
				into.getChildObjects().add(paragraph(e));
			} else if ("tbl".equals(e.getLocalName())) {
				into.getChildObjects().add(table(e));
			} else {
				blocks(e, into);
			}
		}
	}

	private Paragraph paragraph(Element p) {
		Paragraph paragraph = new Paragraph();
		// Only centred and left alignment are read, so right-aligned and justified paragraphs come
		// back with no alignment, while the full library keeps every alignment.
		String jc = attr(child(child(p, "pPr"), "jc"), "val");
		if ("center".equals(jc)) {
			paragraph.getFormat().setHorizontalAlignment(HorizontalAlignment.Center);
		} else if ("left".equals(jc)) {
			paragraph.getFormat().setHorizontalAlignment(HorizontalAlignment.Left);
		}
		List<Element> runs = new ArrayList<>();
		collect(p, "r", runs);
		for (Element r : runs) {
			StringBuilder text = new StringBuilder();
			// Of each run only its text, tabs, bold, font name and size survive; italics,
			// underline, colour, line breaks and pictures are dropped, all of which the full
			// library keeps.
			for (Element t : children(r)) {
				if ("t".equals(t.getLocalName())) {
					text.append(text(t));
				} else if ("tab".equals(t.getLocalName())) {
					text.append('\t');
				}
			}
			if (text.length() == 0) {
				continue;
			}
			TextRange range = paragraph.appendText(text.toString());
			Element rPr = child(r, "rPr");
			Element bold = child(rPr, "b");
			range.getCharacterFormat().setBold(bold != null && !"off".equals(attr(bold, "val"))
					&& !"0".equals(attr(bold, "val")) && !"false".equals(attr(bold, "val")));
			Element fonts = child(rPr, "rFonts");
			String font = attr(fonts, "ascii") != null ? attr(fonts, "ascii")
					: attr(fonts, "eastAsia") != null ? attr(fonts, "eastAsia") : attr(fonts, "fareast");
			range.getCharacterFormat().setFontName(font);
			String size = attr(child(rPr, "sz"), "val");
			if (size != null) {
				range.getCharacterFormat().setFontSize(Float.parseFloat(size) / 2);
			}
		}
		return paragraph;
	}

	private Table table(Element tbl) {
		Element tblPr = child(tbl, "tblPr");
		Table table = new Table(child(tblPr, "tblBorders") != null || child(tblPr, "tblStyle") != null);
		for (Element tr : children(tbl)) {
			if (!"tr".equals(tr.getLocalName())) {
				continue;
			}
			TableRow row = new TableRow();
			row.isHeader(child(child(tr, "trPr"), "tblHeader") != null);
			for (Element tc : children(tr)) {
				if ("tc".equals(tc.getLocalName())) {
					TableCell cell = new TableCell();
					String width = attr(child(child(tc, "tcPr"), "tcW"), "w");
					if (width != null) {
						cell.setWidth(Float.parseFloat(width) / 20);
					}
					blocks(tc, cell);
					row.getCells().add(cell);
				}
			}
			table.getRows().add(row);
		}
		return table;
	}

	/** Descendants of that name, not looking inside a match. */
	private static void collect(Element parent, String name, List<Element> into) {
		for (Element e : children(parent)) {
			if (name.equals(e.getLocalName())) {
				into.add(e);
			} else {
				collect(e, name, into);
			}
		}
	}

	private static List<Element> children(Element parent) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static Element child(Element parent, String name) {
		for (Element e : children(parent)) {
			if (name.equals(e.getLocalName())) {
				return e;
			}
		}
		return null;
	}

	private static String attr(Element e, String name) {
		NamedNodeMap attributes = e == null ? null : e.getAttributes();
		for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
			Node a = attributes.item(i);
			if (name.equals(a.getLocalName() != null ? a.getLocalName() : a.getNodeName())) {
				return a.getNodeValue();
			}
		}
		return null;
	}

	private static String text(Node node) {
		StringBuilder text = new StringBuilder();
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			text.append(n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE ? n.getNodeValue() : text(n));
		}
		return text.toString();
	}
}
