package com.jalnotra.adnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.jalnotra.interfaces.NativeAdCallBack;
import com.jalnotra.obj.NativeAdBean;
import com.jalnotra.util.AdNetworkUtil;
import com.valbevan.PostApocalypseBakery.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdViewNativeTest {
    private List ads;
    private final List<Integer> downloads = new CopyOnWriteArrayList<>();

    private static void waitForHit(String path) {
        AppHost.waitFor(() -> !StandInServer.hits(path).isEmpty(), 5000);
    }

    @Test
    public void nativeAdsArriveAndReportImpressionsClicksAndDownloads() {
        AdNetworkUtil.setServerHost(StandInServer.start() + "jalnotra");
        StandInServer.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdViewNative adViewNative = new AdViewNative(activity, "app-1", "pos-1", new NativeAdCallBack() {
            public void onNativeAdReceived(List list) { ads = list; }
            public void onNativeAdReceiveFailed(String error) { throw new AssertionError(error); }
            public void onDownloadStatusChange(int status) { downloads.add(status); }
        });
        adViewNative.requestAd(2);
        AppHost.waitFor(() -> ads != null, 10000);
        assertEquals(2, ads.size());
        NativeAdBean first = (NativeAdBean) ads.get(0);
        assertEquals("Stand-in landing page", first.getTitle());
        assertTrue(first.getImageUrl().endsWith("/jalnotra/img/banner.png"));
        assertEquals(48, first.getIconWidth());
        assertEquals(48, first.getIconHeight());
        String query = "&" + StandInServer.hits("/jalnotra/agent/getAd").get(0).query;
        assertTrue(query, query.contains("&posId=pos-1") && query.contains("&to="));
        adViewNative.reportImpression(first.getAdId());
        waitForHit("/jalnotra/agent/display");
        waitForHit("/jalnotra/track/display");
        adViewNative.reportClick(first.getAdId());
        waitForHit("/jalnotra/agent/click");
        waitForHit("/jalnotra/track/adclick");
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("/jalnotra/landing"));
        adViewNative.reportClick(((NativeAdBean) ads.get(1)).getAdId());
        AppHost.waitFor(() -> downloads.size() == 2, 5000);
        assertEquals(List.of(4, 8), downloads);
        waitForHit("/jalnotra/media/app.apk");
    }
}
