/*
 * Captures an event's arguments and the current account on the caller's thread. When the executor
 * runs the task, it builds an AnalyseEvent and posts it as message 1 to the handler from
 * HandlerHolder, for EventManager to process. The event's timestamp is therefore taken when the
 * task runs, not when the task was created.
 */
package com.valnetec.analyse;

import android.os.Handler;
import android.os.Message;

import com.valnetec.analyse.game.CCAccount;

import java.util.Map;

import org.json.JSONObject;

public final class EventTask implements Runnable{

	private String eventId;
	
	private String label = "";
	
	private Map<String, Object> params = null;
	
	private boolean highLevel = false;
	
	private JSONObject account = null;
	
	public long duration = 0;
	
	public boolean isBegin = false;
	
	public boolean isEnd = false;
	
	// passed as arg1; 0 allows direct upload
	public int uploadMode = 0;
	
	EventTask(String id, boolean highLevel) {
		eventId = id;
		this.highLevel = highLevel;
		// The account is read here, so the event carries the account that was current when
		// tracking was called, even if it changes before the task runs.
		CCAccount account = AnalyseManager.getAccount();
		if (account != null) {
            this.account = account.getAccountInfo();
        }
	}
	
	private EventTask(String id, String label, boolean highLevel) {
		this(id, highLevel);
		this.label = label;
	}
	
	EventTask(String id, String label, Map<String, Object> params, boolean highLevel) {
		this(id, label, highLevel);
		this.params = params;
	}
	
	@Override
	public final void run() {
		AnalyseEvent event = new AnalyseEvent(eventId, label, params, account, highLevel);
		event.duration = duration;
		event.isBegin = isBegin;
		event.isEnd = isEnd;
		
        Handler handler = HandlerHolder.getHandler();
        Message msg = new Message();
        msg.what = 1; 
        msg.obj = event;
        msg.arg1 = uploadMode;
        handler.sendMessage(msg);
	}

}
