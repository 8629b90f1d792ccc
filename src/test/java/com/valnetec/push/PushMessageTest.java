/*
 * Drives pushed messages (1006) through the service. A push is acknowledged with ret_code 0,
 * reported to the collector as a receive event, and shown as a notification whose press opens the
 * example activity and reports a click. A push for an uninstalled package, or for an app in the
 * foreground, is not shown and is reported with a reason. A SHOW broadcast for an installed
 * package without meta-data still yields a notification.
 */
package com.valnetec.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.valnetec.HostSupport;
import com.valnetec.example.ExampleActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest extends PushTestBase {

    @Test
    public void aPushIsAcknowledgedShownAndItsPressOpensTheApp() throws Exception {
        initAndRegister();
        server.push(APP_ID, "com.valnetec.example", "m1", "", "Hello");
        // The acknowledgement echoes the pushed message id under msg.msgid.
        JSONObject ack = HostSupport.await("ack", () -> server.received(1006)).get(0);
        assertEquals("m1", ack.getJSONObject("msg").getString("msgid"));
        assertEquals(0, ack.getInt("ret_code"));
        assertEquals("m1", HostSupport.await("receive event", () -> collector.events("cc_push_receive_push")).get(0)
                .getJSONObject("p").getString("msgId"));

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = HostSupport.await("notification", () -> shadowOf(manager).getAllNotifications());
        // The push had an empty title, yet the shown title is "CC Example", so the title is not
        // taken from the push text.
        assertEquals("CC Example", shadowOf(shown.get(0)).getContentTitle());
        assertEquals("Hello", shadowOf(shown.get(0)).getContentText());

        // of two notifications, the older one pressed reports its own message
        server.push(APP_ID, "com.valnetec.example", "m1b", "", "Later");
        // Waiting for both notifications makes sure the second exists before the first is pressed,
        // so an intent overwritten by the later push would report m1b.
        HostSupport.await("second notification", () -> shadowOf(manager).getAllNotifications().size() == 2);
        shown.get(0).contentIntent.send();
        Intent started = HostSupport.await("launcher started",
                () -> shadowOf(activity.getApplication()).getNextStartedActivity());
        assertEquals(ExampleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("m1", HostSupport.await("click event", () -> collector.events("cc_push_notification_onclick"))
                .get(0).getJSONObject("p").getString("msgId"));

        server.push(APP_ID, "com.not.installed", "m2", "Title", "Hi");
        JSONObject notShown = HostSupport.await("not shown", () -> collector.events("cc_push_not_show_notification")).get(0);
        // com.not.installed is not installed, so the service reports why it skipped the
        // notification instead of showing one.
        assertEquals("not+exist", notShown.getJSONObject("p").getString("reason"));

        HostSupport.showOnTop(activity, "com.valnetec.example");
        server.push(APP_ID, "com.valnetec.example", "m3", "Title", "Hi");
        // The second not-shown event marks m3 as handled; the count of two notifications below
        // then shows it added none.
        HostSupport.await("in front", () -> collector.events("cc_push_not_show_notification").size() == 2);
        assertEquals("foreground", collector.events("cc_push_not_show_notification").get(1).getJSONObject("p").getString("reason"));
        assertEquals(2, shadowOf(manager).getAllNotifications().size());

        // an app whose manifest has no meta-data still gets its notification
        PackageInfo bare = new PackageInfo();
        bare.packageName = "com.valnetec.bare";
        bare.applicationInfo = new ApplicationInfo();
        bare.applicationInfo.packageName = bare.packageName;
        // The bare package's ApplicationInfo keeps its default null metaData, which is the case
        // the notification path must tolerate.
        shadowOf(activity.getPackageManager()).installPackage(bare);
        // The SHOW broadcast is addressed to this app's own package and names the target package,
        // title and text as extras.
        activity.sendBroadcast(new Intent("com.valnetec.push.service.action.notification.SHOW")
                .setPackage(activity.getPackageName()).putExtra("package", "com.valnetec.bare")
                .putExtra("notify_title", "T").putExtra("notify_text", "Bare"));
        HostSupport.await("third notification", () -> shadowOf(manager).getAllNotifications().size() == 3);
    }
}
