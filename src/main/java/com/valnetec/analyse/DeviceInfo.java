/*
 * Gathers device attributes once into a cached JSON object keyed by numeric strings, then hands
 * out either the whole object or single fields from it. Each public getter is synchronized and
 * collects on first use through AppContext's context, so AppContext.init must have run first.
 * Collection reads build properties, telephony identifiers, the Wi-Fi MAC, the locale, one id from
 * generateCkid and one from DeviceIdentifier, and the SIM operator, phone type and default user
 * agent. It adds screen metrics when an activity is stored, and the serving cell when both
 * location permissions are granted.
 */
package com.valnetec.analyse;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo {
	
	/**
	 * Stays null until the first collection. It is assigned before any field is put, so a
	 * collection that throws partway leaves a partly filled object that the getters never rebuild.
	 */
	private static JSONObject deviceInfo = null;
	
	public static synchronized JSONObject getDeviceInfo() throws JSONException {
		if (deviceInfo == null) {
			collectDeviceInfo(AppContext.getContext());
		}
		return deviceInfo;
	}
	
	/**
	 * A JSONException, such as a missing key, is logged and yields an empty string instead of
	 * propagating.
	 */
	public static synchronized String getCkid() {
		try { 
			if (deviceInfo == null) {
				collectDeviceInfo(AppContext.getContext());
			}
			return deviceInfo.getString("4");
		} catch (JSONException e) {
			Logger.debug("get ckid error " + e.getMessage());
			return "";
		}
	}
	
	public static synchronized String getDeviceId() {
		try { 
			if (deviceInfo == null) {
				collectDeviceInfo(AppContext.getContext());
			}
			return deviceInfo.getString("47");
		} catch (JSONException e) {
			Logger.debug("get deviceId error " + e.getMessage());
			return "";
		}
	}
	
	/**
	 * Most values pass through emptyIfNull, so absent identifiers are stored as empty strings
	 * rather than left out. The screen, cell and country-code keys are written only when their
	 * data is available.
	 */
	private static void collectDeviceInfo(Context context) throws JSONException {
		deviceInfo = new JSONObject();
		String productname = android.os.Build.MODEL;
		deviceInfo.put("12", emptyIfNull(productname));
		String manu = android.os.Build.MANUFACTURER;
		deviceInfo.put("50", emptyIfNull(manu));
		TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tManager.getDeviceId();
		deviceInfo.put("21", emptyIfNull(imei));
		String imsi = tManager.getSubscriberId();
		deviceInfo.put("26", emptyIfNull(imsi));
		deviceInfo.put("11", "Android");
		String osversion = Build.VERSION.RELEASE;
		deviceInfo.put("10", emptyIfNull(osversion));
		String uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		deviceInfo.put("54", emptyIfNull(uuid));
		deviceInfo.put("51", isRooted() ? "true" : "false");
		
		String mac = null;
		if (context == null) {
			mac = null;
		} else {
			WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
			mac = mWifiInfo.getMacAddress();
			if ("".equals(mac) || mac == null) {
				mac = "";
			} else {
				// Colons are stripped, so "aa:bb:cc:dd:ee:ff" is stored as "aabbccddeeff".
				mac=mac.replace(":", "");
			}
		}
		deviceInfo.put("19", emptyIfNull(mac));
		String lang = Locale.getDefault().getLanguage();
		deviceInfo.put("15", emptyIfNull(lang));
		String country = Locale.getDefault().getCountry();
		deviceInfo.put("14", emptyIfNull(country));
		
		String ckid = generateCkid(context);
		deviceInfo.put("4", emptyIfNull(ckid));
		DeviceIdentifier di = new DeviceIdentifier();
		String dvid = di.getUniqueId(context);
		deviceInfo.put("47", emptyIfNull(dvid));
		
		// packup screen size
		Activity activity = AppContext.getActivity();
		// Screen size is stored as "width,height", for example "1080,1920", followed by the
		// density in dpi and the scale factor.
		if (activity != null) {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			deviceInfo.put("13", String.valueOf(width) + "," + String.valueOf(height));
			deviceInfo.put("58", String.valueOf(dm.densityDpi));
			deviceInfo.put("59", String.valueOf(dm.density));
		}
		
		// The operator stays 0 unless the SIM is ready and the IMSI starts with one of the listed
		// prefixes, which map to 1, 2 or 3.
		int operator = 0;
		if (tManager != null) {
			if (tManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
				if (imsi != null) {
					if (imsi.startsWith("46002") 
							|| imsi.startsWith("46000")
							|| imsi.startsWith("46007")) { 
						operator = 1; //chinamobile
					} else if (imsi.startsWith("46001")) {
						operator = 2; //chinaunicom
					} else if (imsi.startsWith("46003")) {	
						operator = 3; //chinatelecom
					}
				}
			}
		}
		deviceInfo.put("16", String.valueOf(operator));
		
		String cellmedia = null;
		TelephonyManager telephonyMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int phoneType = telephonyMan.getPhoneType();
		switch (phoneType) {
		case TelephonyManager.PHONE_TYPE_GSM:  cellmedia = "GSM"; break;
		case TelephonyManager.PHONE_TYPE_CDMA:  cellmedia = "CDMA"; break;
		// Phone types other than GSM and CDMA are stored as their numeric constant, for example
		// "0" for PHONE_TYPE_NONE.
		default: cellmedia = String.valueOf(phoneType);
		}
		deviceInfo.put("53", cellmedia);
		
		// the default user agent needs no WebView, which only the main thread may create
		deviceInfo.put("63", WebSettings.getDefaultUserAgent(context));
		
		// check the permission
		if (AppContext.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION) 
				&& AppContext.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
			// The cast follows the phone type found above. Any exception here, whether a failed
			// cast or a refused lookup, is swallowed and the cell keys are left out.
			try {
				if (cellmedia == "GSM") {
					GsmCellLocation location = (GsmCellLocation) tManager.getCellLocation();
					if (location != null) {
						deviceInfo.put("60" , String.valueOf(location.getCid()));
						deviceInfo.put("61", String.valueOf(location.getLac()));
					}
				} else if (cellmedia == "CDMA") {
					CdmaCellLocation location = (CdmaCellLocation) tManager.getCellLocation();
					if (location != null) {
						deviceInfo.put("60", String.valueOf(location.getBaseStationId()));
						deviceInfo.put("61", String.valueOf(location.getNetworkId()));
					}
				}
			} catch (Exception e) {
				
			}
		}
		
		// Stores the first three IMSI digits, so an IMSI beginning "12345" stores "123".
		if (imsi != null && imsi.length() != 0) {
			String mcc = imsi.substring(0, 3);
			deviceInfo.put("62", mcc);
		}
		
		Logger.debug("device info is " + deviceInfo.toString());
	}
	
	private static String emptyIfNull(String str) {
		return str == null ? "" : str;
	}
	
	/**
	 * Reports rooted when an su binary exists at either path; an exception from the file check is
	 * logged and leaves the result false.
	 */
	private static boolean isRooted() {
		boolean isRoot = false;
		try {
			if ((!new File("/system/bin/su").exists())
					&& (!new File("/system/xbin/su").exists())) { 
				isRoot = false;
			} else {
				isRoot = true;
			}
		} catch (Exception e) {
			Logger.debug("Get root status error:" + e.getMessage());
		}
		return isRoot;
	}
	
	@SuppressLint("NewApi")
	private static String generateCkid(Context context) {
		String ckid = null;
		ckid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (ckid == null || "".equals(ckid)) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			ckid = tm.getDeviceId();
		}
		if (ckid == null || "".equals(ckid)) {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo winfo = wifi.getConnectionInfo();
			ckid = winfo.getMacAddress();
		}
		if (ckid == null || "".equals(ckid)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				ckid = Build.SERIAL;
			} else {
				StringBuffer ckidbuffer = new StringBuffer();
				ckidbuffer.append("EMULATOR");
				SharedPreferences prefs = context.getSharedPreferences("Joy", Context.MODE_PRIVATE);  
				ckid = prefs.getString("ckid", null);  
				if (ckid == null || ckid.equals("")) {
					String sChars = "1234567890abcdefghijklmnopqrstuvw";
					//生成32位随机码
					for (int i = 0; i < 32; i++) {
						// The index is (int)(100 * random) % 30, so only the first 30 characters
						// of sChars can appear. The stored value is "EMULATOR" followed by 32 of
						// them, 40 characters in all.
						int random = (int) (100 * Math.random()) % 30;
						ckidbuffer.append(sChars.charAt(random));
					}
					ckid = ckidbuffer.toString();
					SharedPreferences.Editor localEditor = prefs.edit();
					localEditor.putString("ckid", ckid);
					localEditor.commit();
				}
			}
		}
		return ckid;
	}
}
