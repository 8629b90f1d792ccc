/*
 * Checks tag requests: invalid names are refused on the device with code 1 while the valid ones go
 * to the server. Deleting reports existing tags as succeeded and unknown ones as failed. Malformed
 * tag and alias replies do not stop later requests from being answered.
 */
package com.valnetec.push;

import static org.junit.Assert.assertEquals;

import com.valnetec.CCPush;
import com.valnetec.push.service.ConnectionManager;
import com.valnetec.push.service.PushPacket;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTagsTest extends PushTestBase {

    @Test
    public void tagsComeBackSucceededOrFailedAndInvalidNamesFailOnTheDevice() throws Exception {
        initAndRegister();
        CCPush.setTags(activity, Arrays.asList("news", "bad tag!", "sport"));
        // The invalid name comes back first, with code 1 and no succeeded list; the valid ones
        // follow from the server with code 0.
        assertEquals("onSetTags 1 null [bad tag!]", awaitCallback("onSetTags"));
        assertEquals("onSetTags 0 [news, sport] null", awaitCallback("onSetTags"));

        CCPush.delTags(activity, Arrays.asList("news", "absent"));
        assertEquals("onDelTags 0 [news] [absent]", awaitCallback("onDelTags"));
        assertEquals(new HashSet<String>(Arrays.asList("sport")), server.tags(APP_ID));

        // unreadable tag and alias results leave the service answering
        ConnectionManager.sendAsync(new PushPacket(1004, "{}"));
        ConnectionManager.sendAsync(new PushPacket(1005, "{}"));
        CCPush.setTags(activity, Arrays.asList("news"));
        assertEquals("onSetTags 0 [news] null", awaitCallback("onSetTags"));
    }
}
