package com.jalnotra.adbid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdInstlBIDViewTest {
    private final AdViewEvents events = new AdViewEvents();
    private Activity activity;

    @Before
    public void setUp() {
        AdViewEvents.pointAtServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void interstitialLoadsShowsTakesAClickAndCloses() {
        AdInstlBIDView instl = new AdInstlBIDView(activity, "app-1", true);
        instl.setOnAdInstlListener(events);
        events.waitFor("received");
        instl.showInstl(activity);
        assertNotNull(instl.getParent());
        AdViewEvents.waitForHit("/jalnotra/agent/display");
        AdViewEvents.tap(instl.findViewById(30001), 5, 5);
        AdViewEvents.waitForHit("/jalnotra/agent/click");
        AdViewEvents.tap(instl.findViewById(30002), 1, 1);
        assertEquals(Arrays.asList("received", "displayed", "clicked", "closed"), events.seen);
        instl.removeView(instl);
        assertNull(instl.getParent());
    }

    @Test
    public void aServerRefusalReachesTheListener() {
        StandInServer.answer("/jalnotra/agent/getBidAd", 200, "{\"res\":0,\"mg\":\"no ad for this app\"}");
        new AdInstlBIDView(activity, "app-1", true).setOnAdInstlListener(events);
        events.waitFor("failed:no ad for this app");
    }
}
