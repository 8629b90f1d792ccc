/*
 * Unit checks of service rules: heartbeat replies store their strategy, a failed init schedules a
 * retry with climbing delays, packets encode as a 24-byte header plus a UTF-8 body, names are
 * validated, cached packets survive separator characters, server list replies decode, network
 * types match under any locale, and the device id is created and recovered from private folders.
 */
package com.valnetec.push.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.valnetec.HostSupport;
import com.valnetec.push.service.data.ServerListResult;
import com.valnetec.push.service.protocol.DeviceMessenger;
import com.valnetec.push.service.util.DeviceIdentity;
import com.valnetec.push.service.util.NetworkStateManager;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

    @Before
    public void prepare() {
        CCPushService.appContext = HostSupport.prepare("wifi");
        // Clears the id cached in DeviceIdentity so each test computes the device id anew instead
        // of reusing one from an earlier test.
        ReflectionHelpers.setStaticField(DeviceIdentity.class, "uniqId", null);
    }

    @Test
    public void aHeartbeatReplySavesItsStrategy() {
        // The 1002 reply is handed straight to the handler, as if read from the socket, and its
        // strategy is read back from PushCache.
        PackageHandler.handlePacket(new PushPacket(1002,
                "{\"ret_code\":0,\"ret_msg\":\"ok\",\"strategy\":{\"interval\":42,\"timeout\":7,\"retrys\":2}}"));
        assertEquals(42, PushCache.loadBeatStrategy(CCPushService.appContext).getInterval());
        assertEquals(7, PushCache.loadBeatStrategy(CCPushService.appContext).getTimeout());
    }

    @Test
    public void aFailedInitIsRetriedOnItsOwnTimerWithAClimbingDelay() {
        // Argument 4 selects the init retry, which is queued on the execute thread's handler as
        // message 104 and removed afterwards so it cannot fire later.
        ServiceController.scheduleAlarm(4);
        assertTrue(ExecuteThread.getHandler().hasMessages(104));
        ExecuteThread.getHandler().removeMessages(104);

        ServiceTask retry = PackageHandler.getInstance(CCPushService.appContext).createTask(4, 0);
        // Only the first delay varies, within 3 to 12 seconds; after it come 60, 180, 300 and 600
        // seconds.
        long first = retry.getNextDelay();
        assertTrue(first >= 3000 && first <= 12000);
        assertEquals(60000, retry.getNextDelay());
        assertEquals(180000, retry.getNextDelay());
        assertEquals(300000, retry.getNextDelay());
        assertEquals(600000, retry.getNextDelay());
    }

    @Test
    public void aPacketIsAHeaderOfSixBigEndianIntsThenItsBody() throws Exception {
        PushPacket packet = new PushPacket(1004, "{\"a\":\"\u00e9\"}");
        packet.setSeq(77);
        ByteBuffer bytes = ByteBuffer.wrap(packet.toBytes());
        // The body {"a":"é"} is nine characters, but é takes two UTF-8 bytes, so the length field
        // is 10; checksum and flag follow as 0.
        assertEquals(1, bytes.getInt());
        assertEquals(10, bytes.getInt());
        assertEquals(1004, bytes.getInt());
        assertEquals(77, bytes.getInt());
        assertEquals(0, bytes.getInt());
        assertEquals(0, bytes.getInt());
        byte[] body = new byte[bytes.remaining()];
        bytes.get(body);
        assertArrayEquals("{\"a\":\"\u00e9\"}".getBytes("UTF-8"), body);
        // A null body encodes as the header alone: six 4-byte ints make 24 bytes.
        assertEquals(24, new PushPacket(1002, null).toBytes().length);
    }

    @Test
    public void tagAndAliasNamesAreWordCharactersOrIdeographsOfAtMostFortyBytes() {
        assertTrue(DeviceInfo.isValidName("news_2"));
        // Each ideograph is 3 bytes in UTF-8, so thirteen give 39 bytes and pass, while fourteen
        // give 42 and exceed the 40-byte limit.
        assertTrue(DeviceInfo.isValidName("\u65b0\u95fb\u65b0\u95fb\u65b0\u95fb\u65b0\u95fb\u65b0\u95fb\u65b0\u95fb\u65b0"));
        assertFalse(DeviceInfo.isValidName("\u65b0\u95fb\u65b0\u95fb\u65b0\u95fb\u65b0\u95fb\u65b0\u95fb\u65b0\u95fb\u65b0\u95fb"));
        assertFalse(DeviceInfo.isValidName("bad tag"));
        assertFalse(DeviceInfo.isValidName(""));
    }

    @Test
    public void cachedPacketsWhoseDataHoldsTheSeparatorsLoadWhole() throws Exception {
        ArrayList<PushPacket> queue = new ArrayList<PushPacket>();
        // The channel value holds '#' and ';'; both packets must still load, with the first value
        // unsplit.
        queue.add(new PushPacket(1003, "{\"channel\":\"a#1;b\"}"));
        queue.add(new PushPacket(1005, "{\"alias\":\"p1\"}"));
        PushCache.saveCachePackages(CCPushService.appContext, queue);
        ArrayList<PushPacket> loaded = PushCache.loadCachePackages(CCPushService.appContext);
        assertEquals(2, loaded.size());
        assertEquals("a#1;b", new JSONObject(loaded.get(0).getData()).getString("channel"));
        assertEquals(1005, loaded.get(1).getMsgId());
    }

    @Test
    public void aServerListReplyKeepsItsAddresses() {
        // 2001 is decoded as a server list reply, whose IP and Port keys become each entry's host
        // and port.
        ServerListResult reply = (ServerListResult) DeviceMessenger.decodeBody(2001,
                "{\"ret_code\":0,\"ret_msg\":\"ok\",\"list\":[{\"IP\":\"10.1.2.3\",\"Port\":8081}]}");
        assertEquals("10.1.2.3", reply.getServerList()[0].getHost());
        assertEquals(8081, reply.getServerList()[0].getPort());
    }

    @Test
    public void networkNamesAreMatchedWhateverTheDefaultLocale() {
        Locale before = Locale.getDefault();
        // Under the Turkish locale "I".toLowerCase() gives a dotless ı, so a locale-dependent case
        // change would turn WIFI into something other than "wifi".
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            ConnectivityManager manager = (ConnectivityManager) CCPushService.appContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkStateManager state = new NetworkStateManager();
            state.updateNetworkState(manager.getActiveNetworkInfo());
            assertEquals("wifi", state.getNetworkType());
            HostSupport.setNetwork(CCPushService.appContext, "4g");
            state.updateNetworkState(manager.getActiveNetworkInfo());
            assertEquals("4g", state.getNetworkType());
        } finally {
            // Restores the default locale even when an assertion fails, so later tests run under
            // the original one.
            Locale.setDefault(before);
        }
    }

    @Test
    public void theDeviceIdIsMadeWithoutAPhoneIdAndKeptInTheAppsOwnFolders() throws Exception {
        Context context = CCPushService.appContext;
        String id = DeviceIdentity.getInstance().getUniqueId(context);
        assertEquals(36, id.length());
        // The id is stored as clog in the private DCIM directory from getDir, not in the public
        // DCIM folder on external storage.
        assertTrue(new File(context.getDir(Environment.DIRECTORY_DCIM, Context.MODE_PRIVATE), "clog").isFile());
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "clog").exists());
    }

    @Test
    public void ofTwoDifferingCachedIdsTheOneThatMatchesTheDeviceIsKeptAndAnUnreadableOneIsReplaced() throws Exception {
        Context context = CCPushService.appContext;
        // The MAC from the wifi connection, without colons, goes into the coco_pref record, so
        // that record matches this device while the file record names another.
        String mac = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()
                .getMacAddress().replace(":", "");
        File storage = new File(context.getDir(Environment.DIRECTORY_DCIM, Context.MODE_PRIVATE), "clog");
        Files.write(storage.toPath(), "{\"anid\":\"other\",\"imei\":\"other\",\"mac\":\"other\",\"uniqid\":\"old-elsewhere\",\"time\":1}".getBytes("UTF-8"));
        context.getSharedPreferences("coco_pref", Context.MODE_PRIVATE).edit().putString("cocouid",
                "{\"anid\":\"x\",\"imei\":\"x\",\"mac\":\"" + mac + "\",\"uniqid\":\"this-device\",\"time\":2}").commit();
        assertEquals("this-device", DeviceIdentity.getInstance().getUniqueId(context));

        // Clearing the cached id forces the next call to read storage again.
        ReflectionHelpers.setStaticField(DeviceIdentity.class, "uniqId", null);
        // A file that is not valid JSON leads to a new 36-character id, different from the
        // preference record's, which is written back to the file.
        Files.write(storage.toPath(), "{broken".getBytes("UTF-8"));
        String id = DeviceIdentity.getInstance().getUniqueId(context);
        assertEquals(36, id.length());
        assertNotEquals("this-device", id);
        assertEquals(id, new JSONObject(new String(Files.readAllBytes(storage.toPath()), "UTF-8")).getString("uniqid"));
    }
}
