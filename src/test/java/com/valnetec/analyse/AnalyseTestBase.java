package com.valnetec.analyse;

import android.app.Activity;

import com.net.http.client.ZipUtil;
import com.valnetec.CCAnalyse;
import com.valnetec.HostSupport;
import com.valnetec.stubs.CollectorStub;
import com.valnetec.stubs.SettingsStub;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Starts the two stand-ins and the host for an analytics test; the SDK is initialised once per
 * process (each test class has one), on the first test's activity.
 */
public abstract class AnalyseTestBase {
    protected CollectorStub collector;
    protected SettingsStub settings;
    /**
     * Static, because the SDK is initialised once per process and keeps this activity for every
     * later test.
     */
    protected static Activity activity;

    @Before
    public void startStubs() throws Exception {
        collector = new CollectorStub();
        settings = new SettingsStub();
        HostSupport.prepare(network());
        // Later tests also set the network through the activity the SDK was initialised with.
        if (activity != null) {
            HostSupport.setNetwork(activity, network());
        }
    }

    @After
    public void stopStubs() {
        collector.stop();
        settings.stop();
    }

    protected String network() {
        return "wifi";
    }

    /** Writes the compressed settings cache of the app, then initialises with its ids. */
    protected Activity init(String appId, String cachedSettings) throws Exception {
        // Only the first call writes the cache and initialises; later calls ignore their app id
        // and settings.
        if (activity == null) {
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            String path = FileUploadListener.getStorageRoot() + "joyCache/setting/" + appId + "/cache";
            EventCache.writeFile(path, ZipUtil.compress(cachedSettings));
            CCAnalyse.init(activity, appId, "test_channel");
        }
        return activity;
    }

    /** The ids of the events in the cache files of a level ("h" or "l"). */
    protected static String cachedEvents(String level) throws Exception {
        List<String> files = new ArrayList<String>();
        // The cache directory holds one folder per level, "h" and "l".
        File dir = new File(EventCache.getCacheDir() + "/" + level);
        if (dir.isDirectory()) {
            FileUploadListener.collectFiles(dir, files);
        }
        StringBuilder ids = new StringBuilder();
        for (String file : files) {
            byte[] data = SettingsCallback.readFile(file);
            // An empty file holds no events; any other file is a compressed JSON array.
            JSONArray events = new JSONArray(data.length == 0 ? "[]" : ZipUtil.decompress(data));
            for (int i = 0; i < events.length(); i++) {
                ids.append(events.getJSONObject(i).getString("e")).append(' ');
            }
        }
        // Each id is followed by a space; "" when there are no files.
        return ids.toString();
    }

    protected List<JSONObject> awaitEvents(String eventId) throws Exception {
        return HostSupport.await(eventId, () -> collector.events(eventId));
    }
}
