package com.valretix.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brineria.gameworks_adsdk.data.GWADLocalData;
import com.brineria.gameworks_adsdk.gwadsdk_valretix.R;
import com.brineria.gameworks_adsdk.gwadsdkcore.GWADBox;
import com.brineria.gameworks_adsdk.gwadsdkcore.GWADSDKFactory;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRewardListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADTemplate;
import com.brineria.gameworks_adsdk.gwadsdkunitybridge.UnityBridge;
import com.jalnotra.util.AdNetworkUtil;
import com.jalnotra.video.vast.activity.VASTAdActivity;
import com.valbevan.PostApocalypseBakery.AppHost;
import com.valretix.ValretixAdsConfig;
import com.valretix.factory.InterstitialFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The AdView SDK from the app's start, with a mediation config that names Adview for every block. */
@RunWith(RobolectricTestRunner.class)
public class AdviewStartTest {
    private final List<String> results = new ArrayList<>();
    private Activity main;

    @Before
    public void setUp() {
        AdNetworkUtil.setServerHost(StandInServer.start() + "jalnotra");
        System.setProperty("valretix.config", "jalnotra/config/");
        InterstitialFactory.onDestory();
        // A fresh process: the Adview interstitial's one-shot preload gate is open again.
        ValretixAdsConfig.adviewStatus = true;
        ShadowLog.clear();
        main = AppHost.launch();
        UnityBridge.GetInstance().initialize();
    }

    @After
    public void tearDown() {
        System.clearProperty("valretix.config");
        AppHost.reset();
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        AppHost.idle(0);
    }

    @Test
    public void interstitialShowsAndTheVideoPlaysRewardsAndReportsToUnity() {
        IGameworksADTemplate box = GWADSDKFactory.getCustomADSDK("valretix");
        AppHost.waitFor(() -> box.isInstAdAvaliable() && box.isVideoAdAvaliable(), 10000);

        UnityBridge.GetInstance().showInterstitialAd();
        AppHost.idle(0);
        tap(main.findViewById(30001));
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().endsWith("/jalnotra/landing"));
        tap(main.findViewById(30002));
        assertNull(main.findViewById(30002));

        GWADBox.setRewardListener(new IGameworksADRewardListener() {
            public void onADRewardSuccess(String adid) { results.add("rewarded"); }
            public void onADRewardFailed(String adid, String msg) { results.add("no reward"); }
        });
        UnityBridge.GetInstance().showVideoAd();
        AppHost.idle(0);
        AdNetworksStartTest.tap("观看");
        Intent started = shadowOf(main).getNextStartedActivity();
        VASTAdActivity player = Robolectric.buildActivity(VASTAdActivity.class, started).setup().get();
        AppHost.idle(1000);
        // the show is reported when the video starts, not when it ends
        assertTrue(unity().toString(), unity().contains("UnitySendMessage(GWADUnityMgr, onShowSuccessCallback, success)"));
        AppHost.idle(15000);
        player.findViewById(10002).performClick();
        AppHost.idle(0);
        assertEquals(List.of("rewarded"), results);
        assertTrue(unity().toString(), unity().contains("UnitySendMessage(GWADUnityMgr, onADCloseCallback, success)"));
    }

    private static List<String> unity() {
        List<String> unity = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            unity.add(item.msg);
        return unity;
    }

    @Test
    public void splashShowsInTheSplashHostAndReportsItsDisplay() {
        GWADLocalData.GetInstance().writeProperty("valretix.is_inst_ad_splash", "true");
        GWADBox.showInterstitialAd(main);
        Activity host = AppHost.start(shadowOf(main).getNextStartedActivity()).get();
        ViewGroup container = host.findViewById(R.id.valretix_splash_ad_container_layout);
        AppHost.waitFor(() -> container.findViewById(70010) != null, 10000);
        assertTrue(container.findViewById(70010).isShown());
        AppHost.waitFor(() -> !StandInServer.hits("/jalnotra/agent/display").isEmpty(), 5000);
        AppHost.idle(3000);
        AppHost.waitFor(host::isFinishing, 10000);
    }
}
