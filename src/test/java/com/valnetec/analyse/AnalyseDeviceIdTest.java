/*
 * Checks device id recovery. A stored id sits in the coco_pref preferences, and the clog file in
 * the private DCIM directory does not parse as JSON. In that case getUniqueId returns a new id and
 * writes it back into clog as JSON under uniqid.
 */
package com.valnetec.analyse;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.valnetec.HostSupport;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyseDeviceIdTest {

    @Test
    public void anUnreadableCachedCopyIsReplacedWithANewId() throws Exception {
        Application app = HostSupport.prepare("wifi");
        app.getSharedPreferences("coco_pref", Context.MODE_PRIVATE).edit()
                .putString("cocouid", "{\"anid\":\"a1b2c3d4e5f60718\",\"uniqid\":\"kept-id\",\"time\":1}").commit();
        File storage = new File(app.getDir(Environment.DIRECTORY_DCIM, Context.MODE_PRIVATE), "clog");
        Files.write(storage.toPath(), "{broken".getBytes("UTF-8"));
        String id = new DeviceIdentifier().getUniqueId(app);
        // A length of 36 rules out the stored kept-id.
        assertEquals(36, id.length());
        assertEquals(id, new JSONObject(new String(Files.readAllBytes(storage.toPath()), "UTF-8")).getString("uniqid"));
    }
}
