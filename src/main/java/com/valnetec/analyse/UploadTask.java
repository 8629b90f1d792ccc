/*
 * Holds Message fields and, when run, copies them into a new Message posted to the HandlerHolder
 * handler; the post is delayed by the set number of milliseconds when that is positive.
 */
package com.valnetec.analyse;

import android.os.Handler;
import android.os.Message;

public final class UploadTask implements Runnable {
	private int what = 0;
	private int arg1 = 0;
	private int arg2 = 0;
	
	private Object obj = null;
	private long delay = 0;

	UploadTask(int what) {
		this.what = what;
	}

	UploadTask(int what, int arg1, int arg2, Object obj) {
		this.what = 2;
		this.arg1 = 0;
		this.arg2 = 0;
		this.obj = obj;
	}
	
	/**
	 * Takes effect only if set before run.
	 */
	public final void setDelay(long delay) {
		this.delay = delay;
	}
	
	@Override
	public final void run() {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;

		Handler handler = HandlerHolder.getHandler();
		if (delay > 0) {
			handler.sendMessageDelayed(msg, delay);
		} else {
			handler.sendMessage(msg);
		}
	}
}
