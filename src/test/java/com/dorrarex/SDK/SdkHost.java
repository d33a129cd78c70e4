package com.dorrarex.SDK;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.VideoView;

import com.valbevan.PostApocalypseBakery.AppHost;
import com.valbevan.PostApocalypseBakery.DeviceMedia;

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
public final class SdkHost {
    static final String APP_ID = "standin-app";

    private SdkHost() {
    }

    private static void set(Class<?> cls, Object target, String name, Object value) throws ReflectiveOperationException {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** Drops what the SDK kept from an earlier test and points it at the stand-in server. */
    public static void reset() {
        try {
            resetState();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        StandInServer.reset();
        System.setProperty("dorrarex.host", StandInServer.start() + "dorrarex/");
    }

    private static void resetState() throws ReflectiveOperationException {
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
        // Work still running from an earlier test then finds this test's app, not a stale one.
        set(Dorrarex.class, sdk, "appContext", RuntimeEnvironment.getApplication());
        set(Dorrarex.class, sdk, "prefsStore", new PrefsStore(RuntimeEnvironment.getApplication()));
        set(Dorrarex.class, sdk, "deviceInfo", new AppInfo());
        set(Dorrarex.class, sdk, "advertisingIdHelper", new AdvertisingIdHelper(AdvertisingIdHelper.IdType.ADVERTISING_ID));
        sdk.initApiHandler(RuntimeEnvironment.getApplication());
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
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** A fresh SDK started on a new activity, with its config and preload done. */
    static Activity startWithPreload(DorrarexVideoADListener listener) throws Exception {
        reset();
        return start(listener);
    }

    /** Starts the SDK (already reset) on a new activity and waits for its config and preload. */
    static Activity start(DorrarexVideoADListener listener) {
        DeviceMedia.install();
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

    /** Plays the preloaded video to its end card; returns the player. */
    static Activity playToEndCard(Activity host) throws Exception {
        Dorrarex.sharedInstance().playAD(host);
        return finishVideo(nextActivity());
    }

    /** Lets the player's video play to its end, as the device's media framework plays it. */
    static Activity finishVideo(Activity player) {
        VideoView videoView = VideoTest.find(player.getWindow().getDecorView(), VideoView.class);
        if (!videoView.isPlaying()) {
            throw new AssertionError("the video does not play");
        }
        AppHost.idle(videoView.getDuration());
        return player;
    }

    /** The rows of a table type, read through the SDK's own store. */
    static List<Map> rows(Class<?> type) throws Exception {
        java.util.concurrent.CompletableFuture<List<Map>> result = new java.util.concurrent.CompletableFuture<>();
        DbManager.getInstance(RuntimeEnvironment.getApplication()).findAll(type, new ResultCallback() {
            @Override
            public void onSuccess(Object rows) {
                result.complete((List<Map>) rows);
            }

            @Override
            public void onError(Error e) {
                result.completeExceptionally(e);
            }
        }, false);
        return result.get(5, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** Waits until the table holds the given number of rows. */
    static void waitForRows(Class<?> type, int count) {
        AppHost.waitFor(() -> {
            try {
                return rows(type).size() == count;
            } catch (Exception e) {
                return false;
            }
        }, 10000);
    }

    /** Serves a data file of the SDK's stand-in data with some text replaced. */
    static void answerWith(String path, String file, String... replacements) throws Exception {
        String text = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/standin/data/dorrarex/api/" + file)),
                java.nio.charset.StandardCharsets.UTF_8).replace("${standin}/", StandInServer.url());
        for (int i = 0; i < replacements.length; i += 2) {
            text = text.replace(replacements[i], replacements[i + 1]);
        }
        StandInServer.answer(path, 200, text);
    }
}
