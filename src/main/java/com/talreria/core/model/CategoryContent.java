/*
 * Builds one titled group of a content list from a DFMP map. The title passes through
 * Utils.getDefault, and each map in the Headers list becomes a ContentHeader, kept in the order
 * sent.
 */
package com.talreria.core.model;

import com.talreria.core.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One group of a category content list: its title and its entries.
 */
public class CategoryContent implements Serializable {

	private static final long serialVersionUID = -5128806185930513215L;

	private static final String TITLE = "Title";
	private static final String HEADERS = "Headers";

	private String title;
	private ArrayList<ContentHeader> headers = new ArrayList<ContentHeader>();

	@SuppressWarnings("unchecked")
	public CategoryContent(Map<String, ?> map) {
		this.title = Utils.getDefault((String) map.get(TITLE));
		// Without a Headers entry the group has no headers, and the list is never null; a Headers
		// value that is not a List fails this cast with ClassCastException.
		List<Map<String, ?>> headersM = (List<Map<String, ?>>) map.get(HEADERS);
		if (headersM != null) {
			for (Map<String, ?> headerM : headersM) {
				headers.add(new ContentHeader(headerM));
			}
		}
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Returns the live list, not a copy; ResourceManager sets viewed flags on these headers in
	 * place.
	 */
	public ArrayList<ContentHeader> getHeaders() {
		return headers;
	}
}
