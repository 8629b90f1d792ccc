package com.valnetec.analyse.api;

import java.util.Map;

public interface EventTracker {
    void init();

    void setUserId(String id);

    void trackEvent(String eventId, boolean liveImmediate);

    void trackEventWithParams(String eventId, String callerRegion, Map<String, Object> args, boolean liveImmediate);

    void trackEventImmediately(String eventId, boolean nextStartSend);

    void trackEventWithParamsImmediately(String event, String callerRegion, Map<String, Object> parmeterMap, boolean nextStartSend);

    void trackTimedEvent(String eventId, long duration, boolean liveImmediate);

    void trackTimedEventWithParams(String eventId, String callerRegion, Map<String, Object> args, long duration, boolean liveImmediate);

    void flush();
}
