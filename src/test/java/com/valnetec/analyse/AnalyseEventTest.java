/*
 * Checks events sent over wifi. A plain event and one with an attribute map both reach the
 * collector with the network under n and the same value under s. Attributes appear under p only
 * when given, form-encoded. Lines under the CocoAnalyseDebug tag appear only while debug mode is
 * on.
 */
package com.valnetec.analyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valnetec.CCAnalyse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyseEventTest extends AnalyseTestBase {

    @Test
    public void eventsReachTheCollectorWithAttributesNetworkAndSession() throws Exception {
        init("event_aid", "{}");
        CCAnalyse.onEvent("plain", false);
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("level", "a b");
        attributes.put("score", 12);
        CCAnalyse.onEvent("with_map", attributes, true);

        JSONObject plain = awaitEvents("plain").get(0);
        assertEquals("wifi", plain.getString("n"));
        assertFalse(plain.has("p"));
        JSONObject withMap = awaitEvents("with_map").get(0);
        // The space in "a b" arrives as a plus, while the number 12 stays a number.
        assertEquals("a+b", withMap.getJSONObject("p").getString("level"));
        assertEquals(12, withMap.getJSONObject("p").getInt("score"));
        assertEquals(plain.getString("s"), withMap.getString("s"));
    }

    @Test
    public void debugLinesAppearOnlyInDebugMode() throws Exception {
        init("event_aid", "{}");
        CCAnalyse.onEvent("quiet", false);
        awaitEvents("quiet");
        assertTrue(ShadowLog.getLogsForTag("CocoAnalyseDebug").isEmpty());

        CCAnalyse.setDebugMode(true);
        CCAnalyse.onEvent("loud", false);
        awaitEvents("loud");
        // The debug line names the event id it uploads.
        assertTrue(ShadowLog.getLogsForTag("CocoAnalyseDebug").toString().contains("upload event loud"));
        // Debug mode is static state in the SDK, so it is turned back off to keep later tests
        // quiet.
        CCAnalyse.setDebugMode(false);
    }
}
