/*
 * Names an app's push identity by app id, package and alias. PushServiceImpl sets the alias on the
 * request DeviceMessenger builds, and RegisterResult extends this class with a code.
 */
package com.valnetec.push.service.data;

public class PushIdentity {
	private String appId;
	private String pkg;
	private String alias;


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

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
