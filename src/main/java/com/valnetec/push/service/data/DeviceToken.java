/*
 * A base holder of the ckId, dvId and SDK version strings, extended by DeviceInfo, which adds the
 * device details.
 */
package com.valnetec.push.service.data;

public class DeviceToken {
	private String ckId;
	private String dvId;
	private String sdkVersion;


	public String getCkId() {
		return ckId;
	}

	public void setCkId(String ckId) {
		this.ckId = ckId;
	}

	public String getDvId() {
		return dvId;
	}

	public void setDvId(String dvId) {
		this.dvId = dvId;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}
}
