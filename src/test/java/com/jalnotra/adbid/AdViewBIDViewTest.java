package com.jalnotra.adbid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdViewBIDViewTest {
    private final AdViewEvents events = new AdViewEvents();

    @Before
    public void setUp() {
        AdViewEvents.pointAtServer();
    }

    @Test
    public void bannerInALayoutShowsReportsTakesAClickAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout layout = new FrameLayout(activity);
        activity.setContentView(layout);
        AdViewBIDView banner = new AdViewBIDView(activity, "app-1", AdViewBIDView.BANNER_AUTO_FILL, false);
        banner.setOnAdViewListener(events);
        layout.addView(banner);
        events.waitFor("displayed");
        AdViewEvents.waitForHit("/jalnotra/img/icon.png");
        AdViewEvents.waitForHit("/jalnotra/agent/display");
        AdViewEvents.tap(banner, banner.getWidth() / 2f, banner.getHeight() / 2f);
        AdViewEvents.waitForHit("/jalnotra/agent/click");
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("/jalnotra/landing"));
        AdViewEvents.tap(banner.findViewById(10006), 1, 1);
        List<String> afterAd = events.seen.subList(events.seen.indexOf("received"), events.seen.size());
        assertEquals(Arrays.asList("received", "displayed", "clicked", "closed"), afterAd);
    }
}
