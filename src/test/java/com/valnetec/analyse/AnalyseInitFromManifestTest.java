/*
 * Checks init from the manifest. With the coco_aid meta-data removed, init logs an error under
 * CocoAnalyseError and leaves the SDK uninitialised. Once the entry is put back, init succeeds.
 * The first upload is then cc_init, carrying the manifest's app id and channel and the GSM cell
 * the phone reports. The test builds its own stubs and activity instead of using the shared base.
 */
package com.valnetec.analyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.valnetec.CCAnalyse;
import com.valnetec.HostSupport;
import com.valnetec.stubs.CollectorStub;
import com.valnetec.stubs.SettingsStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyseInitFromManifestTest {
    private CollectorStub collector;
    private SettingsStub settings;

    @After
    public void stopStubs() {
        collector.stop();
        settings.stop();
    }

    @Test
    public void initReadsTheIdsFromTheManifestAndRefusesToStartWithoutAppId() throws Exception {
        collector = new CollectorStub();
        settings = new SettingsStub();
        HostSupport.prepare("wifi");
        // a GSM phone whose cell the SDK may read
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        GsmCellLocation cell = new GsmCellLocation();
        // Location area code 17 and cell id 4242 come back as the strings "17" and "4242" in the
        // device object.
        cell.setLacAndCid(17, 4242);
        shadowOf(phone).setCellLocation(cell);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This is the package meta-data that init reads, so changes to this bundle change what the
        // next init sees.
        Bundle meta = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;

        // The manifest's app id is kept so it can be put back after the failing init.
        String appId = meta.getString("coco_aid");
        meta.remove("coco_aid");
        // Without coco_aid, init refuses: isInit stays false and the first error line asks for
        // coco_id.
        CCAnalyse.init(activity);
        assertFalse(CCAnalyse.isInit());
        assertTrue(ShadowLog.getLogsForTag("CocoAnalyseError").get(0).msg.contains("coco_id must be defined"));

        meta.putString("coco_aid", appId);
        CCAnalyse.init(activity);
        assertTrue(CCAnalyse.isInit());
        JSONObject upload = HostSupport.await("cc_init", () -> collector.uploads().isEmpty() ? null : collector.uploads().get(0));
        assertEquals("cc_init", upload.getJSONArray("events").getJSONObject(0).getString("e"));
        // The app object echoes the manifest values example_aid and example_channel.
        assertEquals("example_aid", upload.getJSONObject("app").getString("7"));
        assertEquals("example_channel", upload.getJSONObject("app").getString("9"));
        assertEquals("GSM", upload.getJSONObject("device").getString("53"));
        assertEquals("4242", upload.getJSONObject("device").getString("60"));
        assertEquals("17", upload.getJSONObject("device").getString("61"));
    }
}
