package com.talreria.core.model;

import com.talreria.core.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * An entry with its content: the header and the detail (HTML, or a URL for the other types).
 */
public class ContentItem implements Serializable {

	private static final long serialVersionUID = -1762337000437286329L;

	private static final String CONTENT_HEADER = "ContentHeader";
	private static final String CONTENT_DETAIL = "ContentDetail";

	private ContentHeader contentHeader;
	private String contentDetail;

	public static final TransferrableObjectFactory<ContentItem> FACTORY = new TransferrableObjectFactory<ContentItem>() {
		@Override
		public ContentItem createObject(HashMap<String, ?> attributes) {
			return new ContentItem(attributes);
		}
	};

	@SuppressWarnings("unchecked")
	public ContentItem(Map<String, ?> map) {
		// The ContentHeader map is passed to ContentHeader as it is, even when absent, whereas the
		// sibling classes skip missing lists.
		this.contentHeader = new ContentHeader((Map<String, ?>) map.get(CONTENT_HEADER));
		this.contentDetail = Utils.getDefault((String) map.get(CONTENT_DETAIL));
	}

	public ContentHeader getContentHeader() {
		return contentHeader;
	}

	public String getContentDetail() {
		return contentDetail;
	}
}
