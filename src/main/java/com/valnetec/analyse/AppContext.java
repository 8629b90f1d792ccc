/*
 * Keeps process-wide application state (context, optional activity, app id, channel, version and
 * name) in a lazily created singleton. init fills it, then initializes AnalyseConfig, collects
 * device info, queues an UploadTask with 0 and tracks a high-priority "init" event. The plain
 * getters return null until init has run. getBaseInfo builds the app descriptor JSON once from
 * these fields and caches it.
 */
package com.valnetec.analyse;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppContext {
	
	private String appId;

	private String channel;
	
	private String appVersion;
	
	private String appName;
	
	private Context context;
	
	private JSONObject baseInfo = null;
	
	private Activity activity = null;
	
	private static AppContext instance = null;
	
	private static AppContext getInstance() {
		if (instance == null) {
			instance = new AppContext();
		}
		return instance;
	}
	
	/**
	 * Checks the permission for the pid and uid that Binder reports for the calling process; with
	 * no stored context it returns false.
	 */
	public static boolean hasPermission(String perm) {
		Context context = getInstance().context;
		if (context != null) {
			if (context.getApplicationContext().checkPermission(
					perm, Binder.getCallingPid(),
					Binder.getCallingUid()) == PackageManager.PERMISSION_GRANTED) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public static Context getContext() {
		
		return getInstance().context;
	}
	
	public static Activity getActivity() {
		
		return getInstance().activity;
	}
	
	public static String getAppId() {
		
		return getInstance().appId;
	}
	
	public static String getChannel() {
		
		return getInstance().channel;
	}
	
	public static String getAppVersion() {
		
		return getInstance().appVersion;
	}
	
	public static JSONObject getBaseInfo() throws JSONException {
		AppContext instance = getInstance();
		// The object is built on the first call and then cached, so later changes to the fields,
		// such as a second init, are not reflected in it.
		if (instance.baseInfo == null) {
			instance.baseInfo = new JSONObject();
			instance.baseInfo.put("7", instance.appId);
			instance.baseInfo.put("9", instance.channel);
			instance.baseInfo.put("5", "0.1.6");
			instance.baseInfo.put("48", instance.context.getPackageName());
			instance.baseInfo.put("8", instance.appVersion);
			// Only the app name is URL-encoded; if encoding fails, the exception is printed and
			// the key is left out.
			try {
				instance.baseInfo.put("55", URLEncoder.encode(instance.appName, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return instance.baseInfo;
	}
	
	public static void init(Context context, String appId, String channel) {
		AppContext instance = getInstance();
		instance.context = context;
		instance.appId = appId;
		instance.channel = channel;
		// A failed package lookup leaves the version and name unset, but init carries on.
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			instance.appVersion = pinfo.versionName;
			instance.appName = pinfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Config must be ready before the tracking call below, because the agent reads the disable
		// flag from it.
		AnalyseConfig.init(getInstance().appId);
		
		Logger.info("init CCAnalyse success, version: 0.1.6, appId:" + instance.appId + ", channel: " + instance.channel);
		
		// packup ckid and deviceinfo
		DeviceInfo.getCkid();
		
		// upload init
		AnalyseExecutor.execute(new UploadTask(0));
		
		AnalyseManager.getActiveAnalyse().trackEvent("init", true);
	}
	
	public static void initWithActivity(Activity activity, String appId, String channel) {
		AppContext instance = getInstance();
		instance.activity = activity;
		// The activity is stored first so that device info collected during init can read screen
		// metrics from it.
		init(activity, appId, channel);
	}

}
