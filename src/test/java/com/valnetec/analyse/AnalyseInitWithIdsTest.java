/*
 * Checks init with explicit ids. The cached settings are loaded at once, and the first upload is
 * cc_init with app and device data. A settings query for the app id then replaces the cached retry
 * value and writes the merged settings back to the compressed cache, keeping keys the server did
 * not send. A second init with other ids is ignored and logs an error.
 */
package com.valnetec.analyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.net.http.client.ZipUtil;
import com.valnetec.CCAnalyse;
import com.valnetec.HostSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyseInitWithIdsTest extends AnalyseTestBase {

    @Test
    public void initRecordsTheAppAndDeviceMergesTheSettingsAndIsDoneOnce() throws Exception {
        // The server answers retry 7 while the cache says 3; the cached value is in effect first,
        // and the server's wins once the query returns.
        settings.put("ids_aid", new JSONObject("{\"analyse\":{\"retry\":\"7\"}}"));
        init("ids_aid", "{\"custom\":{\"cached\":\"yes\"},\"analyse\":{\"retry\":\"3\"}}");
        assertTrue(CCAnalyse.isInit());
        assertEquals("yes", SettingsManager.getInstance().getString("custom", "cached", null));

        JSONObject upload = HostSupport.await("cc_init upload",
                () -> collector.uploads().isEmpty() ? null : collector.uploads().get(0));
        assertEquals("cc_init", upload.getJSONArray("events").getJSONObject(0).getString("e"));
        assertEquals("ids_aid", upload.getJSONObject("app").getString("7"));
        assertEquals("test_channel", upload.getJSONObject("app").getString("9"));
        assertEquals("com.valnetec.example", upload.getJSONObject("app").getString("48"));
        assertEquals("Android", upload.getJSONObject("device").getString("11"));
        assertFalse(upload.getJSONObject("device").getString("47").isEmpty());

        HostSupport.await("settings refresh", () -> AnalyseConfig.getRetryInterval() == 7);
        assertTrue(settings.queries().get(0).contains("7=ids_aid"));
        String path = FileUploadListener.getStorageRoot() + "joyCache/setting/ids_aid/cache";
        // The cache is polled until it holds retry 7. It must still hold custom.cached from the
        // old cache, so the write back merges rather than replaces.
        JSONObject cache = HostSupport.await("cache written back", () -> {
            JSONObject json = new JSONObject(ZipUtil.decompress(SettingsCallback.readFile(path)));
            return "7".equals(json.getJSONObject("analyse").getString("retry")) ? json : null;
        });
        assertEquals("yes", cache.getJSONObject("custom").getString("cached"));

        // A second init with another app id leaves the first id in place and logs the alread init
        // error.
        CCAnalyse.initContext(RuntimeEnvironment.getApplication(), "other_aid", "other");
        assertEquals("ids_aid", AppContext.getAppId());
        assertTrue(ShadowLog.getLogsForTag("CocoAnalyseError").get(0).msg.contains("alread init"));
    }
}
