/*
 * Holds the answer to a tag request: its code, the app and package, the command it answers, and
 * the tags that succeeded and failed.
 */
package com.valnetec.push.service.data;

import java.util.List;

public class TagResult {
	private int retCode;
	private String appId;
	private String pkg;
	private String cmd;
	/**
	 * successTags and failTags are kept as the lists passed in, and each stays null until set.
	 */
	private List<String> successTags;
	private List<String> failTags;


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

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public List<String> getSuccessTags() {
		return successTags;
	}

	public void setSuccessTags(List<String> successTags) {
		this.successTags = successTags;
	}

	public List<String> getFailTags() {
		return failTags;
	}

	public void setFailTags(List<String> failTags) {
		this.failTags = failTags;
	}
}
