/*
 * Static logging helpers that write to the Android log under one fixed tag; debug output appears
 * only after the shared static flag has been switched on.
 */
package com.valnetec.push.service.util;

public final class CocoLog {

	private static boolean debugEnabled = false;

	public static boolean isDebugEnabled() {
		return debugEnabled;
	}

	public static void setDebugEnabled(boolean enabled) {
		debugEnabled = enabled;
	}

	public static void info(String msg) {
		android.util.Log.i("CocoPush", msg);
	}

	public static void debug(String msg) {
		if (debugEnabled) {
			android.util.Log.d("CocoPush", msg);
		}

	}

	public static void error(String msg) {
		android.util.Log.e("CocoPush", msg);
	}

}
