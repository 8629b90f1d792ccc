/*
 * Logging helpers for the HTTP code: debug messages are discarded, and errors go to Android's
 * error log under a fixed tag.
 */
package com.network.http.request;

import android.util.Log;

/**
 * 类说明：日志
 */
public final class HttpLog {
    private static boolean debug = false;

    // 调试日志不输出
    public static void logDebug(String logStr) {
    }

    public static void logError(String logStr) {
        Log.e("CocoHttpError", logStr);
    }

}
