package com.zenrimex.android.sdk.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zenrimex.android.sdk.ads.self.config.AdServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import standin.StandInServer;

/** Points the SDK at the stand-in server and waits for its answers on the main looper. */
public abstract class YumiServerTest {
    protected Activity activity;

    @Before
    public void pointAtStandIn() {
        System.setProperty(AdServer.SETTING, StandInServer.start() + "zenrimex/api");
        StandInServer.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void resetServer() {
        StandInServer.reset();
    }

    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
