package com.dorrarex.SDK;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.valbevan.PostApocalypseBakery.AppHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test host for the SDK: a fresh SDK state per test (its singletons outlive a test in Robolectric's
 * shared class loader), the stand-in server as its host, and a started SDK.
 */
final class SdkHost {
    static final String APP_ID = "standin-app";

    private SdkHost() {
    }

    private static void set(Class<?> cls, Object target, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** Drops what the SDK kept from an earlier test and points it at the stand-in server. */
    static void reset() throws Exception {
        Dorrarex sdk = Dorrarex.sharedInstance();
        for (Field f : Dorrarex.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) || f.getType() == Application.ActivityLifecycleCallbacks.class) {
                continue;
            }
            f.setAccessible(true);
            Class<?> t = f.getType();
            f.set(sdk, t == boolean.class ? Boolean.FALSE : t == long.class ? Long.valueOf(0) : t == int.class
                    ? Integer.valueOf(0) : t == float.class ? Float.valueOf(0) : t == Map.class ? new HashMap<>()
                    : t == List.class ? new ArrayList<>() : null);
        }
        set(Dorrarex.class, sdk, "sessionPending", true);
        set(DbManager.class, null, "instance", null);
        set(FileCache.class, null, "instance", null);
        set(ApiClient.class, null, "instance", null);
        for (String name : new String[]{"splashItem", "preloadAds", "downloadManager"}) {
            set(PreloadAdManager.class, PreloadAdManager.getInstance(), name, null);
        }
        for (String name : new String[]{"adsEndpoint", "reportEndpoint", "exceptionEndpoint", "logEndpoint",
                "sessionStartEndpoint", "sessionEndEndpoint"}) {
            set(Endpoints.class, null, name, "");
        }
        set(NetworkUtils.class, null, "receiver", null);
        set(NetworkUtils.class, null, "listener", null);
        StandInServer.reset();
        System.setProperty("dorrarex.host", StandInServer.start() + "dorrarex/");
    }

    /** A fresh SDK started on a new activity, with its config and preload done. */
    static Activity startWithPreload(DorrarexVideoADListener listener) throws Exception {
        reset();
        return start(listener);
    }

    /** Starts the SDK (already reset) on a new activity and waits for its config and preload. */
    static Activity start(DorrarexVideoADListener listener) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dorrarex.sharedInstance().addEventListeners(listener);
        Dorrarex.sharedInstance().startWithAppID(activity, APP_ID, "standin-secret");
        AppHost.waitFor(() -> PreloadAdManager.getInstance().getNextAd() != null && !Dorrarex.sharedInstance().getPrefsStore().isFirstLoad(), 15000);
        return activity;
    }

    /** Requests to the stand-in server whose path contains the given part. */
    static int hits(String pathPart) {
        return StandInServer.hits(pathPart).size();
    }

    /** The activity the app started last, built and shown. */
    static Activity nextActivity() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return AppHost.start(next).get();
    }
}
