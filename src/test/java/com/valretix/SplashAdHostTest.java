package com.valretix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.brineria.gameworks_adsdk.data.GWADLocalData;
import com.brineria.gameworks_adsdk.gwadsdk_valretix.R;
import com.brineria.gameworks_adsdk.gwadsdk_valretix.SplashAdContentActivity;
import com.brineria.gameworks_adsdk.gwadsdkcore.GWADBox;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;
import com.valbevan.PostApocalypseBakery.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * With valretix.is_inst_ad_splash on, the plugin shows its interstitial through the splash host.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdHostTest {

    @After
    public void tearDown() {
        AppHost.reset();
    }

    @Test
    public void interstitialInSplashModeRunsInTheSplashHostAndReportsBack() {
        Activity main = AppHost.launch();
        GWADLocalData.GetInstance().writeProperty("valretix.is_inst_ad_splash", "true");
        final List<String> results = new ArrayList<>();
        GWADBox.setAdListener(new IGameworksADShowListener() {
            @Override
            public void onShowSuccess(String s) {
                results.add("success");
            }

            @Override
            public void onShowFailed(String code, String msg) {
                results.add("failed " + msg);
            }

            @Override
            public void onADComplete(String s) {
            }

            @Override
            public void onADClick(String s) {
            }

            @Override
            public void onADClose(String s) {
            }
        });

        GWADBox.showInterstitialAd(main);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashAdContentActivity.class.getName(), intent.getComponent().getClassName());
        Activity splash = AppHost.start(intent).get();
        AppHost.idle(0);
        ViewGroup container = splash.findViewById(R.id.valretix_splash_ad_container_layout);
        assertEquals(1, container.getChildCount());

        // The host closes itself at the latest 6 s after the show (a real-time timer).
        AppHost.waitFor(splash::isFinishing, 10000);
        assertEquals(results.toString(), 1, results.size());
    }
}
