/*
 * Checks that debug-level lines under the CocoPush tag appear only once debug mode is on. None are
 * logged through init and registration, and at least one is logged after a tag request runs with
 * debug mode set.
 */
package com.valnetec.push;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.valnetec.CCPush;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushDebugModeTest extends PushTestBase {

    /**
     * Scans every entry Robolectric captured for the CocoPush tag and reports whether any was
     * logged at DEBUG level; entries at other levels are ignored.
     */
    private static boolean debugLogged() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CocoPush")) {
            if (item.type == Log.DEBUG) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void debugLinesAppearOnlyInDebugMode() throws Exception {
        initAndRegister();
        assertFalse(debugLogged());

        CCPush.setDebugMode(true);
        CCPush.setTags(activity, Arrays.asList("debug"));
        awaitCallback("onSetTags");
        assertTrue(debugLogged());
    }
}
