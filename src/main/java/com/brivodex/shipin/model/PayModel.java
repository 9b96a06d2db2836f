package com.brivodex.shipin.model;

/**
 * Holds a String payload as the data field, alongside whatever BaseModel carries.
 */
public class PayModel extends BaseModel {

	/**
	 * As in BaseInfoModel, a JSON object here arrives as text.
	 */
	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
