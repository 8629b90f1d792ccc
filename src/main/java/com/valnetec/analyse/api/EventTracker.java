package com.valnetec.analyse.api;

import java.util.Map;

public interface EventTracker {
    void init();

    void trackEventEnd(String eventId);

    void trackEvent(String eventId, boolean liveImmediate);

    void trackEventWithParams(String eventId, String callerRegion, Map<String, Object> args, boolean liveImmediate);

    void trackEventBegin(String eventId, boolean nextStartSend);

    void trackEventWithParamsBegin(String event, String callerRegion, Map<String, Object> parmeterMap, boolean nextStartSend);

    void trackTimedEvent(String eventId, long duration, boolean liveImmediate);

    void trackTimedEventWithParams(String eventId, String callerRegion, Map<String, Object> args, long duration, boolean liveImmediate);

    void flush();
}
