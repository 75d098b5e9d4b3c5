package com.dradato.polydata.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonValue;

/**
 * List of documents, written by Jackson as a JSON array of document objects
 */
public class DocumentList {

	protected List<Document> list = new ArrayList<Document>();

	public DocumentList() {
	}

	/**
	 * Wraps given elements; raw maps (as parsed by Jackson) become documents
	 */
	@JsonCreator
	@SuppressWarnings("unchecked")
	public DocumentList(List<Document> documents) {
		if (documents == null) {
			return;
		}
		for (Object item : (List<?>) documents) {
			if (item instanceof Document) {
				list.add((Document) item);
			} else if (item instanceof Map) {
				list.add(new Document((Map<String, Object>) item));
			}
		}
	}

	public void add(Document document) {
		list.add(document);
	}

	/**
	 * Append all documents of other list
	 */
	public void add(DocumentList documents) {
		list.addAll(documents.getList());
	}

	public void clear() {
		list.clear();
	}

	public Document get(int index) {
		return list.get(index);
	}

	/**
	 * Backing list
	 */
	@JsonValue
	public List<Document> getList() {
		return list;
	}

	/**
	 * Check if list contains document with given id
	 */
	public boolean hasId(String id) {
		for (Document document : list) {
			if (id != null && id.equals(document.getId())) {
				return true;
			}
		}
		return false;
	}

	public Document remove(int index) {
		return list.remove(index);
	}

	/**
	 * Remove documents with given id
	 */
	public void remove(String id) {
		Iterator<Document> iterator = list.iterator();
		while (iterator.hasNext()) {
			if (id != null && id.equals(iterator.next().getId())) {
				iterator.remove();
			}
		}
	}

	public int size() {
		return list.size();
	}
}
