/*
 * With the analyse interval set to 1 on a mobile network, an early event stays unsent through 1.5
 * seconds of host time. Only after a later event does an upload arrive.
 */
package com.valnetec.analyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valnetec.CCAnalyse;
import com.valnetec.HostSupport;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyseCacheIntervalTest extends AnalyseTestBase {

    @Override
    protected String network() {
        return "4g";
    }

    @Test
    public void aCacheFileIsSentOnceItIsOlderThanTheInterval() throws Exception {
        init("interval_aid", "{\"analyse\":{\"interval\":\"1\"}}");
        CCAnalyse.onEvent("early", true);
        HostSupport.pass(1500);
        assertTrue(collector.uploads().isEmpty());

        CCAnalyse.onEvent("late", true);
        awaitEvents("late");
        JSONArray events = collector.uploads().get(0).getJSONArray("events");
        // One upload holds all three events: cc_init from init, then early, then late.
        assertEquals(3, events.length());
        assertEquals("cc_init", events.getJSONObject(0).getString("e"));
        assertEquals("early", events.getJSONObject(1).getString("e"));
    }
}
