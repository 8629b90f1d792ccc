/*
 * Follows one init through the service. The register packet (1003) carries the app id and package,
 * one init (1001) is sent, and heartbeats (1002) repeat. A device gather is posted and its pending
 * copy is cleared, and an update broadcast carries push version 16000. It also checks that the
 * server list is written under the app's files directory rather than external storage, and that a
 * posted body keeps its non-ASCII text.
 */
package com.valnetec.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.valnetec.HostSupport;
import com.valnetec.push.service.HttpTask;
import com.valnetec.push.service.PushCache;
import com.valnetec.push.service.protocol.ServerListFetcher;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushInitTest extends PushTestBase {

    @Test
    public void initStartsTheServiceWhichGathersConnectsInitsBeatsAndRegisters() throws Exception {
        initAndRegister();
        JSONObject register = server.received(1003).get(0);
        assertEquals("register", register.getString("action"));
        assertEquals(APP_ID, register.getString("appid"));
        assertEquals("com.valnetec.example", register.getString("pkg"));
        assertEquals(1, server.received(1001).size());
        // The server's strategy sets a one-second interval, so two heartbeats arrive within a
        // short wait.
        HostSupport.await("heartbeats", () -> server.received(1002).size() >= 2);

        JSONObject gather = HostSupport.await("gather", () -> server.gathers().isEmpty() ? null : server.gathers().get(0));
        assertEquals("Android", gather.getString("dt"));
        assertEquals(APP_ID, gather.getJSONArray("applist").getJSONObject(0).getString("appid"));
        HostSupport.await("device submit cleared", () -> PushCache.loadDeviceSubmit(activity) == null);

        boolean updated = false;
        // Any UPDATE broadcast with push_version 16000 counts; the |= keeps a match found earlier
        // in the list.
        for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            updated |= "com.valnetec.push.service.action.UPDATE".equals(intent.getAction())
                    && intent.getIntExtra("push_version", 0) == 16000;
        }
        assertTrue(updated);
        assertNull(PushCache.loadLastAppRegister(activity));

        // the server list is kept in the app's own files; posts keep their text
        assertTrue(ServerListFetcher.getInstance(activity).fetchServerList());
        assertTrue(new File(activity.getFilesDir(), "joyCache/push/serverList").isFile());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "joyCache/push/serverList").exists());
        assertEquals("127.0.0.4", PushCache.loadServerList(activity).get(0).getHost());

        // The body holds non-ASCII characters; the server reads the post as UTF-8, so the last
        // gather it kept must hold them unchanged.
        assertTrue(HttpTask.postRequest("https://push.service.example/api/gather", "{\"channel\":\"\u65b0\u95fb\"}").isSuccess());
        assertEquals("\u65b0\u95fb", server.gathers().get(server.gathers().size() - 1).getString("channel"));
    }
}
