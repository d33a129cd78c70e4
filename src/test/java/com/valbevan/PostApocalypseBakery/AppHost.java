package com.valbevan.PostApocalypseBakery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.brineria.gameworks_adsdk.data.GWADLocalData;
import com.brineria.gameworks_adsdk.gwadsdkcore.GWADConsts;
import com.brineria.gwjniutils.gwcoreutils.permission.PermissionActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The Android host's part for tests and the start: starts the stand-in server, points the app's
 * settings at it, sets up the device's media ({@link DeviceMedia}), launches the manifest's launcher
 * activity and answers the permission requests as a user tapping Allow (or Deny) would.
 */
public final class AppHost {
    private AppHost() {}

    /**
     * Gives the next test a fresh app, as a new process would: the last test's app threads done,
     * static state back to its initial values, server log cleared, main looper emptied.
     */
    public static void reset() {
        FreshProcess.restore();
        com.dorrarex.SDK.SdkHost.reset();
        StandInServer.reset();
        // Work a previous test's threads posted to the main looper belongs to that test's app.
        ((org.robolectric.shadows.ShadowPausedMessageQueue) org.robolectric.shadow.api.Shadow.extract(
                Looper.getMainLooper().getQueue())).reset();
    }

    /** Sets a static field ("class#field"); nothing when the class is not built. */
    private static void setStatic(String entry, Object value) {
        String[] cf = entry.split("#");
        try {
            java.lang.reflect.Field f = Class.forName(cf[0]).getDeclaredField(cf[1]);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ClassNotFoundException e) {
            // not built
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(entry, e);
        }
    }

    /** Starts the stand-in server and points the settings at it; returns its base URL. */
    public static String startServer() {
        String url = StandInServer.start();
        GWADLocalData.configUrl = url + "api/adc/";
        // -Dvalretix.config=networks/ serves the mediation config under stubs/standin/data/networks/.
        setStatic("com.valretix.ValretixAdsConfig#CONFIG_HOST", url + System.getProperty("valretix.config", "valretix/"));
        setStatic("com.valretix.ValretixAdsConfig#STAT_HOST", url + "valretix/");
        com.zenlelix.tyrantdb.TyrantdbGameTracker.setHost(url + "tyrantdb/");
        com.jalnotra.util.AdNetworkUtil.setServerHost(url + "jalnotra");
        System.setProperty("dorrarex.host", url + "dorrarex/");
        System.setProperty(com.zenrimex.android.sdk.ads.self.config.AdServer.SETTING, url + "zenrimex/api");
        return url;
    }

    /**
     * Signs the installed package as an unknown signer would: with a certificate that is no build's
     * (the first CA certificate of the JDK's trust store).
     */
    public static void signAsUnknown() {
        Application app = RuntimeEnvironment.getApplication();
        try (java.io.InputStream in = new java.io.FileInputStream(
                System.getProperty("java.home") + "/lib/security/cacerts")) {
            java.security.KeyStore store = java.security.KeyStore.getInstance("PKCS12");
            store.load(in, null);
            java.security.cert.Certificate cert = store.getCertificate(store.aliases().nextElement());
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new android.content.pm.Signature[]{new android.content.pm.Signature(cert.getEncoded())};
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Creates the manifest's services and hands their binders to bindService, as the system does
     * (Robolectric alone connects with a null binder).
     */
    public static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            android.content.pm.ServiceInfo[] services = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_SERVICES).services;
            for (android.content.pm.ServiceInfo info : services == null ? new android.content.pm.ServiceInfo[0] : services) {
                Class<? extends android.app.Service> cls;
                try {
                    cls = Class.forName(info.name).asSubclass(android.app.Service.class);
                } catch (ClassNotFoundException e) {
                    continue; // not built
                }
                org.robolectric.android.controller.ServiceController<? extends android.app.Service> controller =
                        Robolectric.buildService(cls).create();
                android.os.IBinder binder = controller.get().onBind(new Intent(app, cls));
                if (binder == null) {
                    controller.destroy();
                } else {
                    shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, cls), binder);
                }
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Builds and shows the launcher activity named by the manifest. */
    public static Activity launchSplash() {
        reset();
        DeviceMedia.install();
        // The manifest targets SDK 28: Android 10 and later give such an app legacy external storage.
        org.robolectric.shadows.ShadowEnvironment.setIsExternalStorageLegacy(true);
        startServer();
        signAsUnknown();
        bindServices();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println(">>> launching " + launch.getComponent().getClassName());
        return start(launch).get();
    }

    /** From the launcher to GameMainActivity with every permission granted and the ad box started. */
    public static GameMainActivity launch() {
        return launchFrom(launchSplash());
    }

    /** The rest of {@link #launch()}, from a launcher activity shown by {@link #launchSplash()}. */
    public static GameMainActivity launchFrom(Activity splash) {
        idle(3000);
        answerPermissions(splash, true);
        Intent next = shadowOf(splash).getNextStartedActivity();
        GameMainActivity main = (GameMainActivity) start(next).get();
        System.out.println(">>> " + main.getClass().getName() + " created");
        answerPermissions(main, true);
        final File cache = new File(main.getFilesDir(), GWADConsts.GWAD_DATA_CACHE_CONFIG);
        waitFor(cache::exists, 10000);
        idle(2500);
        return main;
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * If {@code from} started the permission activity, lets it make its request and answers it.
     * Returns whether there was a request.
     */
    public static boolean answerPermissions(Activity from, boolean allow) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        if (intent == null || intent.getComponent() == null
                || !PermissionActivity.class.getName().equals(intent.getComponent().getClassName())) {
            return false;
        }
        shadowOf(from).getNextStartedActivity();
        Activity asking = start(intent).get();
        shadowOf(asking).getNextStartedActivity(); // the system's permission screen
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        System.out.println(">>> " + from.getClass().getSimpleName() + " asks for " + java.util.Arrays.toString(request.requestedPermissions)
                + (allow ? ": Allow" : ": Deny"));
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, -1);
        }
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle(0);
        return true;
    }

    /**
     * A DownloadManager request as Android 10 and later make it: an app that targets SDK 28 and has
     * legacy external storage saves into a folder of its choice there (Robolectric's request allows
     * the standard folders alone, as for an app that targets SDK 29).
     */
    @org.robolectric.annotation.Implements(android.app.DownloadManager.Request.class)
    public static class DownloadRequest extends org.robolectric.shadows.ShadowDownloadManager.ShadowRequest {
        @org.robolectric.annotation.RealObject
        private android.app.DownloadManager.Request request;

        @org.robolectric.annotation.Implementation
        @Override
        protected android.app.DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) throws Exception {
            if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 29
                    || !android.os.Environment.isExternalStorageLegacy()) {
                return super.setDestinationInExternalPublicDir(dirType, subPath);
            }
            File dir = android.os.Environment.getExternalStoragePublicDirectory(dirType);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IllegalStateException("Unable to create directory: " + dir.getAbsolutePath());
            }
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }

    /** Runs the main looper's tasks due within the next {@code millis} ms of its clock. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits (in real time) for work on other threads, running the main looper meanwhile. */
    public static void waitFor(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            idle(0);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        idle(0);
    }
}
