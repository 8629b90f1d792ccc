/*
 * Checks that a boot broadcast alone starts the service, which opens one connection and sends
 * init. The service closes the socket when connectivity reports no network, and reconnects with a
 * second init when wifi returns.
 */
package com.valnetec.push;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.valnetec.HostSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushNetworkTest extends PushTestBase {

    @Test
    public void bootStartsTheServiceWhichFollowsTheNetwork() throws Exception {
        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(activity.getPackageName()));
        HostSupport.await("connected", () -> server.received(1001).size() == 1);
        assertEquals(1, server.connections());

        HostSupport.setNetwork(activity, "none");
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        HostSupport.await("socket closed", () -> server.connections() == 0);

        HostSupport.setNetwork(activity, "wifi");
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        HostSupport.await("reconnected", () -> server.received(1001).size() == 2);
        // There is still one connection: the server drops a closed socket from its list, so the
        // reconnect replaced it rather than adding a second.
        assertEquals(1, server.connections());
    }
}
