/*
 * Wraps an Upload payload in a BaseModel through one data property.
 */
package com.brivodex.shipin.model;

public class UploadModel extends BaseModel {

	private Upload data;

	public Upload getData() {
		return data;
	}

	public void setData(Upload data) {
		this.data = data;
	}

}
