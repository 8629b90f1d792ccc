/*
 * Turns each tracking call into an EventTask and hands it to AnalyseExecutor, so every event is
 * processed on one background thread in call order. Event names get a "cc_" prefix. Begin and end
 * are marked by flags on the task, and timed events carry a duration in milliseconds.
 */
package com.valnetec.analyse;

import com.valnetec.analyse.api.EventTracker;

import java.util.Map;

public final class AnalyseTracker implements EventTracker {

	@Override
	public final void init() {
		Logger.debug("Activity onResume");
		// "active" becomes "cc_active", the same name that flush ends.
		trackEventBegin("active", true);
	}

	@Override
	public final void flush() {
		Logger.debug("Activity onPause");
		// This ends the "cc_active" event begun in init; among this class's methods, only this one
		// sets uploadMode, here to 1.
		EventTask task = new EventTask("cc_active", false);
		task.isEnd = true;
		task.uploadMode = 1;
		AnalyseExecutor.execute(task);
	}

	@Override
	public final void trackEvent(String ccEvent, boolean highLevel) {
		AnalyseExecutor.execute(new EventTask("cc_" + ccEvent, highLevel));
	}

	@Override
	public final void trackEventWithParams(String ccEvent, String label, Map<String, Object> params, boolean highLevel) {
		AnalyseExecutor.execute(new EventTask("cc_" + ccEvent, label, params, highLevel));
	}

	@Override
	public final void trackEventBegin(String ccEvent, boolean highLevel) {
		EventTask task = new EventTask("cc_" + ccEvent, highLevel);
		task.isBegin = true;
		AnalyseExecutor.execute(task);
	}

	@Override
	public final void trackEventWithParamsBegin(String ccEvent, String label, Map<String, Object> params,
			boolean highLevel) {
		EventTask task = new EventTask("cc_" + ccEvent, label, params, highLevel);
		task.isBegin = true;
		AnalyseExecutor.execute(task);
	}

	@Override
	public final void trackEventEnd(String ccEvent) {
		// End markers always pass highLevel as false; for example, trackEventEnd("level") builds a
		// task named "cc_level" with isEnd set.
		EventTask task = new EventTask("cc_" + ccEvent, false);
		task.isEnd = true;
		AnalyseExecutor.execute(task);
	}

	@Override
	public final void trackTimedEvent(String ccEvent, long millis, boolean highLevel) {
		EventTask task = new EventTask("cc_" + ccEvent, highLevel);
		// A timed event is sent as one task carrying its duration, with neither isBegin nor isEnd
		// set.
		task.duration = millis;
		AnalyseExecutor.execute(task);
	}

	@Override
	public final void trackTimedEventWithParams(String ccEvent, String label, Map<String, Object> params, long millis,
			boolean highLevel) {
		EventTask task = new EventTask("cc_" + ccEvent, label, params, highLevel);
		task.duration = millis;
		AnalyseExecutor.execute(task);
	}

}
