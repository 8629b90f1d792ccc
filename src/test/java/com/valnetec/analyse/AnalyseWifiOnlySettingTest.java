/*
 * Checks the wifi and disableapp settings on a mobile network. Uploads are held while off wifi,
 * even with a one-byte size limit and a one-second retry. The game event cc_mission is cached
 * under h, while the app event is neither cached nor sent. Switching the network to wifi lets
 * cc_mission through.
 */
package com.valnetec.analyse;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valnetec.CCAnalyse;
import com.valnetec.HostSupport;
import com.valnetec.analyse.game.CCMission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyseWifiOnlySettingTest extends AnalyseTestBase {

    @Override
    protected String network() {
        return "4g";
    }

    @Test
    public void wifiOnlyHoldsUploadsOffWifiAndDisableAppDropsAppEvents() throws Exception {
        init("wifi_aid", "{\"analyse\":{\"wifi\":\"true\",\"disableapp\":\"true\",\"size\":\"1\",\"retry\":\"1\"}}");
        CCAnalyse.onEvent("app_event", true);
        CCMission.onMissionBegin("m1");
        HostSupport.await("mission cached", () -> cachedEvents("h").contains("cc_mission"));
        HostSupport.pass(1500);
        assertTrue(collector.uploads().isEmpty());

        // Only the network changes here; cached events already waiting go out once the SDK sees
        // wifi.
        HostSupport.setNetwork(activity, "wifi");
        awaitEvents("cc_mission");
        assertTrue(collector.events("app_event").isEmpty());
        assertFalse(cachedEvents("h").contains("app_event"));
    }
}
