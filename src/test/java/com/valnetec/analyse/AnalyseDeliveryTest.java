/*
 * Runs off-wifi delivery against a failing collector and then a working one. Events are cached
 * under level h and their uploads fail and are retried. A cached file under l older than the
 * cutoff is deleted unsent, while a recent one is kept. Once the collector accepts again, every
 * cached event is uploaded and both levels empty.
 */
package com.valnetec.analyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.net.http.client.ZipUtil;
import com.valnetec.CCAnalyse;
import com.valnetec.HostSupport;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyseDeliveryTest extends AnalyseTestBase {

    @Override
    protected String network() {
        return "4g";
    }

    @Test
    public void offWifiEventsAreCachedUploadedAndRetriedAndStaleFilesDropped() throws Exception {
        // Files under l are named by a time in milliseconds: the first is eight days back, the
        // second one second back.
        String low = FileUploadListener.getStorageRoot() + "joyCache/analyse/delivery_aid/l/";
        long now = System.currentTimeMillis();
        File stale = new File(low + (now - 8L * 24 * 3600 * 1000));
        EventCache.writeFile(stale.getPath(), ZipUtil.compress("[{\"e\":\"stale_event\"}]"));
        EventCache.writeFile(low + (now - 1000), ZipUtil.compress("[{\"e\":\"kept_event\"}]"));
        collector.setFailing(true);

        // a size limit of one byte sends each cached file at once; a failed one is retried in 1 s
        init("delivery_aid", "{\"analyse\":{\"size\":\"1\",\"retry\":\"1\"}}");
        CCAnalyse.onEvent("cached_event", true);
        HostSupport.await("stale file deleted", () -> !stale.exists());
        HostSupport.await("event cached", () -> cachedEvents("h").contains("cached_event"));
        // While the collector fails, 1.5 seconds spans at least one 1 s retry, yet no upload is
        // recorded and the event stays cached.
        HostSupport.pass(1500);
        assertTrue(collector.uploads().isEmpty());
        assertTrue(cachedEvents("h").contains("cached_event"));

        collector.setFailing(false);
        awaitEvents("cached_event");
        awaitEvents("kept_event");
        awaitEvents("cc_init");
        HostSupport.await("cache emptied", () -> cachedEvents("h").isEmpty() && cachedEvents("l").isEmpty());
        assertTrue(collector.events("stale_event").isEmpty());
        assertEquals("4g", collector.events("cached_event").get(0).getString("n"));
    }
}
