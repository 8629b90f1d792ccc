package com.valnetec;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.valnetec.push.service.CCPushService;

import java.time.Duration;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part that a device does by itself: install-time permissions, a network, a mounted SD
 * card, a task in front. And a bounded wait for the SDK's asynchronous work.
 */
public final class HostSupport {

    public static Application prepare(String network) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_TASKS,
                Manifest.permission.INTERNET);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A fixed Android id keeps device ids repeatable; AnalyseDeviceIdTest caches the same
        // value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        setNetwork(app, network);
        // Every test starts with the launcher in front; showOnTop changes it.
        showOnTop(app, "com.android.launcher");
        return app;
    }

    /** The package of the task in front, as the activity manager reports it. */
    public static void showOnTop(Context context, String pkg) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".Main");
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** "wifi", "4g" or "none". */
    public static void setNetwork(Context context, String network) {
        // "none", and any other word, leaves no active network.
        NetworkInfo info = null;
        if ("wifi".equals(network)) {
            info = connected(ConnectivityManager.TYPE_WIFI, 0, "WIFI", "");
        } else if ("4g".equals(network)) {
            info = connected(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "MOBILE", "LTE");
        }
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(info);
    }

    private static NetworkInfo connected(int type, int subtype, String typeName, String subtypeName) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype,
                true, NetworkInfo.State.CONNECTED);
        // newInstance takes no type names, so they are set by reflection for the SDK to read.
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        ReflectionHelpers.setField(info, "mSubtypeName", subtypeName);
        return info;
    }

    /** The push service as the host runs it: created at its first start, then given each command. */
    public static ServiceController<CCPushService> pushService;

    /** Hands each intent given to startService to CCPushService, as Android would. */
    public static void deliverServiceStarts() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // pushService is static, so the first intent of the process creates the service and
            // later ones reuse it, as Android creates a service only once.
            if (pushService == null) {
                pushService = Robolectric.buildService(CCPushService.class, intent).create();
            }
            pushService.withIntent(intent).startCommand(0, 1);
        }
    }

    /**
     * Lets time pass on the host as on a device: the real clock, and the looper clock that delayed
     * messages wait on; the main looper runs what is due, broadcasts among it, and
     * services are started.
     */
    public static void pass(long millis) throws InterruptedException {
        // Steps of 50 ms let background threads run in real time while the looper clock keeps
        // pace; the total rounds up, so pass(120) runs three steps, 150 ms.
        for (long passed = 0; passed < millis; passed += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            deliverServiceStarts();
        }
    }

    /** Polls until the check gives a value that is not null, false or empty; 30 seconds at most. */
    public static <T> T await(String what, Callable<T> check) throws Exception {
        // The deadline is on the real clock, whatever pass does to the looper clock.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            T value = check.call();
            // Only a Collection counts as empty; an empty String is returned at once.
            if (value != null && !Boolean.FALSE.equals(value)
                    && !(value instanceof Collection && ((Collection<?>) value).isEmpty())) {
                return value;
            }
            pass(50);
        }
        // fail throws, so the return below is never reached.
        fail("timed out waiting for " + what);
        return null;
    }
}
