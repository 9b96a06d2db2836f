package com.brivodex.shipin.model;

/**
 * Holds a UserInfo payload as the data field, alongside whatever BaseModel carries.
 */
public class UserInfoModel extends BaseModel {

	/**
	 * Null when the answer carries no data field.
	 */
	private UserInfo data;

	public UserInfo getData() {
		return data;
	}

	public void setData(UserInfo data) {
		this.data = data;
	}
}
