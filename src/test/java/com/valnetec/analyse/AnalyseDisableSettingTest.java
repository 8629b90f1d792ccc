/*
 * With the disable setting true, an event is still written to the l cache level. Half a second
 * after it is cached, nothing has reached the collector.
 */
package com.valnetec.analyse;

import static org.junit.Assert.assertTrue;

import com.valnetec.CCAnalyse;
import com.valnetec.HostSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyseDisableSettingTest extends AnalyseTestBase {

    @Test
    public void disabledUploadsKeepEventsInTheCache() throws Exception {
        init("disable_aid", "{\"analyse\":{\"disable\":\"true\"}}");
        CCAnalyse.onEvent("held", false);
        HostSupport.await("event cached", () -> cachedEvents("l").contains("held"));
        HostSupport.pass(500);
        assertTrue(collector.uploads().isEmpty());
    }
}
