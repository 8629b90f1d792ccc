/*
 * Checks that registration still completes and sends its register packet when external storage is
 * unmounted.
 */
package com.valnetec.push;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushWithoutSdCardTest extends PushTestBase {

    @Test
    public void theAppRegistersWithItsCachesInTheAppDataDirectory() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        initAndRegister();
        assertEquals("register", server.received(1003).get(0).getString("action"));
    }
}
