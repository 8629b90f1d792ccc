/*
 * Checks the coco_uploadimm manifest flag. When it is set to TRUE before init, an event sent on a
 * mobile network reaches the collector and carries 4g as its network.
 */
package com.valnetec.analyse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.valnetec.CCAnalyse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyseUploadImmediatelyTest extends AnalyseTestBase {

    @Override
    protected String network() {
        return "4g";
    }

    @Test
    public void theManifestFlagUploadsDirectlyOffWifi() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The flag goes into the package meta-data before init runs, written in upper case.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).applicationInfo.metaData.putString("coco_uploadimm", "TRUE");
        init("imm_aid", "{}");
        awaitEvents("cc_init");
        CCAnalyse.onEvent("direct", false);
        assertEquals("4g", awaitEvents("direct").get(0).getString("n"));
    }
}
