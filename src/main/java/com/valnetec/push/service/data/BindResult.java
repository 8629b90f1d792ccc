/*
 * A plain holder of a bind reply: a return code plus the app id, package and action it answers,
 * set and read without checks.
 */
package com.valnetec.push.service.data;

public class BindResult {
	/**
	 * Stays 0 until set.
	 */
	private int retCode;
	private String appId;
	private String pkg;
	private String action;


	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getPkg() {
		return pkg;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
