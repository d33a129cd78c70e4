package com.valretix.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.brineria.gameworks_adsdk.gwadsdkcore.GWADBox;
import com.brineria.gameworks_adsdk.gwadsdkcore.GWADSDKFactory;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRewardListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADTemplate;
import com.brineria.gameworks_adsdk.gwadsdkunitybridge.UnityBridge;
import com.valbevan.PostApocalypseBakery.AppHost;
import com.valretix.factory.InterstitialFactory;
import com.zenrimex.android.sdk.ads.self.activity.YumiFullScreenActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** From the app's start with a mediation config that names Yumi, as Unity asks for ads. */
@RunWith(RobolectricTestRunner.class)
public class YumiStartTest {

    @After
    public void tearDown() {
        System.clearProperty("valretix.config");
        AppHost.reset();
        InterstitialFactory.onDestory();
    }

    @Test
    public void yumiMediaRewardsAndInterstitialShowsThroughTheMediation() {
        System.setProperty("valretix.config", "zenrimex/config/");
        InterstitialFactory.onDestory();
        ShadowLog.clear();
        Activity main = AppHost.launch();
        UnityBridge.GetInstance().initialize();
        IGameworksADTemplate box = GWADSDKFactory.getCustomADSDK("valretix");
        AppHost.waitFor(() -> box.isInstAdAvaliable() && box.isVideoAdAvaliable(), 10000);

        List<String> rewards = new ArrayList<>();
        GWADBox.setRewardListener(new IGameworksADRewardListener() {
            public void onADRewardSuccess(String adid) { rewards.add(adid); }
            public void onADRewardFailed(String adid, String msg) { rewards.add(msg); }
        });
        UnityBridge.GetInstance().showVideoAd();
        AppHost.idle(0);
        AdNetworksStartTest.tap("观看");
        Intent started = shadowOf(main).getNextStartedActivity();
        while (!YumiFullScreenActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(main).getNextStartedActivity();
        }
        Activity screen = AppHost.start(started).get();
        AppHost.idle(16000);
        screen.onBackPressed();
        AppHost.idle(0);
        assertEquals(List.of("onShowSuccessCallback", "onADCloseCallback"), AdNetworksStartTest.unityMessages());
        assertEquals(List.of("success"), rewards);

        // The interstitial shows in Yumi's dialog; the mediation hands its events to no one but the
        // report server.
        UnityBridge.GetInstance().showInterstitialAd();
        AppHost.idle(0);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        AdNetworksStartTest.tap("关闭");
        assertFalse(shown.isShowing());
        AppHost.waitFor(() -> yumiReports("07") == 2, 5000);
    }

    /** Yumi's reports of one event type (video and interstitial) at the mediation's report server. */
    private static int yumiReports(String eventType) {
        int found = 0;
        for (StandInServer.Hit hit : StandInServer.hits("adx/v1/reportAdx")) {
            found += hit.body.contains("\"eventType\":\"" + eventType + "\"") && hit.body.contains("\"dspId\":\"Yumi\"") ? 1 : 0;
        }
        return found;
    }
}
