package com.valretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.valbevan.PostApocalypseBakery.AppHost;
import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.factory.InterstitialFactory;
import com.valretix.helper.ShowLimitHelper;
import com.valretix.common.utils.PrefUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.interstitial.BasePlatform;
import com.valretix.properties.ClientProperties;
import com.valretix.strategy.SplashMediationStrategy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The mediation rules behind isReady and show, on the interstitial block of the stand-in config,
 * with ad networks that report themselves loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationRulesTest {

    private static final String BLOCK = "pab_inst_block";
    private static final String CONFIG = "/valretix/adx/v2/intergration";

    /** An ad network adapter that has an ad loaded while status is 2. */
    static class Network extends BasePlatform {
        int status = 2;
        final List<String> shown = new ArrayList<>();

        @Override
        public void preload(Activity activity, String appKey, String blockId, String secret, String ourBlockId,
                            InterstitialAdEventListener listener) {
        }

        @Override
        public void show(Activity activity, String thirdBlockId, String ourBlockId) {
            shown.add(thirdBlockId);
        }

        @Override
        public int getStatusCode(String ourBlockId) {
            return status;
        }
    }

    private final Network valretix = new Network();
    private final Network adview = new Network();
    private final Network yumi = new Network();
    private Activity activity;
    private ValretixInterstitialAd ad;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.startServer();
        InterstitialFactory.onDestory();
        java.lang.reflect.Field field = InterstitialFactory.class.getDeclaredField("mPlatformMap");
        field.setAccessible(true);
        Map<String, BasePlatform> platforms = (Map<String, BasePlatform>) field.get(null);
        platforms.put(BLOCK + "Valretix", valretix);
        platforms.put(BLOCK + "Adview", adview);
        platforms.put(BLOCK + "Yumi", yumi);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ValretixAds.init(activity, "pab_valretix_appkey");
        ad = new ValretixInterstitialAd(activity);
        ValretixStartTest.reports("02");
    }

    @After
    public void tearDown() {
        AppHost.reset();
        InterstitialFactory.onDestory();
    }

    /** The stand-in config with the interstitial block's rate, show limit and Yumi weight set. */
    private static String config(String rate, String showLimit, double yumiRate) throws Exception {
        JSONObject json = new JSONObject(new String(Files.readAllBytes(
                Paths.get("stubs/standin/data" + CONFIG + ".json")), "UTF-8"));
        JSONObject data = json.getJSONObject("data");
        data.getJSONArray("appBlockIdList").getJSONObject(1).put("rate", rate).put("showLimit", showLimit);
        data.getJSONArray("thirdBlockList").getJSONObject(2).getJSONArray("configs").getJSONObject(1).put("rate", yumiRate);
        return json.toString();
    }

    /** Syncs the interstitial config; true when the listener heard of a config (fresh or cached). */
    private static boolean sync() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AdConfigAnalysis.getInstance().syncConfig(2, 2, "pab_valretix_appkey", null, "", result -> done.countDown());
        return done.await(3, TimeUnit.SECONDS);
    }

    @Test
    public void blockRateAndDailyShowLimitGateReadiness() throws Exception {
        assertTrue(ad.isReady(BLOCK));

        StandInServer.answer(CONFIG, 200, config("0", "2", 0.5));
        assertTrue(sync());
        assertFalse(ad.isReady(BLOCK));

        StandInServer.answer(CONFIG, 200, config("1", "2", 0.5));
        assertTrue(sync());
        assertTrue(ad.isReady(BLOCK));
        ShowLimitHelper.updateShowLimit(BLOCK);
        assertTrue(ad.isReady(BLOCK));
        ShowLimitHelper.updateShowLimit(BLOCK);
        assertFalse(ad.isReady(BLOCK));
        assertFalse(ad.isReady("unknown_block"));
    }

    @Test
    public void priorityPlatformFirstThenWeightedPickThenNotReady() throws Exception {
        StandInServer.answer(CONFIG, 200, config("1", "0", 0));
        assertTrue(sync());

        ad.show(activity, BLOCK);
        assertEquals(1, valretix.shown.size());

        // The priority platform's 3 shows a day are used up: the weighted pick takes over, and
        // Yumi, weighted 0, is never drawn.
        for (int i = 0; i < 3; i++) {
            ShowLimitHelper.updateShowLimit("interstitialValretixpriorit");
        }
        for (int i = 0; i < 5; i++) {
            ad.show(activity, BLOCK);
        }
        assertEquals(1, valretix.shown.size());
        assertEquals(5, adview.shown.size());
        assertTrue(yumi.shown.isEmpty());

        adview.status = 1;
        assertFalse(ad.isReady(BLOCK));
    }

    @Test
    public void splashConfigsWhoseRatesAddUpToNothingFailTheSplash() {
        PrefUtil.putString("splash_3rdParthInfo", "[{\"thirdPartyName\":\"Valretix\",\"thirdPartyAppkey\":\"k\"}]");
        PrefUtil.putString("splash_3rdBlockList", "[{\"blockId\":\"pab_splash_block\",\"blockIdName\":\"splash\",\"configs\":["
                + "{\"thirdPartyName\":\"Valretix\",\"thirdPartyBlockId\":\"a\",\"rate\":0},"
                + "{\"thirdPartyName\":\"Valretix\",\"thirdPartyBlockId\":\"b\",\"rate\":0}]}]");
        List<String> failures = new ArrayList<>();
        new SplashMediationStrategy(activity, new FrameLayout(activity), "pab_valretix_appkey", "pab_splash_block",
                new SplashAdListener() {
                    public void onAdSkip(long cacheTime) { }
                    public void onAdsReady(String blockId) { }
                    public void onAdsPresent(String blockId) { }
                    public void onAdsClick(String blockId) { }
                    public void onAdsDismissed(String blockId, ValretixAds.FinishState state) { }
                    public void onAdsFailure(String blockId, ValretixAdsError error, String message) {
                        failures.add(blockId + ": " + message);
                    }
                }).chosePlatformAndShow(null);
        assertEquals(List.of("pab_splash_block: server data is error"), failures);
    }

    @Test
    public void failedConfigRequestFallsBackToTheCachedConfig() throws Exception {
        StandInServer.answer(CONFIG, 500, "{}");
        assertTrue(sync());

        ClientProperties.getApplicationContext().getSharedPreferences("ValretixAds", 0).edit()
                .remove("interstitial_data").commit();
        assertFalse(sync());
    }

    @Test
    public void eventReportsCarryConfigReadinessOrderAndAdFields() throws Exception {
        for (int i = 0; i < 2; i++) {
            ReportHelper.getInstance().reportInterstitial(new ReportHelper.Builder().setBlockId(BLOCK).setEventType("05"));
        }
        AppHost.waitFor(() -> ValretixStartTest.reports("05").size() == 2, 5000);
        List<JSONObject> plays = ValretixStartTest.reports("05");
        JSONObject first = plays.get(0).getInt("eventSort") == 1 ? plays.get(0) : plays.get(1);
        assertEquals(2, first.getInt("sspType"));
        assertEquals(2, first.getInt("adType"));
        assertEquals("standin-bid-1", first.getString("bidId"));
        assertEquals("standin-config-1", first.getString("configId"));
        assertEquals("Valretix,Adview,Yumi", first.getString("eventValue"));
        assertEquals(3, plays.get(0).getInt("eventSort") + plays.get(1).getInt("eventSort"));

        AdData adData = new AdData();
        adData.decode(new JSONObject("{\"bidId\":\"b9\",\"blockId\":\"" + BLOCK + "\",\"adType\":2,\"bidInfo\":[{\"dspId\":\"d1\","
                + "\"outBidId\":\"o1\",\"configList\":[{\"basicInfo\":{\"adId\":\"ad7\",\"price\":1.5,\"originalityId\":\"c3\"}}]}]}"));
        AdData.AdInfo adInfo = adData.getAdInfos().get(0);
        adInfo.setpUsedTime(4);
        AdxReportHelper.report(adInfo, BLOCK, "16");
        JSONObject skip = ValretixStartTest.reports("16").get(0);
        assertEquals(1, skip.getInt("sspType"));
        assertEquals("b9", skip.getString("bidId"));
        assertEquals("d1", skip.getString("dspId"));
        assertEquals("o1", skip.getString("outBidId"));
        assertEquals("ad7", skip.getString("adId"));
        assertEquals("c3", skip.getString("originalityId"));
        assertEquals(4, skip.getInt("usedTime"));
    }
}
