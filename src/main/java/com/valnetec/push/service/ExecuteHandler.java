/*
 * Handler bound to a given Looper that passes every message to PushMessageHandler.handle on that
 * Looper's thread.
 */
package com.valnetec.push.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class ExecuteHandler extends Handler{
	ExecuteHandler(Looper looper) {
		super(looper);
	}
	
	public final void handleMessage(Message msg) {
		PushMessageHandler.handle(msg);
	}
}
