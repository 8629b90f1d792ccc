/*
 * Checks timed events. onEventBegin holds the event and its attributes, and onEventEnd sends it
 * with the elapsed time under d and the attributes under p. An end with no begin sends nothing.
 * onEventDuration sends the given duration unchanged.
 */
package com.valnetec.analyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valnetec.CCAnalyse;
import com.valnetec.HostSupport;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyseTimedEventTest extends AnalyseTestBase {

    @Test
    public void anEventIsSentAtItsEndWithTheSecondsSinceItsBegin() throws Exception {
        init("timed_aid", "{}");
        // Ending an event that was never begun sends nothing, which is checked at the end of the
        // test.
        CCAnalyse.onEventEnd("never_begun");
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("stage", "1");
        CCAnalyse.onEventBegin("play", attributes, false);
        HostSupport.pass(2100);
        // Nothing is sent between begin and end, even after 2.1 seconds.
        assertTrue(collector.events("play").isEmpty());
        CCAnalyse.onEventEnd("play");

        JSONObject play = awaitEvents("play").get(0);
        // 2.1 seconds passed between begin and end, so d is at least 2.
        assertTrue(play.getLong("d") >= 2);
        assertEquals("1", play.getJSONObject("p").getString("stage"));
        assertTrue(collector.events("never_begun").isEmpty());
    }

    @Test
    public void aDurationIsSentAsGiven() throws Exception {
        init("timed_aid", "{}");
        CCAnalyse.onEventDuration("load", 1500, false);
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("map", "m1");
        CCAnalyse.onEventDuration("load_map", attributes, 2500, true);

        // The duration arrives as given, 1500, with no conversion.
        assertEquals(1500, awaitEvents("load").get(0).getLong("d"));
        JSONObject loadMap = awaitEvents("load_map").get(0);
        assertEquals(2500, loadMap.getLong("d"));
        assertEquals("m1", loadMap.getJSONObject("p").getString("map"));
    }
}
