/*
 * Checks that start and stop report the server's ret_code. Start logs the registered app in with 0
 * and a first stop logs it out with 0. A second stop answers 1 because the server finds no login
 * to remove.
 */
package com.valnetec.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valnetec.CCPush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushStartStopTest extends PushTestBase {

    @Test
    public void startAndStopAnswerWithTheServersCode() throws Exception {
        initAndRegister();
        CCPush.startPush(activity);
        assertEquals("onStartPush 0", awaitCallback("onStartPush"));
        assertTrue(server.isLoggedIn(APP_ID));

        CCPush.stopPush(activity);
        assertEquals("onStopPush 0", awaitCallback("onStopPush"));
        assertFalse(server.isLoggedIn(APP_ID));
        CCPush.stopPush(activity);
        assertEquals("onStopPush 1", awaitCallback("onStopPush"));
    }
}
