/*
 * Gathers device, app and install facts for the push service as static lookups, and also serves as
 * a scheduled task whose execute restarts the service. Most lookups wrap their platform calls in a
 * try block and fall back to an empty string on failure, though a few can return null as noted on
 * them. getDeviceId walks a chain of identifiers until one is non-empty. getAppId and getChannel
 * read manifest meta-data first and then the preferences from ServerListFetcher. On the task side,
 * the single mutable field period is advanced by getNextDelay through a fixed backoff ladder on
 * each call.
 */
package com.valnetec.push.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.valnetec.push.service.protocol.ServerListFetcher;
import com.valnetec.push.service.util.DeviceIdentity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfo implements ServiceTask {

	/**
	 * Current delay in seconds; also the state that getNextDelay reads to choose the next rung.
	 */
	private int period = 0;

	/**
	 * Seeds period with startDelay, so the first getNextDelay call picks its rung from it: 0 gives
	 * a random start, 5 jumps to 60, and 60 jumps to 180.
	 */
	public DeviceInfo(PackageHandler packageHandler, Context context, int startDelay) {
		period = startDelay;
	}

	@Override
	public final int getType() {
		return 4;
	}

	@Override
	public final int getPeriod() {
		return period;
	}

	@Override
	public final long getNextDelay() {
		// Ladder trace: 0 becomes 3 plus nextInt(10), so 3..12 s; any value in 3..13 becomes 60;
		// 60 becomes 180; 180 becomes 300; every other value, 300 included, becomes 600, which
		// then repeats.
		if (period == 0) {
			// first time
			period = 3 + new Random().nextInt(10);
		} else if (period >= 3 && period <= 13 ) {
			period = 60;
		} else if (period == 60) {
			period = 3 * 60;	
		} else if (period == 180) {
			period = 5 * 60;
		} else {
			period = 10*60;
		}
		// Converts the seconds to milliseconds, e.g. 180 returns 180000.
		return period * 1000;
	}

	@Override
	public final boolean execute() {
		// Restarts the service each time the task fires and reports false to the caller.
		ServiceController.restartService();
		return false;
	}

	/**
	 * Leaves period at 0, so the first delay is the random 3..12 second start.
	 */
	public DeviceInfo() {
	}

	@SuppressLint("NewApi")
	public static String getDeviceId(Context context) {
		// Tries sources in order until one is non-empty: ANDROID_ID, the telephony device id, the
		// Wi-Fi MAC, then Build.SERIAL or a stored generated id.
		String deviceId = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (deviceId == null || "".equals(deviceId)) {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null)
				deviceId = telephonyManager.getDeviceId();
			if (deviceId == null || "".equals(deviceId)) {
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				// Either system service or the connection info may be null here, and each null
				// falls through to the next source.
				WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
				deviceId = wifiInfo == null ? null : wifiInfo.getMacAddress();
				if (deviceId == null || "".equals(deviceId)) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
						deviceId = android.os.Build.SERIAL;
					} else {
						// This branch runs only below API level 9; the prefix stays in the saved
						// value, so a reused id already carries it.
						StringBuffer sb = new StringBuffer();
						sb.append("EMULATOR");
						SharedPreferences settings = context.getSharedPreferences("Joy", Context.MODE_PRIVATE);
						String cookieid = settings.getString("ckid", null);
						deviceId = cookieid;
						if (cookieid == null || cookieid.equals("")) {
							// Math.random()*100 gives 0..99 and % 30 narrows it to index 0..29, so
							// 32 picks plus the 8-character prefix make a 40-character id.
							String chars = "1234567890abcdefghijklmnopqrstuvw";
							for (int i = 0; i < 32; i++) {
								int id = (int) (Math.random() * 100) % 30;
								sb.append(chars.charAt(id));
							}
							deviceId = sb.toString();
							// Persists the generated id under "ckid" so later calls on this
							// install return the same value.
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("ckid", deviceId);
							editor.commit();
						}
					}
				}
			}
		}

		return deviceId;
	}
	
	/**
	 * 获取唯一标识符
	 */
	public static String getUniqueId(Context context) {
		// Delegates to the DeviceIdentity singleton, which owns the id logic.
		return DeviceIdentity.getInstance().getUniqueId(context);
	}
	
	/**
	 * 获取应用ID
	 * @return String appid
	 */
	public static String getAppId(Context context) {
		String appid = "";
		try {
			appid = getMetaAppId(context);
			if (TextUtils.isEmpty(appid)) {
				// The preference default is null, so when neither the meta-data nor the preference
				// is set, the result is null rather than empty.
				appid = ServerListFetcher.getPreferences(context).getString("appId", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			appid = "";
		}
		return appid;
	}
	
	/**
	 * 获取渠道ID
	 * @return String channel
	 */
	public static String getChannel(Context context) {
		String channel = "";
		try {
			channel = getMetaChannel(context);
			if (TextUtils.isEmpty(channel)) {
				// The same fallback as getAppId: the result is null if the "channel" preference is
				// also missing.
				channel = ServerListFetcher.getPreferences(context).getString("channel", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			channel = "";
		}
		return channel;
	}

	/**
	 * get package name
	 */
	public static String getPackageName(Context context) {
		String packagename = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			packagename = info.packageName;
		} catch (Exception e) {
			e.printStackTrace();
			packagename = "";
		}
		return packagename;

	}

	/**
	 * get version name
	 */
	public static String getVersionName(Context context) {
		String version = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			// versionName comes from the manifest and may be null if the manifest declares none.
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			version = "";
		}
		return version;

	}

	/**
	 * get os version
	 */
	public static String getOsVersion() {
		String osversion = "";
		try {
			osversion = android.os.Build.VERSION.RELEASE;
		} catch (Exception e) {
			osversion = "";
			e.printStackTrace();
		}
		return osversion;
	}

	/**
	 * get os name
	 */
	public static String getOsName() {
		return "Android";
	}

	/**
	 * get model
	 */
	public static String getModel() {
		String model = "";
		try {
			model = android.os.Build.MODEL; // 手机型号
		} catch (Exception e) {
			model = "";
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * get screen resolution
	 */
	public static String getScreenResolution(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		// getMetrics fills dm first; the reflective getRealMetrics call then overwrites it with
		// the full display size, including system bars, where the method exists.
		d.getMetrics(dm);
		String getresolutionstr = "";
		try {
			Class<?> c = Class.forName("android.view.Display");
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(d, dm);
			// Height comes first, e.g. a 1080x1920 portrait screen gives "1920,1080"; if the
			// reflection throws, the result stays empty even though dm was filled.
			getresolutionstr = dm.heightPixels + "," + dm.widthPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getresolutionstr;
	}

	/**
	 * get country code
	 */
	public static String getCountryCode(Context context) {
		String result = "";
		try {
			result = context.getResources().getConfiguration().locale.getCountry();
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * get language code
	 */
	public static String getLanguageCode(Context context) {
		String language = "";
		try {
			language = context.getResources().getConfiguration().locale.getLanguage();
		} catch (Exception e) {
			e.printStackTrace();
			language = "";
		}
		return language;
	}

	/**
	 * get mac address
	 */
	public static String getMacAddress(Context context) {
		String result = "";
		try {
			// 判断权限
			if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
				WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				if (info != null) {
					result = info.getMacAddress();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (result == null)
			return "";
		// Strips separators, e.g. "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff"; a null MAC becomes
		// the empty string.
		return result.replaceAll(":", "");
	}

	/**
	 * get imei
	 */
	public static String getImei(Context context) {
		// Starts as null, so the result is null when there is no telephony manager or no device
		// id, and empty only after an exception.
		String result = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null)
				result = telephonyManager.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * get subscriber id
	 */
	public static String getSubscriberId(Context context) {
		String result = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null)
				result = telephonyManager.getSubscriberId();
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * get manufacturer
	 */
	public static String getManufacturer() {
		String manufacturer = "";
		try {
			manufacturer = android.os.Build.MANUFACTURER;
		} catch (Exception e) {
			e.printStackTrace();
			manufacturer = "";
		}
		return manufacturer;
	}

	/***
	 * get operator type
	 */
	public static String getOperatorType(Context context) {
		String operatortype = "";
		try {
			TelephonyManager phoneManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Maps the subscriber id prefix to "1", "2" or "3"; an unknown prefix or a null id
			// returns the empty string.
			String subscriberId = (phoneManager != null) ? phoneManager.getSubscriberId() : null;
			if (subscriberId != null) {
				if (subscriberId.startsWith("46002") || subscriberId.startsWith("46000") || subscriberId.startsWith("46007")) {
					operatortype = "1"; // 中国移动
				} else if (subscriberId.startsWith("46001")) {
					operatortype = "2"; // '中国联通'
				} else if (subscriberId.startsWith("46003")) {
					operatortype = "3"; // '中国电信'
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			operatortype = "";
		}
		return operatortype;
	}

	// get coco_aid

	public static String getMetaAppId(Context context) {
		String meta = "";
		ApplicationInfo appInfo = null;
		Object get_meta = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// metaData is null when the manifest has no meta-data, and the resulting
			// NullPointerException is caught and gives the empty string; String.valueOf turns a
			// numeric value such as 1001 into "1001".
			if ((get_meta = appInfo.metaData.get("coco_aid")) != null) {
				meta = String.valueOf(get_meta);
			}

		} catch (Exception e) {
			meta = "";
			e.printStackTrace();
		}
		return meta;
	}

	// get coco_cid
	public static String getMetaChannel(Context context) {
		String meta = "";
		ApplicationInfo appInfo = null;
		Object get_meta = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Same lookup as getMetaAppId, but for the "coco_cid" key.
			if ((get_meta = appInfo.metaData.get("coco_cid")) != null) {
				meta = String.valueOf(get_meta);
			}
		} catch (Exception e) {
			meta = "";
			e.printStackTrace();
		}
		return meta;
	}

	/**
	 * check package is install or not
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		boolean installed = false;
		if (!TextUtils.isEmpty(packageName)) {
			try {
				// A missing package throws NameNotFoundException rather than returning null; it is
				// caught below as not installed.
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
				if (packageInfo != null) {
					installed = true;
				}
			} catch (PackageManager.NameNotFoundException e) {
				// not installed
				installed = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return installed;
	}

	/**
	 * check the app is on top or not
	 */
	public static boolean isAppOnTop(Context context, String packageName) {
		boolean isontop = false;
		if (!TextUtils.isEmpty(packageName)) {
			try {
				ActivityManager activityManager = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
				// Asks for one task only, the one in front; an empty list throws on get(0), and
				// the catch turns that into false.
				List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
				ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
				String topactivity_pakagename = runningTaskInfo.topActivity.getPackageName();
				if (packageName.equals(topactivity_pakagename)) {
					isontop = true;
				}
			} catch (Exception e) {
				isontop = false;
				e.printStackTrace();
			}
		}
		return isontop;
	}

	/**
	 * get app label
	 */
	public static String getAppLabel(Context context, String packageName) {
		String label = "";
		if (!TextUtils.isEmpty(packageName)) {
			try {
				PackageManager pm = context.getApplicationContext().getPackageManager();
				ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
				// Uses the application context's package manager; any lookup failure yields the
				// empty label.
				label = pm.getApplicationLabel(ai).toString();
			} catch (Exception e) {
				e.printStackTrace();
				label = "";
			}
		}
		return label;
	}

	/**
	 * get app icon
	 */
	public static Bitmap getAppIcon(Context context, String packageName) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(packageName)) {
			try {
				PackageManager pm = context.getApplicationContext().getPackageManager();
				Drawable drawable = pm.getApplicationIcon(packageName);
				bitmap = drawableToBitmap(drawable);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Renders a drawable into a new bitmap at its intrinsic size; returns null when there is no
	 * usable size or drawing fails.
	 */
	private static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		try {
			int w = drawable.getIntrinsicWidth();
			int h = drawable.getIntrinsicHeight();

			// Drawables without an intrinsic size report -1, which cannot size a bitmap.
			if (w <= 0 || h <= 0) {
				return null;
			}
			// Non-opaque drawables need the alpha channel of ARGB_8888, while opaque ones fit in
			// the smaller RGB_565.
			Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
					: Config.RGB_565;
			bitmap = Bitmap.createBitmap(w, h, config);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawable.draw(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * get application launcher activity
	 */
	public static String getLauncherActivity(Context context, String packageName) {
		try {
			final PackageManager pm = context.getPackageManager();
			final PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setPackage(pi.packageName);
			// Resolves MAIN/LAUNCHER activities restricted to that package.
			final List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
			// next() on an empty list throws NoSuchElementException, which the catch turns into
			// the empty string; otherwise the first match's class name is returned.
			ResolveInfo app = apps.iterator().next();
			if (app == null) {
				return "";
			}
			return app.activityInfo.name;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * is valid
	 */
	public static boolean isValidName(String param) {
		boolean isValid = false;
		if (!TextUtils.isEmpty(param)) {
			int len = 0;
			try {
				// Measures UTF-8 bytes, not characters: a CJK character takes 3 bytes, so 13 of
				// them (39 bytes) pass the 40 limit and 14 (42 bytes) fail.
				len = param.getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// length limit
			if (len <= 40) {
				// string limit
				String check_format = "^[a-zA-Z_0-9\\u4E00-\\u9FA5\\uF900-\\uFA2D]+$";
				// Accepts only ASCII letters, digits, underscore and the two CJK ideograph ranges,
				// with at least one character.
				Pattern p = Pattern.compile(check_format);
				Matcher m = p.matcher(param);
				isValid = m.matches();
			}
		}
		return isValid;

	}
}
