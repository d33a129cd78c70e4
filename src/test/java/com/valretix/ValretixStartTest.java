package com.valretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brineria.gameworks_adsdk.gwadsdkcore.GWADSDKFactory;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADTemplate;
import com.valbevan.PostApocalypseBakery.AppHost;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.InterstitialConfigManager;
import com.valretix.properties.ClientProperties;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import standin.StandInServer;

/**
 * The SDK as the app starts it: GameMainActivity -> GWADBox -> GWADSDK_valretix -> ValretixAds.
 */
@RunWith(RobolectricTestRunner.class)
public class ValretixStartTest {

    @After
    public void tearDown() {
        AppHost.reset();
    }

    /** The report posts of one event type that reached the stat server. */
    static List<JSONObject> reports(String eventType) {
        List<JSONObject> found = new java.util.ArrayList<>();
        AppHost.waitFor(() -> {
            found.clear();
            for (StandInServer.Hit hit : StandInServer.hits("adx/v1/reportAdx")) {
                if (hit.body.contains("\"eventType\":\"" + eventType + "\"")) {
                    try {
                        found.add(new JSONObject(hit.body));
                    } catch (org.json.JSONException e) {
                        throw new AssertionError(e);
                    }
                }
            }
            return !found.isEmpty();
        }, 10000);
        return found;
    }

    @Test
    public void startInitsSdkReportsAndLoadsMediationConfig() throws Exception {
        AppHost.launch();
        assertTrue(ValretixAds.isInit());
        assertEquals("pab_valretix_appkey", ClientProperties.getAppKey());
        assertTrue(new File(ValretixAdsConfig.AD_VIDEO_ROOT_PATH).isDirectory());

        // The SDK's start report (ad type 0), next to the ad modules' init reports.
        AppHost.waitFor(() -> reports("15").size() >= 3, 10000);
        JSONObject start = null;
        for (JSONObject report : reports("15")) {
            start = report.getInt("adType") == 0 ? report : start;
        }
        assertEquals("pab_valretix_appkey", start.getString("appKey"));
        assertEquals(ClientProperties.getSessionId(), start.getString("sessionId"));

        // The config reply is reported with the server's bid id.
        AppHost.waitFor(() -> reports("02").stream().anyMatch(r -> "standin-bid-1".equals(r.optString("bidId"))), 10000);
        InterstitialConfigManager manager = (InterstitialConfigManager) AdConfigAnalysis.getInstance().getConfigProcessor(2, null);
        // the other ad types' config replies are reported alike: wait for the interstitial one's parse
        AppHost.waitFor(() -> manager.getThirdPartyBlockInfos().containsKey("pab_inst_block"), 10000);
        assertEquals(0.5, manager.getThirdPartyBlockInfos().get("pab_inst_block").getConfigs().get(0).getRate(), 0);
        assertEquals("standin-config-1", manager.getServerInfo().getConfigId());
        Context app = ClientProperties.getApplicationContext();
        // saved by the worker thread after parsing
        AppHost.waitFor(() -> app.getSharedPreferences("ValretixAds", 0).getString("interstitial_data", "").contains("pab_inst_block"), 10000);
        AppHost.waitFor(() -> app.getSharedPreferences("ValretixAds", 0).getString("interstitial_global_config", "").contains("supportNetworkType"), 10000);

        // The priority platform (the SDK's own ads) loads its ads, so the box hears "ready".
        IGameworksADTemplate plugin = GWADSDKFactory.getCustomADSDK("valretix");
        AppHost.waitFor(plugin::isInstAdAvaliable, 10000);
        AppHost.waitFor(plugin::isVideoAdAvaliable, 10000);
    }

    @Test
    public void heartbeatOfLastRunIsReportedAsItsExitOnNextInit() throws Exception {
        AppHost.launch();
        String firstSession = ClientProperties.getSessionId();
        AppHost.idle(5000);
        Context app = ClientProperties.getApplicationContext();
        assertEquals(firstSession, app.getSharedPreferences("ValretixAds", 0).getString(ValretixAdsConfig.LAST_SESSION_ID, ""));

        // The process ends without onDestroy; the next start finds the heartbeat.
        java.lang.reflect.Field init = ValretixAds.class.getDeclaredField("sIsInit");
        init.setAccessible(true);
        init.set(null, false);
        ValretixAds.init(app, "pab_valretix_appkey");

        JSONObject exit = reports("18").get(0);
        assertEquals(firstSession, exit.getString("sessionId"));
        assertTrue(exit.getInt("eventTime") > 0);
        assertFalse(firstSession.equals(ClientProperties.getSessionId()));
    }
}
