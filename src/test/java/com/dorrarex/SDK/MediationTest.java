package com.dorrarex.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.brineria.gameworks_adsdk.data.GWADLocalData;
import com.brineria.gameworks_adsdk.gwadsdkcore.GWADBox;
import com.brineria.gameworks_adsdk.gwadsdkcore.GWADSDKFactory;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRewardListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADTemplate;
import com.brineria.gameworks_adsdk.gwadsdkunitybridge.UnityBridge;
import com.valbevan.PostApocalypseBakery.AppHost;
import com.valbevan.PostApocalypseBakery.DeviceMedia;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The SDK from the app's start, with a mediation config that names DorraRex for the video and splash blocks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceMedia.Video.class, DeviceMedia.Retriever.class})
public class MediationTest {
    @After
    public void tearDown() {
        System.clearProperty("valretix.config");
        AppHost.reset();
    }

    /** The rewarded video plays in the SDK's activity; its end reaches the box's reward listener and Unity. */
    @Test
    public void rewardedVideoFromTheStartReachesUnity() throws Exception {
        System.setProperty("valretix.config", "dorrarex/mediation/");
        ShadowLog.clear();
        Activity main = AppHost.launch();
        // A video that ends before the signature check clears the app's data (5 s after the start).
        DeviceMedia.install(2000);
        UnityBridge.GetInstance().initialize();
        IGameworksADTemplate box = GWADSDKFactory.getCustomADSDK("valretix");
        AppHost.waitFor(box::isVideoAdAvaliable, 15000);
        assertTrue(SdkHost.hits("/dorrarex/api/preloadADList") > 0);

        final List<String> rewards = new ArrayList<>();
        GWADBox.setRewardListener(new IGameworksADRewardListener() {
            public void onADRewardSuccess(String adid) { rewards.add(adid); }
            public void onADRewardFailed(String adid, String msg) { rewards.add("failed " + msg); }
        });
        UnityBridge.GetInstance().showVideoAd();
        AppHost.idle(0);
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "观看");
        }
        Activity player = SdkHost.finishVideo(SdkHost.nextActivity());
        VideoTest.find(player.getWindow().getDecorView(), TextView.class).performClick();
        AppHost.waitFor(() -> unityMessages().toString().contains("onADCloseCallback"), 10000);
        assertEquals("[success]", rewards.toString());
        assertTrue(unityMessages().toString().contains("onShowSuccessCallback"));
        AppHost.waitFor(() -> SdkHost.hits("/dorrarex/api/report") > 0, 10000);
    }

    /** Taps the text view that shows the text, as the user would. */
    private static boolean tap(android.view.View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
            AppHost.idle(0);
            return true;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (tap(((android.view.ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> unityMessages() {
        List<String> methods = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            methods.add(item.msg);
        }
        return methods;
    }

    /** The splash block names DorraRex: the splash host shows the SDK's cached splash, and the box hears it. */
    @Test
    public void splashFromTheStartShowsTheCachedImage() throws Exception {
        System.setProperty("valretix.config", "dorrarex/mediation/");
        Activity main = AppHost.launch();
        AppHost.waitFor(() -> SplashCache.canShow(main), 15000);
        final List<String> results = new ArrayList<>();
        GWADBox.setAdListener(new IGameworksADShowListener() {
            public void onShowSuccess(String s) { results.add("success"); }
            public void onShowFailed(String code, String msg) { results.add("failed " + msg); }
            public void onADComplete(String s) { }
            public void onADClick(String s) { }
            public void onADClose(String s) { }
        });
        GWADLocalData.GetInstance().writeProperty("valretix.is_inst_ad_splash", "true");

        GWADBox.showInterstitialAd(main);
        Activity host = AppHost.start(shadowOf(main).getNextStartedActivity()).get();
        AppHost.waitFor(() -> SdkHost.hits("/dorrarex/api/impressionSplashAD") == 1, 10000);
        AppHost.idle(SplashView.SHOW_MILLIS);
        AppHost.waitFor(() -> host.isFinishing() && !results.isEmpty(), 10000);
        assertEquals("[success]", results.toString());
    }
}
