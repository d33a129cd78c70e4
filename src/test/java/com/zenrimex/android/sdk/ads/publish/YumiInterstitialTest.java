package com.zenrimex.android.sdk.ads.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.zenrimex.android.sdk.ads.YumiServerTest;
import com.zenrimex.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.zenrimex.android.sdk.ads.publish.listener.IYumiInterstititalListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class YumiInterstitialTest extends YumiServerTest {
    private final List<String> events = new ArrayList<>();

    private YumiInterstitial interstitial() {
        YumiInterstitial interstitial = new YumiInterstitial(activity, "interstitial-slot", true);
        interstitial.setInterstitialEventListener(new IYumiInterstititalListener() {
            public void onInterstitialPrepared() { events.add("prepared"); }
            public void onInterstitialPreparedFailed(LayerErrorCode code) { events.add(code.name()); }
            public void onInterstitialExposure() { events.add("exposure"); }
            public void onInterstitialClicked() { events.add("clicked"); }
            public void onInterstitialClosed() { events.add("closed"); }
        });
        return interstitial;
    }

    @Test
    public void interstitialShowsAndReloadsAfterClose() throws Exception {
        YumiInterstitial interstitial = interstitial();
        interstitial.showInterstitial(true);
        interstitial.requestYumiInterstitial();
        await(() -> events.contains("exposure"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(0).performClick();
        root.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("prepared", "exposure", "clicked", "closed"), events);
        await(() -> events.size() == 5);
        assertEquals("prepared", events.get(4));
        assertEquals(2, StandInServer.hits("/zenrimex/ad").size());
        assertTrue(StandInServer.hits("/zenrimex/ad").get(0).body.contains("\"adLocationID\":\"interstitial-slot\""));
    }

    @Test
    public void failuresNameTheirCause() throws Exception {
        YumiInterstitial interstitial = interstitial();
        StandInServer.answer("/zenrimex/ad", 200, "{\"code\":1002,\"message\":\"bad slot\"}");
        interstitial.requestYumiInterstitial();
        await(() -> events.size() == 1);
        StandInServer.answer("/zenrimex/ad", 200, "{\"code\":0,\"seatbid\":null}");
        interstitial.requestYumiInterstitial();
        await(() -> events.size() == 2);
        StandInServer.answer("/zenrimex/ad", 503, "{}");
        interstitial.requestYumiInterstitial();
        await(() -> events.size() == 3);
        interstitial.showInterstitial(false);
        assertEquals(List.of("ERROR_INTERNAL", "ERROR_NO_FILL", "ERROR_NETWORK_ERROR"), events);
    }
}
