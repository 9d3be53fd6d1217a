package com.talreria.core.model;

import com.talreria.core.Utils;

import java.io.Serializable;
import java.util.Map;

/**
 * A category of a tab: its key on the DFMP and how it is shown (List, ListGrid, ListMetro,
 * ListMultiView, HTML, Map, ...).
 */
public class CategoryConfiguration implements Serializable {

	private static final long serialVersionUID = -3090569364585066372L;

	private static final String KEY = "Key";
	private static final String TYPE = "Type";
	private static final String TITLE = "Title";

	private String key;
	private String type;
	private String title;

	public CategoryConfiguration(Map<String, ?> map) {
		this.key = Utils.getDefault((String) map.get(KEY));
		this.type = Utils.getDefault((String) map.get(TYPE));
		this.title = Utils.getDefault((String) map.get(TITLE));
	}

	public String getKey() {
		return key;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}
}
