/*
 * Builds a tab from its DFMP map. Key and title pass through Utils.getDefault, and each map of the
 * Categories list becomes a CategoryConfiguration, in the order sent.
 */
package com.talreria.core.model;

import com.talreria.core.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One tab of the main screen and the categories it shows.
 */
public class TabConfiguration implements Serializable {

	private static final long serialVersionUID = 6198307651044123466L;

	private static final String KEY = "Key";
	private static final String TITLE = "Title";
	private static final String CATEGORIES = "Categories";

	private String key;
	private String title;
	private ArrayList<CategoryConfiguration> categories = new ArrayList<CategoryConfiguration>();

	@SuppressWarnings("unchecked")
	public TabConfiguration(Map<String, ?> map) {
		this.key = Utils.getDefault((String) map.get(KEY));
		this.title = Utils.getDefault((String) map.get(TITLE));
		// Without a Categories entry the tab has no categories; the list is never null.
		List<Map<String, ?>> categoriesM = (List<Map<String, ?>>) map.get(CATEGORIES);
		if (categoriesM != null) {
			for (Map<String, ?> categoryM : categoriesM) {
				categories.add(new CategoryConfiguration(categoryM));
			}
		}
	}

	public String getKey() {
		return key;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Hands out the backing list, so a caller's changes change this tab.
	 */
	public ArrayList<CategoryConfiguration> getCategories() {
		return categories;
	}
}
