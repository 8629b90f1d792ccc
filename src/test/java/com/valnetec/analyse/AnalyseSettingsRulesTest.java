/*
 * Checks fallbacks. A settings cache that is not compressed data is ignored, so the size limit
 * starts at its default 10240. After the server settings arrive, the size becomes 2048. The
 * non-number retry value soon is stored as given but read as the default 300, and events are still
 * sent.
 */
package com.valnetec.analyse;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.valnetec.CCAnalyse;
import com.valnetec.HostSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyseSettingsRulesTest extends AnalyseTestBase {

    @Test
    public void aCorruptCacheAndANonNumberFallBackToTheDefaults() throws Exception {
        String path = FileUploadListener.getStorageRoot() + "joyCache/setting/rules_aid/cache";
        EventCache.writeFile(path, "not compressed".getBytes("UTF-8"));
        settings.put("rules_aid", new JSONObject("{\"analyse\":{\"retry\":\"soon\",\"size\":\"2048\"}}"));
        // The test initialises directly with its own activity and ids, so the corrupt file written
        // above is the cache that init reads.
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        CCAnalyse.init(app, "rules_aid", "c");
        assertEquals(10240, AnalyseConfig.getSizeLimit());

        HostSupport.await("settings refresh", () -> AnalyseConfig.getSizeLimit() == 2048);
        assertEquals("soon", SettingsManager.getInstance().getString("analyse", "retry", null));
        assertEquals(300, AnalyseConfig.getRetryInterval());
        CCAnalyse.onEvent("still_sent", false);
        awaitEvents("still_sent");
    }
}
