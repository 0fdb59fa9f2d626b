/*
 * Working replacement, on Apache POI XWPF, for the part of a Word library that the app calls
 * (imported as com.sini.com.spire.doc); no registry here serves that library.
 */
package com.sini.com.spire.doc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** An ordered list of sections, paragraphs or child objects. */
public class ObjectCollection<T> implements Iterable<T>, Serializable {

	private final List<T> items = new ArrayList<>();

	public T get(int index) {
		return items.get(index);
	}

	public int getCount() {
		return items.size();
	}

	public void add(T item) {
		items.add(item);
	}

	public void remove(T item) {
		items.remove(item);
	}

	public void removeAt(int index) {
		items.remove(index);
	}

	public void clear() {
		items.clear();
	}

	@Override
	public Iterator<T> iterator() {
		return new ArrayList<>(items).iterator();
	}
}
