/*
 * Turns each tracking call into an EventTask and hands it to AnalyseExecutor, so callers return
 * without waiting for storage or upload. Every tracking method first asks AnalyseConfig whether
 * the app is disabled and, if it is, drops the event. The begin, end and timed variants differ
 * only in the flag or duration set on the task before it is queued. init and flush only log.
 */
package com.valnetec.analyse;

import com.valnetec.analyse.api.EventTracker;

import java.util.Map;

public final class AnalyseAgent implements EventTracker{
	
    /**
     * Reads the flag again on every call, so a config refresh takes effect on the next event. It
     * relies on AnalyseConfig.init having already set the reader.
     */
    private static boolean isEnabled() {
    	boolean disabled = AnalyseConfig.isAppDisabled();
    	if (disabled) Logger.debug("App analyse disabled");
    	return !disabled;
    }
    
    @Override
	public final void init() {
		Logger.debug("Activity onResume");
	}
	
	@Override
	public final void flush(){
		Logger.debug("Activity onPause");
	}
	
	@Override
	public final void trackEvent(String eventId, boolean highLevel) {
		if(!isEnabled())return;
			AnalyseExecutor.execute(new EventTask(eventId, highLevel));
	}
	
	@Override
	public final void trackEventWithParams(String eventId, String label, Map<String, Object> params, boolean highLevel) {
		if(!isEnabled())return;
			AnalyseExecutor.execute(new EventTask(eventId, label, params, highLevel));
	}

	@Override
	public final void trackEventBegin(String eventId, boolean highLevel) {
		if(!isEnabled())return;
		EventTask task = new EventTask(eventId, highLevel);
		// The begin flag makes EventManager hold the event in memory until a matching end arrives,
		// instead of storing it.
		task.isBegin = true;
		AnalyseExecutor.execute(task);
	}
	
	@Override
	public final void trackEventWithParamsBegin(String eventId, String label, Map<String, Object> params,
			boolean highLevel) {
		if(!isEnabled())return;
		EventTask task = new EventTask(eventId, label, params, highLevel);
		task.isBegin = true;
		AnalyseExecutor.execute(task);
	}

	@Override
	public final void trackEventEnd(String eventId) {
		if(!isEnabled())return;
		// An end event only closes a pending begin event with the same id; with no such begin
		// event it is dropped.
		EventTask task = new EventTask(eventId, false);
		task.isEnd = true;
		AnalyseExecutor.execute(task);
	}
	
	@Override
	public final void trackTimedEvent(String eventId, long duration, boolean highLevel) {
		if(!isEnabled())return;
		EventTask task = new EventTask(eventId, highLevel);
		// Here the caller supplies the duration; for begin/end pairs, EventManager works it out
		// from the two timestamps instead.
		task.duration = duration;
		AnalyseExecutor.execute(task);
	}

	@Override
	public final void trackTimedEventWithParams(String eventId, String label, Map<String, Object> params, long duration, boolean highLevel) {
		if(!isEnabled())return;
		EventTask task = new EventTask(eventId, label, params, highLevel);
		task.duration = duration;
		AnalyseExecutor.execute(task);
	}

}
