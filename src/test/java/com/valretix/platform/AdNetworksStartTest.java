package com.valretix.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brineria.gameworks_adsdk.gwadsdkcore.GWADSDKFactory;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADTemplate;
import com.brineria.gameworks_adsdk.gwadsdkunitybridge.UnityBridge;
import com.valbevan.PostApocalypseBakery.AppHost;
import com.valretix.factory.InterstitialFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import standin.StandInServer;

/** The networks from the app's start, with a mediation config that names them, as Unity asks for ads. */
@RunWith(RobolectricTestRunner.class)
public class AdNetworksStartTest {

    @After
    public void tearDown() {
        System.clearProperty("valretix.config");
        AppHost.reset();
    }

    @Test
    public void networksNamedSideBySideShowAndReportToUnity() {
        IGameworksADTemplate box = launch("networks/");
        AppHost.waitFor(() -> box.isInstAdAvaliable() && box.isVideoAdAvaliable(), 10000);

        // The interstitial shows through one of the networks; the mediation hands its events to no one.
        UnityBridge.GetInstance().showInterstitialAd();
        AppHost.idle(0);
        tap("Stand-in ad");
        tap("Close");
        // The video: the user agrees to play it on mobile data, and it plays to its end (a network
        // whose adapter reports no start sends Unity only the close).
        UnityBridge.GetInstance().showVideoAd();
        AppHost.idle(0);
        tap("观看");
        AppHost.idle(5500);

        List<String> unity = unityMessages();
        assertTrue(unity.toString(), unity.contains("onADCloseCallback"));
        assertTrue(StandInServer.hits("/adnet/").size() >= 2);
    }

    /** A network that has no ad for its slot is passed over: the show goes to the one that loaded. */
    @Test
    public void failedNetworkIsPassedOver() {
        IGameworksADTemplate box = launch("networks-nofill/");
        AppHost.waitFor(() -> !StandInServer.hits("/adnet/gdt/nofill").isEmpty() && box.isInstAdAvaliable(), 10000);

        UnityBridge.GetInstance().showInterstitialAd();
        AppHost.idle(0);
        assertEquals(4, InterstitialFactory.getPlatform("pab_inst_block", "GDT").getStatusCode("pab_inst_block"));
        assertEquals(3, InterstitialFactory.getPlatform("pab_inst_block", "Toutiao").getStatusCode("pab_inst_block"));
        tap("Close");
    }

    private static IGameworksADTemplate launch(String config) {
        System.setProperty("valretix.config", config);
        ShadowLog.clear();
        AppHost.launch();
        UnityBridge.GetInstance().initialize();
        return GWADSDKFactory.getCustomADSDK("valretix");
    }

    static List<String> unityMessages() {
        List<String> methods = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            String[] args = item.msg.split(", ");
            if (args.length > 1) {
                methods.add(args[1]);
            }
        }
        return methods;
    }

    /** Taps the view of the shown ad that shows the text, as the user would. */
    static void tap(String text) {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())).performClick();
        AppHost.idle(0);
    }

    static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
