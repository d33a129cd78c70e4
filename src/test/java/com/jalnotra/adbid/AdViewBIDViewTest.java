package com.jalnotra.adbid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.jalnotra.KyAdBaseView;
import com.valbevan.PostApocalypseBakery.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdViewBIDViewTest {
    private final AdViewEvents events = new AdViewEvents();

    @Before
    public void setUp() {
        AdViewEvents.pointAtServer();
    }

    /** Runs the views' scheduled loads a hundred times sooner: 15 s become 150 ms. */
    private static void quickScheduler() {
        KyAdBaseView.reqScheduler = new ScheduledThreadPoolExecutor(1) {
            @Override
            public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
                return super.schedule(command, unit.toMillis(delay) / 100, TimeUnit.MILLISECONDS);
            }
        };
    }

    private static AdViewBIDView bannerIn(Activity activity, AdViewEvents events) {
        FrameLayout layout = new FrameLayout(activity);
        activity.setContentView(layout);
        AdViewBIDView banner = new AdViewBIDView(activity, "app-1", AdViewBIDView.BANNER_AUTO_FILL, false);
        banner.setOnAdViewListener(events);
        layout.addView(banner);
        return banner;
    }

    @Test
    public void bannerInALayoutShowsReportsTakesAClickAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdViewBIDView banner = bannerIn(activity, events);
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

    /** An inline banner reports an ad's impression when it is shown, and so each ad that a refresh brings. */
    @Test
    public void anInlineBannerReportsTheImpressionOfEachAdItShows() {
        quickScheduler();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout layout = new FrameLayout(activity);
        activity.setContentView(layout);
        AdViewBIDView banner = new AdViewBIDView(activity, "app-1", AdViewBIDView.BANNER_AUTO_FILL, true);
        banner.setOnAdViewListener(events);
        banner.setReFreshTime(15);
        layout.addView(banner);
        events.waitFor("received");
        banner.setVisibility(View.INVISIBLE);
        banner.setVisibility(View.VISIBLE);
        AppHost.waitFor(() -> StandInServer.hits("/jalnotra/agent/display").size() == 1, 5000);
        int ads = Collections.frequency(events.seen, "received");
        AppHost.waitFor(() -> Collections.frequency(events.seen, "received") > ads, 10000);
        banner.setVisibility(View.INVISIBLE);
        banner.setVisibility(View.VISIBLE);
        AppHost.waitFor(() -> StandInServer.hits("/jalnotra/agent/display").size() == 2, 5000);
    }

    @Test
    public void aFirstLoadWaitsOutNoNetworkAndALockedScreen() throws Exception {
        quickScheduler();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setinRestrictedInputMode(true);
        bannerIn(activity, events);
        Thread.sleep(500);
        shadowOf(cm).setActiveNetworkInfo(network);
        Thread.sleep(500);
        assertTrue(StandInServer.hits("/jalnotra/agent/getBidAd").isEmpty());
        shadowOf(keyguard).setinRestrictedInputMode(false);
        events.waitFor("received");
    }

    @Test
    public void aBannerThatFailsToRenderRefreshesAndAnHttpsPageIsOpened() {
        quickScheduler();
        AdViewBIDView banner = bannerIn(Robolectric.buildActivity(Activity.class).setup().get(), events);
        banner.setReFreshTime(15);
        events.waitFor("received");
        StandInServer.answer("/jalnotra/agent/getBidAd", 200, "{\"res\":1,\"ad\":[{\"adi\":\"jb-2\",\"at\":9}]}");
        AppHost.waitFor(() -> events.seen.stream().anyMatch(e -> e.startsWith("failed:java.lang")), 10000);
        StandInServer.answer("/jalnotra/agent/getBidAd", 200, "{\"res\":1,\"ad\":[{\"adi\":\"jb-3\",\"at\":4,\"xs\":\"https://ads.example/page\"}]}");
        AppHost.waitFor(() -> banner.findViewById(20003) != null, 10000);
        WebView page = banner.findViewById(20003);
        assertEquals("https://ads.example/page", shadowOf(page).getLastLoadedUrl());
        assertNull(shadowOf(page).getLastLoadData());
    }
}
