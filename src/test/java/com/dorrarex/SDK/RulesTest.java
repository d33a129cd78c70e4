package com.dorrarex.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valbevan.PostApocalypseBakery.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /** An ad is playable only outside the play interval, below the exceed limit and while awake. */
    @Test
    public void playabilityFollowsIntervalExceedAndSleep() throws Exception {
        SdkHost.reset();
        SdkHost.answerWith("/dorrarex/api/config", "config.json", "\"playInterval\": 0", "\"playInterval\": 60");
        Activity activity = SdkHost.start(new StartTest.Listener());
        Dorrarex sdk = Dorrarex.sharedInstance();
        assertTrue(sdk.isAdPlayable());

        sdk.setLastPlayTime(System.currentTimeMillis() - 30000);
        assertFalse(sdk.isAdPlayable());
        sdk.setLastPlayTime(System.currentTimeMillis() - 61000);
        assertTrue(sdk.isAdPlayable());

        SdkHost.answerWith("/dorrarex/api/preloadADList", "preloadADList.json", "\"status\": \"0\",", "\"status\": \"0\", \"ifExceed\": 1,");
        sdk.startPlayerLoader();
        AppHost.waitFor(() -> sdk.getPrefsStore().getInt("ifExceed", 0) == 1, 10000);
        assertFalse(sdk.isAdPlayable());
        sdk.setExceedDegree(0);

        SdkConfig.getInstance().update(new JSONObject("{\"sleep\":true}"));
        assertFalse(sdk.isAdPlayable());
        SplashTest.Listener splash = new SplashTest.Listener();
        sdk.playSplashAD(activity, splash);
        assertEquals(PlayErrorCode.SDK_IS_SLEEP, splash.error.getCode());
    }

    /** On mobile data alone the mobile setting still loads, and a landscape app asks for landscape ads. */
    @Test
    public void mobileSettingLoadsOnMobileDataAndLandscapeIsAsked() throws Exception {
        SdkHost.reset();
        SdkHost.answerWith("/dorrarex/api/config", "config.json", "\"networkSetting\": 0", "\"networkSetting\": 1, \"appOrientation\": 1");
        SdkHost.start(new StartTest.Listener());
        assertTrue(StandInServer.hits("/dorrarex/api/preloadADList").get(0).body.contains("\"prefetchCount\":24"));
    }

    /** An end card's file names keep their characters when unpacked. */
    @Test
    public void unpackedFileNamesKeepNonLatinCharacters() throws Exception {
        File dir = Files.createTempDirectory("endcard").toFile();
        File zip = new File(dir, "endcard.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("图片/面包.html"));
            out.write("<p>rye</p>".getBytes("UTF-8"));
        }
        CountDownLatch done = new CountDownLatch(1);
        ZipUnpacker.unzip(zip, new File(dir, "页面"), done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(new File(dir, "页面/图片/面包.html").isFile());
    }

    /** Campaigns the server evicts lose their row and their cached files. */
    @Test
    public void evictedCampaignIsRemovedWithItsFiles() throws Exception {
        SdkHost.startWithPreload(new StartTest.Listener());
        AdItem ad = PreloadAdManager.getInstance().getNextAd();
        File video = ad.getVideoFile();
        File endCard = ad.getEndCardFile();
        assertTrue(video.exists() && endCard.exists());

        StandInServer.answer("/dorrarex/api/preloadADList", 200,
                "{\"status\":\"0\",\"requestID\":\"preload-2\",\"evictCampaignIds\":[{\"campaignID\":101,\"expireTime\":0}]}");
        Dorrarex.sharedInstance().startPlayerLoader();
        AppHost.waitFor(() -> !video.exists() && !endCard.exists(), 10000);
        assertNull(PreloadAdManager.getInstance().getNextAd());
        assertTrue(SdkHost.rows(AdItem.class).isEmpty());
        assertFalse(Dorrarex.sharedInstance().isAdPlayable());
    }

    /** With no stored ads, a preload reply that also evicts campaigns still loads its videos. */
    @Test
    public void evictionWithNoStoredAdsStillLoadsTheList() throws Exception {
        SdkHost.reset();
        SdkHost.answerWith("/dorrarex/api/preloadADList", "preloadADList.json", "\"requestID\": \"preload-1\",",
                "\"requestID\": \"preload-1\", \"evictCampaignIds\": [{\"campaignID\": 99, \"expireTime\": 0}],");
        SdkHost.start(new StartTest.Listener());
        assertEquals(101, PreloadAdManager.getInstance().getNextAd().getCampaignId());
        assertTrue(Dorrarex.sharedInstance().isAdPlayable());
    }

    /** A reply whose status is not a success is an error: the config is not taken, and not asked again at once. */
    @Test
    public void errorStatusLeavesConfigUnset() throws Exception {
        SdkHost.reset();
        StandInServer.answer("/dorrarex/api/config", 200, "{\"status\":\"1001\",\"message\":\"unknown app\"}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(Dorrarex.sharedInstance().startWithAppID(activity, SdkHost.APP_ID, "standin-secret"));
        AppHost.waitFor(() -> SdkHost.hits("/dorrarex/api/config") == 1, 10000);
        AppHost.idle(1000);
        Thread.sleep(300);
        AppHost.idle(0);
        assertNull(Dorrarex.sharedInstance().getPrefsStore().getString("appid"));
        assertEquals("", Endpoints.adsEndpoint);
        assertEquals(1, SdkHost.hits("/dorrarex/api/config"));
        assertEquals(0, SdkHost.hits("/dorrarex/api/preloadADList"));
        assertFalse(Dorrarex.sharedInstance().isAdPlayable());
    }
}
