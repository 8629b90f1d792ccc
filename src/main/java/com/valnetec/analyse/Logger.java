/*
 * Wraps Android Log with two static switches: enabled gates all three levels, while debug output
 * also needs debugEnabled, which starts false.
 */
package com.valnetec.analyse;

import android.util.Log;

public final class Logger {

	public static void setDebug(boolean state) {
		Logger.debugEnabled = state;
	}
	
	public static void disableLogging(boolean state) {
		Logger.enabled = false;
	}
	
	private static boolean debugEnabled = false;
	private static boolean enabled = true;

	public static void info(final String msg) {
		if (enabled) {
			Log.i("CocoAnalyse", msg);
		}
	}

	public static void debug(final String msg) {
		if (debugEnabled && enabled) {
			Log.d("CocoAnalyseDebug", msg);
		}
	}

	public static void error(final String msg) {
		if (enabled) {
			Log.e("CocoAnalyseError", msg);
		}
	}
}
