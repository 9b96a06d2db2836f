package com.brivodex.shipin.model;

/**
 * A published app version: where to get it, what changed, and force 1 when the update is
 * required.
 */
public class Version {

	private String updateUrl;
	private String remark;
	/**
	 * Primitive, so a missing force reads 0 and the update stays optional.
	 */
	private int force;

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getForce() {
		return force;
	}

	public void setForce(int force) {
		this.force = force;
	}
}
