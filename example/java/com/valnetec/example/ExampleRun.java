/*
 * Drives the example end to end in a single test. It loads the input properties, starts the
 * collector, settings and push server stubs, and builds ExampleActivity. It then runs analytics
 * events, a timed event and a mission, tag and alias calls, a pushed notification and its press,
 * and finally a pause. After each step it waits through HostSupport.await for the callbacks or
 * stub records that step causes, then prints them. The finally block stops the stubs whatever
 * happens.
 */
package com.valnetec.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.valnetec.HostSupport;
import com.valnetec.push.service.DeviceInfo;
import com.valnetec.push.service.PushMessageHandler;
import com.valnetec.stubs.CollectorStub;
import com.valnetec.stubs.PushServerStub;
import com.valnetec.stubs.SettingsStub;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start command: runs the example app under Robolectric against the stand-ins of
 * stubs/, with the inputs of example/inputs.properties (or -Dexample.inputs), and prints what came
 * back. The host's part is HostSupport's: services started, broadcasts delivered, time passing.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    private static List<String> list(Properties inputs, String key) {
        // Splits a comma list and trims spaces around each comma, so "a , b" gives [a, b]. A
        // missing key gives a list holding one empty string, not an empty list.
        return Arrays.asList(inputs.getProperty(key, "").split("\\s*,\\s*"));
    }

    /** How many callbacks a tag request brings: one for the refused names, one from the server. */
    private static int answers(List<String> tags) {
        int valid = 0;
        for (String tag : tags) {
            valid += DeviceInfo.isValidName(tag) ? 1 : 0;
        }
        // Mirrors PushServiceImpl.sendTags, which refuses invalid names in one broadcast and sends
        // the valid ones in one packet. With 2 valid and 1 invalid the result is 1 + 1 = 2, with
        // all valid it is 1 + 0 = 1, and an empty list gives 0.
        return (valid > 0 ? 1 : 0) + (valid < tags.size() ? 1 : 0);
    }

    private static void awaitCallbacks(String name, int count) throws Exception {
        // Counts only lines that start with the name and a space, so the whole callback name must
        // match. It waits until at least count such lines exist, and lines left by earlier steps
        // count too.
        HostSupport.await(count + " " + name, () -> ExamplePushReceiver.CALLBACKS.stream()
                .filter(line -> line.startsWith(name + " ")).count() >= count);
    }

    @Test
    public void run() throws Exception {
        Properties inputs = new Properties();
        // The file is read as UTF-8, so non-ASCII titles and texts in it keep their characters.
        try (InputStreamReader in = new InputStreamReader(
                new FileInputStream(System.getProperty("example.inputs", "example/inputs.properties")), "UTF-8")) {
            inputs.load(in);
        }
        CollectorStub collector = new CollectorStub();
        SettingsStub settings = new SettingsStub();
        PushServerStub server = new PushServerStub(30);
        // a one-byte cache limit sends the session (cc_active, cached at pause) at once
        settings.put("example_aid", new JSONObject("{\"analyse\":{\"size\":\"1\"}}"));
        try {
            HostSupport.prepare("wifi");
            // setup() takes the activity through create, start and resume, so onCreate has already
            // called init and startPush when it returns.
            ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
            ExampleActivity activity = controller.get();
            // Push start is reported asynchronously, so the run waits for onStartPush before any
            // tag or alias call.
            awaitCallbacks("onStartPush", 1);

            for (String event : list(inputs, "events")) {
                activity.sendEvent(event, "example");
            }
            activity.beginEvent(inputs.getProperty("timed_event"));
            // Time passes between begin and end, so the timed event closes with a nonzero span.
            HostSupport.pass(1100);
            activity.endEvent(inputs.getProperty("timed_event"));
            activity.playMission(inputs.getProperty("account"), inputs.getProperty("mission"));

            // All three requests go out before any wait. Each wait counts only its own callback
            // name, so the order in which answers arrive does not matter.
            activity.setTags(list(inputs, "tags"));
            activity.deleteTags(list(inputs, "delete_tags"));
            activity.setAlias(inputs.getProperty("alias"));
            awaitCallbacks("onSetTags", answers(list(inputs, "tags")));
            awaitCallbacks("onDelTags", answers(list(inputs, "delete_tags")));
            awaitCallbacks("onSetAlias", 1);
            System.out.println("push server: tags " + server.tags("example_aid") + ", alias " + server.alias("example_aid"));
            activity.deleteAlias();
            awaitCallbacks("onDelAlias", 1);
            System.out.println("push server after delAlias: alias " + server.alias("example_aid"));

            // The message is pushed only once PushMessageHandler.registered is true.
            HostSupport.await("registered", () -> PushMessageHandler.registered);
            server.push("example_aid", activity.getPackageName(), "msg-1", inputs.getProperty("push_title", ""),
                    inputs.getProperty("push_text"));
            NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // Waits until the shadow NotificationManager holds a notification, then takes the
            // first one.
            Notification shown = HostSupport.await("notification", () -> shadowOf(manager).getAllNotifications()).get(0);
            System.out.println("notification: title \"" + shadowOf(shown).getContentTitle() + "\", text \""
                    + shadowOf(shown).getContentText() + "\"");
            // Firing the content intent acts as a press of the notification; the activity it
            // starts is read back from the application's shadow.
            shown.contentIntent.send();
            Intent started = HostSupport.await("press", () -> shadowOf(activity.getApplication()).getNextStartedActivity());
            System.out.println("notification pressed: started " + started.getComponent().getClassName());
            System.out.println("push server: acknowledgements " + server.received(1006));

            // Pausing reports onPause to analytics. The waits then require both the notification
            // click and the cc_active session to reach the collector before anything is printed.
            controller.pause();
            HostSupport.await("click recorded", () -> collector.events("cc_push_notification_onclick"));
            HostSupport.await("session sent", () -> collector.events("cc_active"));
            for (JSONObject gather : server.gathers()) {
                System.out.println("push server: gather post " + gather);
            }
            for (JSONObject upload : collector.uploads()) {
                // Each upload holds an app object and an events array, and every event is printed
                // with the app's "7" value.
                JSONArray events = upload.getJSONArray("events");
                for (int i = 0; i < events.length(); i++) {
                    System.out.println("collector: app " + upload.getJSONObject("app").getString("7") + " event "
                            + events.getJSONObject(i));
                }
            }
        } finally {
            // The stubs are stopped in the finally block, so a failed wait still stops them.
            collector.stop();
            settings.stop();
            server.stop();
        }
    }
}
