package com.jalnotra.adbid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valbevan.PostApocalypseBakery.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdSpreadBIDViewTest {
    private final AdViewEvents events = new AdViewEvents();
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() {
        AdViewEvents.pointAtServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    private AdSpreadBIDView show() {
        AdSpreadBIDView spread = new AdSpreadBIDView(activity, "app-1", container);
        spread.setSpreadNotifyType(AdSpreadBIDView.NOTIFY_COUNTER_NUM);
        spread.setOnAdSpreadListener(events);
        events.waitFor("received");
        return spread;
    }

    @Test
    public void splashShowsTheImageCountsDownAndOpensTheAdOnATap() {
        show();
        assertEquals(Arrays.asList("received", "displayed"), events.seen);
        String query = StandInServer.hits("/jalnotra/agent/getBidAd").get(0).query;
        assertTrue(query, query.contains("&an=Post+Apocalypse+Bakery&aid=app-1&") && query.contains("&to="));
        AdViewEvents.waitForHit("/jalnotra/agent/display");
        AdViewEvents.waitForHit("/jalnotra/track/show");
        assertEquals("3s 跳过", ((TextView) container.findViewById(70008)).getText().toString());
        AdViewEvents.tap(container.findViewById(70010), 10, 10);
        assertEquals("clicked", events.seen.get(2));
        AdViewEvents.waitForHit("/jalnotra/agent/click");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertTrue(opened.getDataString().endsWith("/jalnotra/landing"));
    }

    @Test
    public void splashClosesWhenItsTimeIsUpOrOnSkip() {
        show();
        AppHost.idle(3000);
        assertEquals("timeUp", events.seen.get(events.seen.size() - 1));
        events.seen.clear();
        container.removeAllViews();
        show();
        AppHost.idle(2000);
        TextView skip = container.findViewById(70008);
        AdViewEvents.tap(skip, 1, 1);
        assertEquals("skipped", events.seen.get(events.seen.size() - 1));
    }
}
