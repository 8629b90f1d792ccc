/*
 * Checks that with coco_aid removed from the manifest meta-data, start and stop both answer code 1
 * on the device and no app state packet (1003) reaches the server.
 */
package com.valnetec.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.valnetec.CCPush;
import com.valnetec.HostSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushWithoutAppIdTest extends PushTestBase {

    @Test
    public void withoutAppIdStartAndStopAreRefusedOnTheDevice() throws Exception {
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("coco_aid");
        CCPush.startPush(activity);
        CCPush.stopPush(activity);
        assertEquals("onStartPush 1", awaitCallback("onStartPush"));
        assertEquals("onStopPush 1", awaitCallback("onStopPush"));
        // Allows time for a packet to arrive before checking that none did.
        HostSupport.pass(300);
        assertTrue(server.received(1003).isEmpty());
    }
}
