/*
 * Holds the SDK's static state: whether init has run, the current account, and two trackers built
 * on first use. Init reads or takes the app and channel ids and sets up AppContext once. The
 * Activity-based init then at once starts the active-time event through the active tracker.
 * onActivityResume and onActivityPause then begin and flush that event, and do nothing before init
 * has run.
 */
package com.valnetec.analyse;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.valnetec.analyse.api.EventTracker;
import com.valnetec.analyse.game.CCAccount;

public final class AnalyseManager {

	private static EventTracker defaultAnalyse = null;
	private static EventTracker activeAnalyse = null;

	private static boolean initialized = false;
	private static CCAccount account = null;

	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * 从 AndroidManifest.xml 读取 coco_aid 和 coco_cid 并初始化。<br>
	 * 调用前需要先在配置文件中设置 coco_aid coco_cid
	 */
	public static void initFromManifest(Activity ctx) {
		String appid = readMetaData(ctx, "coco_aid");
		String channelid = readMetaData(ctx, "coco_cid");

		// Only the app id is required, and an empty channel id is still passed on. readMetaData
		// returns "" for an absent key, so a missing coco_aid stops here.
		if (appid.length() == 0) {
			Logger.error("init CCAnalyse failed, coco_id must be defined in AndroidManifest.xml");
			return;
		}
		initWithIds(ctx, appid, channelid);
	}

	/**
	 * 直接传入 appid 和 channelid 初始化，初始化后调用一次 onActivityResume。<br>
	 * 具体注释见initFromManifest
	 */
	public static void initWithIds(Activity ctx, String appid, String channelid) {
		// A second init by either method is refused and logged, so AppContext keeps the ids from
		// the first call.
		if (initialized) {
			Logger.error("Coco Analyse alread init");
			return;
		}
		AppContext.initWithActivity(ctx, appid, channelid);
		initialized = true;
		onActivityResume(ctx);
	}

	public static void initWithContext(Context ctx, String appid, String channelid) {
		if (initialized) {
			Logger.error("Coco Analyse alread init");
			return;
		}
		// Unlike initWithIds, this begins no active-time event; it starts only once
		// onActivityResume is called.
		AppContext.init(ctx, appid, channelid);
		initialized = true;
	}

	public static void onActivityResume(Activity ctx) {
		if (initialized) {
			AnalyseManager.getActiveAnalyse().init();
		}

	}

	public static void onActivityPause(Activity ctx) {
		if (initialized) {
			AnalyseManager.getActiveAnalyse().flush();
		}
	}

	/**
	 * Built on first use and reused afterwards; resume and pause both go through this tracker.
	 */
	public static EventTracker getActiveAnalyse() {
		if (activeAnalyse == null) {
			activeAnalyse = new AnalyseTracker();
		}
		return activeAnalyse;
	}

	public static EventTracker getDefaultAnalyse() {
		if (defaultAnalyse == null) {
			defaultAnalyse = new AnalyseAgent();
		}
		return defaultAnalyse;
	}

	public static String readMetaData(Context ctx, String key) {
		String value = "";

		PackageManager pm = ctx.getPackageManager();
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo != null && appInfo.metaData != null) {
				Object oValue = appInfo.metaData.get(key);
				if (oValue != null) {
					// A meta-data value may come back as a number rather than text, so toString
					// turns it into a string; a missing key or package leaves "".
					value = oValue.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
		return value;
	}

	// Get/Set account
	public static void setAccount(CCAccount acct) {
		// Stored as given, and null clears it; in this class only getAccount reads it back.
		account = acct;
	}

	/**
	 * @return coco内的帐号
	 * @see #setAccount(CCAccount)
	 */
	public static CCAccount getAccount() {
		return account;
	}
}
