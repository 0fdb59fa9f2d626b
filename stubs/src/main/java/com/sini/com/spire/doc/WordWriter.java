/*
 * Working replacement, on Apache POI XWPF, for the part of a Word library that the app calls
 * (imported as com.sini.com.spire.doc); no registry here serves that library.
 */
package com.sini.com.spire.doc;

import java.awt.Color;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.function.Supplier;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFFactory;
import org.apache.poi.xwpf.usermodel.XWPFHeaderFooter;
import org.apache.poi.xwpf.usermodel.XWPFRelation;
import org.apache.xmlbeans.impl.xb.xmlschema.SpaceAttribute;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBody;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBorder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFonts;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHdrFtr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHdrFtrRef;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHeight;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageSz;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTShd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTbl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblBorders;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblGrid;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblWidth;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTText;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTrPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBorder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STHdrFtr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STHeightRule;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STJc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STPageOrientation;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STShd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblWidth;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STVerticalJc;

import com.sini.com.spire.doc.documents.HorizontalAlignment;
import com.sini.com.spire.doc.documents.PageOrientation;
import com.sini.com.spire.doc.documents.Paragraph;
import com.sini.com.spire.doc.documents.TableRowHeightType;
import com.sini.com.spire.doc.documents.VerticalAlignment;
import com.sini.com.spire.doc.fields.TextRange;
import com.sini.com.spire.doc.formatting.CharacterFormat;

/** Writes sections as a .docx: one section break per section, each with its own header and footer. */
class WordWriter {

	static void write(ObjectCollection<Section> sections, String path) throws Exception {
		try (XWPFDocument doc = new XWPFDocument()) {
			CTBody body = doc.getDocument().getBody();
			int part = 0;
			for (int i = 0; i < sections.getCount(); i++) {
				Section section = sections.get(i);
				blocks(section.getBody(), body::addNewP, body::addNewTbl);
				CTSectPr sectPr = i == sections.getCount() - 1 ? body.addNewSectPr() : body.addNewP().addNewPPr().addNewSectPr();
				headerFooter(doc, sectPr.addNewHeaderReference(), XWPFRelation.HEADER, section.getHeadersFooters().getHeader(), ++part);
				headerFooter(doc, sectPr.addNewFooterReference(), XWPFRelation.FOOTER, section.getHeadersFooters().getFooter(), ++part);
				CTPageSz size = sectPr.addNewPgSz();
				boolean landscape = section.getPageSetup().getOrientation() == PageOrientation.Landscape;
				// Every section is written as an A4 page (11906 by 16838 twips, swapped for
				// landscape) with default margins, whatever page it was read from, whereas the
				// full library writes each section's own page size.
				size.setW(BigInteger.valueOf(landscape ? 16838 : 11906));
				size.setH(BigInteger.valueOf(landscape ? 11906 : 16838));
				size.setOrient(landscape ? STPageOrientation.LANDSCAPE : STPageOrientation.PORTRAIT);
			}
			try (OutputStream out = new FileOutputStream(path)) {
				doc.write(out);
			}
		}
	}

	private static void headerFooter(XWPFDocument doc, CTHdrFtrRef ref, XWPFRelation relation, Body content, int part) {
		XWPFHeaderFooter headerFooter = (XWPFHeaderFooter) doc.createRelationship(relation, XWPFFactory.getInstance(), part);
		CTHdrFtr ct = headerFooter._getHdrFtr();
		blocks(content, ct::addNewP, ct::addNewTbl);
		if (ct.sizeOfPArray() == 0) {
			ct.addNewP();
		}
		ref.setType(STHdrFtr.DEFAULT);
		ref.setId(doc.getRelationId(headerFooter));
	}

	private static void blocks(Body body, Supplier<CTP> newParagraph, Supplier<CTTbl> newTable) {
		for (DocumentObject child : body.getChildObjects()) {
			if (child instanceof Paragraph) {
				paragraph((Paragraph) child, newParagraph.get());
			} else if (child instanceof Table) {
				table((Table) child, newTable.get());
			}
		}
	}

