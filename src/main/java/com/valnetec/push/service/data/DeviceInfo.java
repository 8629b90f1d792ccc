/*
 * Extends DeviceToken, so the token's ckId, dvId and SDK version travel with the device fields
 * declared here. Every field is a string except appList, a list of AppInfo. The setters store
 * values as given, with no checks or defaults, so unset fields stay null.
 */
package com.valnetec.push.service.data;

import java.util.List;

/**
 * The 2002 gather body: the 1001 device token and the device's details.
 */
public class DeviceInfo extends DeviceToken {
	private String osVersion;
	private String osName;
	private String dtn;
	private String sr;
	private String cc;
	private String lang;
	private String mac;
	private String imei;
	private String imsi;
	private String brand;
	private String sim;
	private String net;
	/**
	 * Each entry is one AppInfo, which the caches check with AppInfo.isValid.
	 */
	private List<AppInfo> appList;


	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public String getDtn() {
		return dtn;
	}

	public void setDtn(String dtn) {
		this.dtn = dtn;
	}

	public String getSr() {
		return sr;
	}

	public void setSr(String sr) {
		this.sr = sr;
	}

	public String getCc() {
		return cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getSim() {
		return sim;
	}

	public void setSim(String sim) {
		this.sim = sim;
	}

	public String getNet() {
		return net;
	}

	public void setNet(String net) {
		this.net = net;
	}

	public List<AppInfo> getAppList() {
		return appList;
	}

	/**
	 * Keeps the list passed in rather than a copy, so later changes to that list show here.
	 */
	public void setAppList(List<AppInfo> appList) {
		this.appList = appList;
	}
}
