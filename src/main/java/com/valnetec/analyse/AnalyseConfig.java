/*
 * Serves the analytics settings from the "analyse" section of a shared ConfigReader, and each
 * getter supplies a default when its key is absent. init must run before any getter, since the
 * reader stays null until then.
 */
package com.valnetec.analyse;

import com.valnetec.analyse.api.ConfigReader;

public final class AnalyseConfig {
	private static ConfigReader reader = null;
	
	public static void init(String appId){
		SettingsManager.init(appId);
		reader = SettingsManager.getInstance();
	}
	
	public static int getSizeLimit() {
		return reader.getInt("analyse", "size", 10240);
	}
	
	public static String getUploadUrl() {
		return reader.getString("analyse", "url", "https://collector.analytics.example/as");
	}
	
	public static int getDiscardAge() {
		// The default of 604800 seconds is seven days; EventManager compares it with the age in
		// seconds of stored low-priority files.
		return reader.getInt("analyse", "discard", 604800);
	}
	
	public static int getInterval() {
		return reader.getInt("analyse", "interval", 300);
	}
	
	public static int getRetryInterval() {
		return reader.getInt("analyse", "retry", 300);
	}
	
	public static boolean isDisabled() {
		return reader.getBoolean("analyse", "disable", false);
	}
	
	public static boolean isWifiOnly() {
		return reader.getBoolean("analyse", "wifi", false);
	}
	
	public static boolean isAppDisabled() {
		return reader.getBoolean("analyse", "disableapp", false);
	}
	
	public static void refresh() {
		reader.reload();
	}
}
