/*
 * Checks that cc_active is not sent while the activity stays resumed. Pausing it after 2.1 seconds
 * of host time sends cc_active with a value of at least 2 under d.
 */
package com.valnetec.analyse;

import static org.junit.Assert.assertTrue;

import com.valnetec.CCAnalyse;
import com.valnetec.HostSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyseSessionTest extends AnalyseTestBase {

    @Test
    public void activeIsHeldOnResumeAndSentOnPauseWithItsDuration() throws Exception {
        // a size limit of one byte sends each cached file at once
        init("session_aid", "{\"analyse\":{\"size\":\"1\"}}");
        awaitEvents("cc_init");
        HostSupport.pass(2100);
        assertTrue(collector.events("cc_active").isEmpty());

        CCAnalyse.onPause(activity);
        JSONObject active = awaitEvents("cc_active").get(0);
        assertTrue(active.getLong("d") >= 2);
    }
}
