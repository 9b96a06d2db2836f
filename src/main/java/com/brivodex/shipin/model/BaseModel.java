package com.brivodex.shipin.model;

/**
 * Fields every server answer carries: result, msg, and code, which is "-1" only on the
 * not-logged-in answer.
 */
public class BaseModel {

	/**
	 * The only code that isNoLogin treats as not logged in.
	 */
	public static final String NO_LOGIN_CODE = "-1";

	private boolean result;
	private String msg;
	private String code;

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isNoLogin() {
		// Constant first, so a missing code gives false instead of throwing.
		return NO_LOGIN_CODE.equals(code);
	}
}
