package com.brivodex.shipin.model;

/**
 * Keeps the data field as text; a JSON array or object there arrives as its JSON string.
 */
public class BaseInfoModel extends BaseModel {

	/**
	 * Callers that need structure must parse this text again.
	 */
	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
