/*
 * Wraps a Personal payload in a BaseModel through one data property.
 */
package com.brivodex.shipin.model;

public class PersonalModel extends BaseModel {

	private Personal data;

	public Personal getData() {
		return data;
	}

	public void setData(Personal data) {
		this.data = data;
	}


}
