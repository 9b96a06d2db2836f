/*
 * Wraps a ShareInfo payload in a BaseModel through one data property.
 */
package com.brivodex.shipin.model;

public class ShareInfoModel extends BaseModel {

	private ShareInfo data;

	public ShareInfo getData() {
		return data;
	}

	public void setData(ShareInfo data) {
		this.data = data;
	}

}
