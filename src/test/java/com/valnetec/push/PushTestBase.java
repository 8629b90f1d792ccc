package com.valnetec.push;

import android.app.Activity;

import com.valnetec.CCPush;
import com.valnetec.HostSupport;
import com.valnetec.example.ExamplePushReceiver;
import com.valnetec.push.service.PushMessageHandler;
import com.valnetec.stubs.CollectorStub;
import com.valnetec.stubs.PushServerStub;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Starts the push server stand-in (heartbeat every second) and the collector, and the host; the
 * app is the example app, whose receiver keeps the callbacks.
 */
public abstract class PushTestBase {
    protected static final String APP_ID = "example_aid";
    protected PushServerStub server;
    protected CollectorStub collector;
    protected Activity activity;

    @Before
    public void startStubs() throws Exception {
        // A one-second heartbeat interval keeps tests that wait for heartbeats short.
        server = new PushServerStub(1);
        collector = new CollectorStub();
        // The host is prepared with the subclass's network before the activity is built.
        HostSupport.prepare(network());
        // CALLBACKS is static and outlives each test, so it is emptied first.
        ExamplePushReceiver.CALLBACKS.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopStubs() throws Exception {
        // Stopping both servers frees their ports for the next test.
        server.stop();
        collector.stop();
    }

    protected String network() {
        return "wifi";
    }

    /** CCPush.init, then waits until the app is registered on the stand-in. */
    protected void initAndRegister() throws Exception {
        CCPush.init(activity);
        // Polls the static registered flag until it turns true.
        HostSupport.await("registered", () -> PushMessageHandler.registered);
    }

    protected String awaitCallback(String prefix) throws Exception {
        // The first callback with this prefix is removed as it is returned, so waiting twice on
        // one prefix yields two separate callbacks.
        return HostSupport.await(prefix, () -> {
            for (String callback : ExamplePushReceiver.CALLBACKS) {
                if (callback.startsWith(prefix)) {
                    ExamplePushReceiver.CALLBACKS.remove(callback);
                    return callback;
                }
            }
            return null;
        });
    }
}
