package com.talreria.core.model;

import java.io.Serializable;

/**
 * A file the DownloadManager downloaded from the DFMP and keeps on the device.
 */
public class DownloadedFile implements Serializable {

	private static final long serialVersionUID = 3580374402342860455L;

	private String url;
	private String path;
	private String mimeType;
	/**
	 * The server's Last-Modified time of the kept copy.
	 */
	private long lastModified;

	public DownloadedFile(String url, String path, String mimeType, long lastModified) {
		this.url = url;
		this.path = path;
		this.mimeType = mimeType;
		this.lastModified = lastModified;
	}

	public String getUrl() {
		return url;
	}

	public String getPath() {
		return path;
	}

	public String getMimeType() {
		return mimeType;
	}

	public long getLastModified() {
		return lastModified;
	}
}
