package com.zenrimex.android.sdk.ads;

import android.app.Activity;

import com.valbevan.PostApocalypseBakery.AppHost;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** The SDK pointed at the stand-in server by the host, on a plain activity. */
public abstract class YumiServerTest {
    protected Activity activity;

    @Before
    public void pointAtStandIn() {
        AppHost.startServer();
        AppHost.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    protected static void await(BooleanSupplier done) {
        AppHost.waitFor(done, 10000);
    }
}
