/*
 * Turns the map the DFMP sends for a category into groups of entries plus settings for the whole
 * list. Each map in the CategoryContent list becomes a CategoryContent, which in turn builds its
 * ContentHeaders. FACTORY lets ResourceManager's generic loader build this type from a parsed
 * property list without knowing it.
 */
package com.talreria.core.model;

import com.talreria.core.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The content of a category as the DFMP sends it: its groups with their entries, the list's
 * background image and whether it is a notification list.
 */
public class CategoryContentList implements Serializable {

	private static final long serialVersionUID = 2742785170127370447L;

	private static final String CATEGORY_CONTENT = "CategoryContent";
	private static final String BACKGROUND_IMAGE_SRC = "BackgroundImageSrc";
	private static final String IS_NOTIFICATION = "IsNotification";

	private ArrayList<CategoryContent> categoryContent = new ArrayList<CategoryContent>();
	private String backgroundImageSrc;
	private boolean notification;

	public static final TransferrableObjectFactory<CategoryContentList> FACTORY = new TransferrableObjectFactory<CategoryContentList>() {
		@Override
		public CategoryContentList createObject(HashMap<String, ?> attributes) {
			return new CategoryContentList(attributes);
		}
	};

	@SuppressWarnings("unchecked")
	public CategoryContentList(Map<String, ?> map) {
		this.backgroundImageSrc = Utils.getDefault((String) map.get(BACKGROUND_IMAGE_SRC));
		// parseBoolean is true only for the text "true", ignoring case, so a missing key gives
		// false; PlistParser returns the tag name for a true element, which matches.
		this.notification = Boolean.parseBoolean((String) map.get(IS_NOTIFICATION));
		// Without a CategoryContent entry the list stays empty rather than null.
		List<Map<String, ?>> contentM = (List<Map<String, ?>>) map.get(CATEGORY_CONTENT);
		if (contentM != null) {
			for (Map<String, ?> groupM : contentM) {
				categoryContent.add(new CategoryContent(groupM));
			}
		}
	}

	/**
	 * Hands out the mutable backing list, so callers that change it change this object.
	 */
	public List<CategoryContent> getCategoryContent() {
		return categoryContent;
	}

	public String getBackgroundImageSrc() {
		return backgroundImageSrc;
	}

	public boolean isNotification() {
		return notification;
	}
}
