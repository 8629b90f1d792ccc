/*
 * Carries an app's state request: the same four app fields as AppInfo plus an action. isValid is
 * true only when all five are non-empty, and PushServiceImpl checks it before sending a 1003
 * request.
 */
package com.valnetec.push.service.data;

import android.text.TextUtils;

public class ClientInfo {
	private String appId;
	private String pkg;
	private String gameVer;
	private String channel;
	/**
	 * PushServiceImpl sets this to login or logout.
	 */
	private String action;

	/**
	 * Every field must be filled before the registration is cached.
	 */
	public boolean isValid() {
		return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(gameVer)
				&& !TextUtils.isEmpty(channel) && !TextUtils.isEmpty(action);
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

	public String getGameVer() {
		return gameVer;
	}

	public void setGameVer(String gameVer) {
		this.gameVer = gameVer;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
