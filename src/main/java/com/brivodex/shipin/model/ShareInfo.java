package com.brivodex.shipin.model;

/**
 * Share data: poster image and invite text, or a link card (title, desc, url, logo); result "1"
 * allows sharing, otherwise msg says why not.
 */
public class ShareInfo {

	private String img;
	private String txt;
	private String title;
	private String desc;
	private String url;
	private String logo;
	/**
	 * Text, unlike BaseModel's boolean: only "1" allows sharing, so a missing value means refused.
	 */
	private String result;
	private String msg;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
