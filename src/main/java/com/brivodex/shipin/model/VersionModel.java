package com.brivodex.shipin.model;

/**
 * Holds a Version payload as the data field, alongside whatever BaseModel carries.
 */
public class VersionModel extends BaseModel {

	/**
	 * Null when the answer carries no data field.
	 */
	private Version data;

	public Version getData() {
		return data;
	}

	public void setData(Version data) {
		this.data = data;
	}
}
