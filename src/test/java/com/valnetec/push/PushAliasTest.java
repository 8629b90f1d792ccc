/*
 * Checks alias handling end to end: a valid alias is answered with code 0 and stored by the
 * server, a name containing a space is answered with code 1, and deleting answers 0 and leaves the
 * server with no alias for the app.
 */
package com.valnetec.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valnetec.CCPush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushAliasTest extends PushTestBase {

    @Test
    public void anAliasIsSetAndDeleted() throws Exception {
        initAndRegister();
        CCPush.setAlias(activity, "player_1");
        assertEquals("onSetAlias 0 player_1", awaitCallback("onSetAlias"));
        assertEquals("player_1", server.alias(APP_ID));
        CCPush.setAlias(activity, "no spaces");
        assertEquals("onSetAlias 1 no spaces", awaitCallback("onSetAlias"));

        CCPush.delAlias(activity);
        assertEquals("onDelAlias 0", awaitCallback("onDelAlias"));
        assertNull(server.alias(APP_ID));
    }
}
