/*
 * Working replacement, on Apache POI XWPF, for the part of a Word library that the app calls
 * (imported as com.sini.com.spire.doc); no registry here serves that library.
 */
package com.sini.com.spire.doc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** A part of a document: a paragraph, a table or a container of them. */
public abstract class DocumentObject implements Serializable {

	/** An independent copy that can be added to another document. */
	public DocumentObject deepClone() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(this);
			}
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
				return (DocumentObject) in.readObject();
			}
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