	private static void paragraph(Paragraph paragraph, CTP p) {
		CTPPr pPr = p.addNewPPr();
		if (paragraph.getStyle() != null) {
			pPr.addNewPStyle().setVal(paragraph.getStyle().getStyleId());
		}
		HorizontalAlignment alignment = paragraph.getFormat().getHorizontalAlignment();
		if (alignment != null) {
			pPr.addNewJc().setVal(alignment == HorizontalAlignment.Center ? STJc.CENTER : STJc.LEFT);
		}
		for (TextRange range : paragraph.getTextRanges()) {
			CTR r = p.addNewR();
			CTRPr rPr = r.addNewRPr();
			CharacterFormat format = range.getCharacterFormat();
			if (format.getFontName() != null) {
				CTFonts fonts = rPr.addNewRFonts();
				fonts.setAscii(format.getFontName());
				fonts.setHAnsi(format.getFontName());
				fonts.setEastAsia(format.getFontName());
			}
			if (format.getBold()) {
				rPr.addNewB();
			}
			if (format.getFontSize() > 0) {
				rPr.addNewSz().setVal(BigInteger.valueOf(Math.round(format.getFontSize() * 2)));
			}
			CTText t = r.addNewT();
			t.setStringValue(range.getText());
			t.setSpace(SpaceAttribute.Space.PRESERVE);
		}
	}

	private static void table(Table table, CTTbl tbl) {
		if (table.isShowBorder()) {
			CTTblBorders borders = tbl.addNewTblPr().addNewTblBorders();
			for (CTBorder border : new CTBorder[] { borders.addNewTop(), borders.addNewLeft(), borders.addNewBottom(),
					borders.addNewRight(), borders.addNewInsideH(), borders.addNewInsideV() }) {
				border.setVal(STBorder.SINGLE);
				border.setSz(BigInteger.valueOf(4));
			}
		} else {
			tbl.addNewTblPr();
		}
		CTTblGrid grid = tbl.addNewTblGrid();
		if (!table.getRows().isEmpty()) {
			for (TableCell cell : table.getRows().get(0).getCells()) {
				grid.addNewGridCol().setW(twips(cell.getWidth()));
			}
		}
		for (TableRow row : table.getRows()) {
			CTRow tr = tbl.addNewTr();
			CTTrPr trPr = tr.addNewTrPr();
			if (row.getHeader()) {
				trPr.addNewTblHeader();
			}
			if (row.getHeight() > 0) {
				CTHeight height = trPr.addNewTrHeight();
				height.setVal(twips(row.getHeight()));
				height.setHRule(row.getHeightType() == TableRowHeightType.Auto ? STHeightRule.AUTO : STHeightRule.AT_LEAST);
			}
			for (TableCell cell : row.getCells()) {
				CTTc tc = tr.addNewTc();
				CTTcPr tcPr = tc.addNewTcPr();
				if (cell.getWidth() > 0) {
					CTTblWidth width = tcPr.addNewTcW();
					width.setW(twips(cell.getWidth()));
					width.setType(STTblWidth.DXA);
				}
				Color back = row.getRowFormat().getBackColor();
				if (back != null) {
					CTShd shd = tcPr.addNewShd();
					shd.setVal(STShd.CLEAR);
					shd.setFill(String.format("%02X%02X%02X", back.getRed(), back.getGreen(), back.getBlue()));
				}
				if (cell.getCellFormat().getVerticalAlignment() == VerticalAlignment.Middle) {
					tcPr.addNewVAlign().setVal(STVerticalJc.CENTER);
				}
				blocks(cell, tc::addNewP, tc::addNewTbl);
				if (tc.sizeOfPArray() == 0) {
					tc.addNewP();
				}
			}
		}
	}

	private static BigInteger twips(float points) {
		return BigInteger.valueOf(Math.round(points * 20));
	}
}
