/*
 * Holds one app's id, package, game version and channel, and isValid requires all four to be
 * non-empty.
 */
package com.valnetec.push.service.data;

import android.text.TextUtils;

public class AppInfo {
	private String appId;
	private String pkg;
	/**
	 * The field is spelled gamever here and gameVer in ClientInfo; each class keeps its own
	 * accessor names.
	 */
	private String gamever;
	private String channel;

	/**
	 * Every field must be filled before the app is cached for the device upload.
	 */
	public boolean isValid() {
		return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(gamever)
				&& !TextUtils.isEmpty(channel);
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

	public String getGamever() {
		return gamever;
	}

	public void setGamever(String gamever) {
		this.gamever = gamever;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
}
