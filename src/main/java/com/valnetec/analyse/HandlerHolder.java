/*
 * Starts one background HandlerThread when the class loads and lazily creates an EventHandler on
 * its looper; UploadTask posts its messages there.
 */
package com.valnetec.analyse;

import android.os.Handler;
import android.os.HandlerThread;

public final class HandlerHolder {
	
	private static Handler handler;
	
	private static final HandlerThread thread;
	
	static {
		thread = new HandlerThread("ExecuteThread");
		thread.start();
	}
	
	public static Handler getHandler() {
		if (handler == null) {
			handler = new EventHandler(thread.getLooper());
		}
		return handler;
	}
 
}
