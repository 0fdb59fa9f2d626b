/*
 * Working replacement, on Apache POI XWPF, for the part of a Word library that the app calls
 * (imported as com.sini.com.spire.doc); no registry here serves that library.
 */
package com.sini.com.spire.doc;

/** A Word document: its sections. Loads a .docx or Word 2003 XML, saves a .docx. */
public class Document {

	private final ObjectCollection<Section> sections = new ObjectCollection<>();

	public Document() {
	}

	public Document(String path) throws Exception {
		loadFromFile(path);
	}

	/** Replaces the sections with those of the file, read by its content. */
	public void loadFromFile(String path) throws Exception {
		sections.clear();
		insertTextFromFile(path, null);
	}

	public void saveToFile(String path, FileFormat format) throws Exception {
		WordWriter.write(sections, path);
	}

	/** Appends the file's sections, with their page setup, at the end. */
	public void insertTextFromFile(String path, FileFormat format) throws Exception {
		for (Section section : new WordReader().read(path)) {
			sections.add(section);
		}
	}

	public ObjectCollection<Section> getSections() {
		return sections;
	}

	public Section getLastSection() {
		return sections.get(sections.getCount() - 1);
	}
}
