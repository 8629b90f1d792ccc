/*
 * Runs with no network, so requests made before registration are written to the cache file on
 * external storage. After the service is destroyed and init runs again on wifi, start succeeds and
 * the cached packets are sent, leaving the file empty.
 */
package com.valnetec.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.valnetec.CCPush;
import com.valnetec.HostSupport;
import com.valnetec.push.service.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushQueueTest extends PushTestBase {

    @Override
    protected String network() {
        return "none";
    }

    @Test
    public void packetsQueuedUnregisteredAreCachedAndSentOnceRegisteredAfterARestart() throws Exception {
        CCPush.init(activity);
        CCPush.startPush(activity);
        String cache = Environment.getExternalStorageDirectory() + "/joyCache/push/cachePackage";
        // String.valueOf keeps the check from throwing if the read yields null before the file
        // exists.
        HostSupport.await("packet cached", () -> String.valueOf(FileUtil.readFile(cache)).contains("\"login\""));
        assertTrue(server.received(1003).isEmpty());

        HostSupport.pushService.destroy();
        HostSupport.pushService = null;
        HostSupport.setNetwork(activity, "wifi");
        CCPush.init(activity);
        assertEquals("onStartPush 0", awaitCallback("onStartPush"));
        HostSupport.await("cache emptied", () -> FileUtil.readFile(cache).isEmpty());
    }
}
