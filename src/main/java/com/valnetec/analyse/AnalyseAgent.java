package com.valnetec.analyse;

import com.valnetec.analyse.api.EventTracker;

import java.util.Map;

public final class AnalyseAgent implements EventTracker{
	
    /**
     * Returns true when app analytics is enabled; every tracking method below returns early when
     * this gives false.
     */
    private static boolean isDisabled() {
    	boolean b;
    	if ((b = AnalyseConfig.isAppDisabled())) Logger.debug("App analyse disabled");
    	if (b) return false;
    	else return true;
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
	public final void trackEvent(String eventId, boolean background) {
		if(!isDisabled())return;
			AnalyseExecutor.execute(new EventTask(eventId, background));
	}
	
	@Override
	public final void trackEventWithParams(String eventId, String key, Map<String, Object> params, boolean background) {
		if(!isDisabled())return;
			AnalyseExecutor.execute(new EventTask(eventId, key, params, background));
	}

	@Override
	public final void trackEventBegin(String eventId, boolean background) {
		if(!isDisabled())return;
		EventTask task = new EventTask(eventId, background);
		// A begin event is held by EventManager, keyed by event id, and is not uploaded until an
		// end event with the same id arrives.
		task.isBegin = true;
		AnalyseExecutor.execute(task);
	}
	
	@Override
	public final void trackEventWithParamsBegin(String eventId, String key, Map<String, Object> params,
			boolean background) {
		if(!isDisabled())return;
		EventTask task = new EventTask(eventId, key, params, background);
		task.isBegin = true;
		AnalyseExecutor.execute(task);
	}

	@Override
	public final void trackEventEnd(String eventId) {
		if(!isDisabled())return;
		// An end event only closes a pending begin event with the same id; with no such begin
		// event it is dropped.
		EventTask task = new EventTask(eventId, false);
		task.isEnd = true;
		AnalyseExecutor.execute(task);
	}
	
	@Override
	public final void trackTimedEvent(String eventId, long timestamp, boolean background) {
		if(!isDisabled())return;
		EventTask task = new EventTask(eventId, background);
		// The caller's value is passed through as the duration unchanged, not measured here.
		task.duration = timestamp;
		AnalyseExecutor.execute(task);
	}

	@Override
	public final void trackTimedEventWithParams(String eventId, String key, Map<String, Object> params, long timestamp, boolean background) {
		if(!isDisabled())return;
		EventTask task = new EventTask(eventId, key, params, background);
		task.duration = timestamp;
		AnalyseExecutor.execute(task);
	}

}
