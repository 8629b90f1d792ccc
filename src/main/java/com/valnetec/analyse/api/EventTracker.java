/*
 * Declares an event tracking contract covering init, one-shot, parameterised, timed and begin/end
 * events, and flush. Every tracking call except trackEventEnd takes a highLevel flag, and the
 * parameterised calls add a label and a key-value map.
 */
package com.valnetec.analyse.api;

import java.util.Map;

public interface EventTracker {
    void init();

    void trackEventEnd(String eventId);

    void trackEvent(String eventId, boolean highLevel);

    void trackEventWithParams(String eventId, String label, Map<String, Object> params, boolean highLevel);

    void trackEventBegin(String eventId, boolean highLevel);

    void trackEventWithParamsBegin(String eventId, String label, Map<String, Object> params, boolean highLevel);

    void trackTimedEvent(String eventId, long duration, boolean highLevel);

    void trackTimedEventWithParams(String eventId, String label, Map<String, Object> params, long duration, boolean highLevel);

    void flush();
}
