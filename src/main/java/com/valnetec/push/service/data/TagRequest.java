/*
 * Carries a tag command for one app. PushServiceImpl sets cmd to set or del, and sets tags to only
 * the names that passed DeviceInfo.isValidName.
 */
package com.valnetec.push.service.data;

import java.util.List;

public class TagRequest {
	private String appId;
	private String pkg;
	private String cmd;
	/**
	 * Holds the caller's list itself, not a copy.
	 */
	private List<String> tags;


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

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}
}
