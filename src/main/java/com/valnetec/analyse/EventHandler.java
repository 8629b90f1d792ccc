/*
 * Forwards each message delivered on its looper to the EventManager singleton, so all message
 * processing runs on that looper's thread.
 */
package com.valnetec.analyse;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class EventHandler extends Handler {

	EventHandler(Looper looper) {
		super(looper);
	}
	
	public final void handleMessage(Message msg) {
		EventManager.getInstance().processMessage(msg);
	}

}
