package com.talreria.core.model;

import com.talreria.core.Utils;

import java.io.Serializable;
import java.util.Map;

/**
 * One item of the briefcase menu (Bookmarks, Notes, Documents, Passkeys, Photos,
 * NotificationCenter), as configured on the DFMP.
 */
public class BriefcaseItem implements Serializable {

	private static final long serialVersionUID = 4415320785630491203L;

	private static final String KEY = "Key";
	private static final String TITLE = "Title";
	private static final String CID = "CID";

	private String key;
	private String title;
	/**
	 * Category that holds the item's content on the DFMP.
	 */
	private String cid;

	public BriefcaseItem(Map<String, ?> map) {
		this.key = Utils.getDefault((String) map.get(KEY));
		this.title = Utils.getDefault((String) map.get(TITLE));
		this.cid = Utils.getDefault((String) map.get(CID));
	}

	public String getKey() {
		return key;
	}

	public String getTitle() {
		return title;
	}

	public String getCid() {
		return cid;
	}
}
