package com.brivodex.shipin.model;

/**
 * The page address the server gives back for an uploaded video.
 */
public class Upload {

	/**
	 * Null when the answer has no url field.
	 */
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
