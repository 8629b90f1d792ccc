package com.valnetec.analyse;

import com.valnetec.analyse.api.EventTracker;

import java.util.Map;

/**
 * Each call hands an EventTask to the single-thread AnalyseExecutor, so events are processed in
 * call order. Every event name is prefixed with "cc_".
 */
public final class AnalyseTracker implements EventTracker {

	@Override
	public final void init() {
		Logger.debug("Activity onResume");
		trackEventBegin("active", true);
	}

	@Override
	public final void flush() {
		Logger.debug("Activity onPause");
		EventTask task = new EventTask("cc_active", false);
		task.isEnd = true;
		task.uploadMode = 1;
		AnalyseExecutor.execute(task);
	}

	@Override
	public final void trackEvent(String ccEvent, boolean isDebug) {
		AnalyseExecutor.execute(new EventTask("cc_" + ccEvent, isDebug));
	}

	@Override
	public final void trackEventWithParams(String ccEvent, String key, Map<String, Object> params, boolean isDebug) {
		AnalyseExecutor.execute(new EventTask("cc_" + ccEvent, key, params, isDebug));
	}

	@Override
	public final void trackEventBegin(String ccEvent, boolean isDebug) {
		EventTask task = new EventTask("cc_" + ccEvent, isDebug);
		task.isBegin = true;
		AnalyseExecutor.execute(task);
	}

	@Override
	public final void trackEventWithParamsBegin(String ccEvent, String key, Map<String, Object> params,
			boolean isDebug) {
		EventTask task = new EventTask("cc_" + ccEvent, key, params, isDebug);
		task.isBegin = true;
		AnalyseExecutor.execute(task);
	}

	@Override
	public final void trackEventEnd(String ccEvent) {
		EventTask task = new EventTask("cc_" + ccEvent, false);
		task.isEnd = true;
		AnalyseExecutor.execute(task);
	}

	@Override
	public final void trackTimedEvent(String ccEvent, long millis, boolean isDebug) {
		EventTask task = new EventTask("cc_" + ccEvent, isDebug);
		task.duration = millis;
		AnalyseExecutor.execute(task);
	}

	@Override
	public final void trackTimedEventWithParams(String ccEvent, String key, Map<String, Object> params, long millis,
			boolean isDebug) {
		EventTask task = new EventTask("cc_" + ccEvent, key, params, isDebug);
		task.duration = millis;
		AnalyseExecutor.execute(task);
	}

}
