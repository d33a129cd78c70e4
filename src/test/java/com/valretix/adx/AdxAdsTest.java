package com.valretix.adx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.provider.OpenableColumns;
import android.net.Uri;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;
import android.webkit.WebView;
import android.widget.VideoView;

import com.brineria.gameworks_adsdk.data.GWADLocalData;
import com.brineria.gameworks_adsdk.gwadsdk_valretix.SplashAdContentActivity;
import com.brineria.gameworks_adsdk.gwadsdkcore.GWADBox;
import com.brineria.gameworks_adsdk.gwadsdkcore.GWADSDKFactory;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRewardListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;
import com.valbevan.PostApocalypseBakery.AppHost;
import com.valbevan.PostApocalypseBakery.DeviceMedia;
import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.JumpHelper;
import com.valretix.adutil.download.ApkDownloadService;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.adx.download.NativeDownloadManager;
import com.valretix.listener.NativeDownloadListener;
import com.valretix.platform.interstitialnative.InterstitialNativeActivity;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.unity.ValretixAdsBridge;
import com.valretix.adx.view.AdxJavaScriptInterface;
import com.valretix.common.utils.ContextUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

/**
 * The SDK's own ads (ADX) as the app shows them, with the stand-in server's ads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceMedia.Video.class, DeviceMedia.Retriever.class, AppHost.DownloadRequest.class})
public class AdxAdsTest {

    @After
    public void tearDown() {
        AppHost.reset();
    }

    @Test
    public void interstitialShowsCachedImageAndReportsShowClickClose() {
        Activity main = AppHost.launch();
        AppHost.waitFor(() -> GWADSDKFactory.getCustomADSDK("valretix").isInstAdAvaliable(), 10000);
        // the priority platform (the own ads) has its interstitial loaded, so the mediation picks it
        AppHost.waitFor(() -> {
            com.valretix.platform.interstitial.BasePlatform own = com.valretix.factory.InterstitialFactory.getPlatform("pab_inst_block", "Valretix");
            return own != null && own.getStatusCode("pab_inst_block") == 2;
        }, 10000);
        assertTrue(new File(ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH + "inst.png").isFile());

        GWADBox.showInterstitialAd(main);
        AppHost.idle(100);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AdxInterstitialActivity.class.getName(), started.getComponent().getClassName());
        Activity ad = AppHost.start(started).get();
        View close = ad.findViewById(android.R.id.closeButton);
        assertEquals(View.INVISIBLE, close.getVisibility());
        AppHost.idle(2100);
        assertEquals(View.VISIBLE, close.getVisibility());
        AppHost.waitFor(() -> !StandInServer.hits("track/inst/show").isEmpty(), 5000);

        View image = ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).findViewById(android.R.id.content);
        image.performClick();
        assertTrue(ad.isFinishing());
        Intent browser = shadowOf(ad.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(StandInServer.url() + "valretix/landing/inst.html", browser.getDataString());
        AppHost.waitFor(() -> !StandInServer.hits("track/inst/click").isEmpty(), 5000);
        reports("07", 1);
    }

    /** An uncached border falls back to the plain one; an image with no file name fails and shows nothing. */
    @Test
    public void interstitialWithAnUncachedBorderOrAnUnnamedImage() throws Exception {
        Activity main = AppHost.launch();
        AppHost.waitFor(() -> AdxAdInterstitialSDK.getInstance().getCacheReady(), 10000);
        AdData.AdExtraInfo extra = AdxAdInterstitialSDK.getInstance().getConfigProcessor().getAdData().getAdInfos().get(0).getExtraInfo();
        java.lang.reflect.Field border = AdData.AdExtraInfo.class.getDeclaredField("border");
        border.setAccessible(true);
        border.set(extra, StandInServer.url() + "valretix/creative/border.png");
        GWADBox.showInterstitialAd(main);
        AppHost.idle(100);
        Intent started = shadowOf(main).getNextStartedActivity();
        Activity ad = AppHost.start(started).get();
        assertNotNull(((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).findViewById(android.R.id.content));
        reports("14", 1);
        Thread.sleep(1000);
        int shown = reports("14", 1).size();

        extra.getImgUrls().set(0, StandInServer.url() + "valretix/creative/");
        Activity unnamed = AppHost.start(started).get();
        assertTrue(unnamed.isFinishing());
        Thread.sleep(1000);
        assertEquals(shown, reports("14", 1).size());
    }

    /** A download resumes the partial file beside its target; an error answer is not saved as the file. */
    @Test
    public void downloadsResumeAPartialFileAndRefuseAnErrorAnswer() throws Exception {
        AppHost.launch();
        byte[] whole = Files.readAllBytes(new File("stubs/standin/data/valretix/creative/inst.png").toPath());
        File target = new File(ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH, "resumed.png");
        target.getParentFile().mkdirs();
        Files.write(new File(target.getPath() + ".tmp").toPath(), Arrays.copyOf(whole, 100));
        List<String> results = new CopyOnWriteArrayList<>();
        DownloadListener listener = new DownloadListener() {
            public void onDownloadStarted() { }
            public void onDownloadProcess(double speed, long progress) { }
            public void onDownloadCompleted() { results.add("done"); }
            public void onDownloadFailed(String errorMsg) { results.add("failed"); }
        };
        HttpHelper.getInstance().rangeDownload(
                StandInServer.url() + "valretix/creative/inst.png", target.getPath(), listener);
        AppHost.waitFor(() -> results.size() == 1, 5000);
        assertEquals("done", results.get(0));
        assertTrue(Arrays.equals(whole, Files.readAllBytes(target.toPath())));
        List<StandInServer.Hit> fetched = StandInServer.hits("valretix/creative/inst.png");
        assertEquals("bytes=100-", fetched.get(fetched.size() - 1).headers.get("Range").get(0));

        File missing = new File(target.getParent(), "missing.png");
        HttpHelper.getInstance().rangeDownload(
                StandInServer.url() + "valretix/creative/missing.png", missing.getPath(), listener);
        AppHost.waitFor(() -> results.size() == 2, 5000);
        assertEquals("failed", results.get(1));
        assertFalse(missing.exists());
    }

    /** Two native ads that share an icon but not an image each get their own image. */
    @Test
    public void nativeAdsSharingAnIconGetTheirOwnImages() throws Exception {
        Activity main = AppHost.launch();
        Map<String, String> images = new ConcurrentHashMap<>();
        NativeDownloadListener listener = new NativeDownloadListener() {
            public void onDownloadSucceeded(NativeAdBean ad) { images.put(ad.ourBlockId, ad.imageUrl); }
            public void onDownloadFailed(NativeAdBean ad) { images.put(ad.ourBlockId, "failed"); }
        };
        for (String[] ad : new String[][]{{"blkA", "inst.png"}, {"blkB", "splash.png"}}) {
            NativeAdBean bean = new NativeAdBean();
            bean.ourBlockId = ad[0];
            bean.platformName = "Test";
            bean.iconUrl = StandInServer.url() + "valretix/creative/icon.png";
            bean.imageUrl = StandInServer.url() + "valretix/creative/" + ad[1];
            NativeDownloadManager.getInstance().download(main, ad[0], bean, listener);
            Thread.sleep(10); // the two ads are asked for a moment apart
        }
        AppHost.waitFor(() -> images.size() == 2, 10000);
        for (String[] ad : new String[][]{{"blkA", "inst.png"}, {"blkB", "splash.png"}}) {
            assertTrue(ad[0], Arrays.equals(Files.readAllBytes(new File("stubs/standin/data/valretix/creative/" + ad[1]).toPath()),
                    Files.readAllBytes(new File(images.get(ad[0])).toPath())));
        }
    }

    @Test
    public void adsAreReadyOnlyWhileEveryCreativeIsCached() {
        Activity main = AppHost.launch();
        AppHost.waitFor(() -> AdxAdInterstitialSDK.getInstance().getCacheReady()
                && AdxAdVideoSDK.getInstance().getCacheReady(null), 10000);
        assertTrue(new File(ValretixAdsConfig.AD_HTML_ROOT_PATH + "endcard.zip").delete());
        assertFalse(AdxAdVideoSDK.getInstance().getCacheReady(null));
        assertTrue(new File(ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH + "inst.png").delete());
        assertFalse(AdxAdInterstitialSDK.getInstance().getCacheReady());
        // The platform still counts as loaded, but the show finds no image and starts nothing.
        GWADBox.showInterstitialAd(main);
        AppHost.idle(100);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void rewardedVideoRewardsOnlyAfterPlayingToTheEnd() {
        Activity main = AppHost.launch();
        AppHost.waitFor(() -> GWADSDKFactory.getCustomADSDK("valretix").isVideoAdAvaliable(), 10000);
        List<String> heard = new ArrayList<>();
        GWADBox.setAdListener(new IGameworksADShowListener() {
            public void onShowSuccess(String s) { heard.add("show"); }
            public void onShowFailed(String s, String r) { heard.add("failed " + r); }
            public void onADClick(String s) { heard.add("click"); }
            public void onADClose(String s) { heard.add("close"); }
            public void onADComplete(String s) { heard.add("complete"); }
        });
        GWADBox.setRewardListener(new IGameworksADRewardListener() {
            public void onADRewardSuccess(String s) { heard.add("reward"); }
            public void onADRewardFailed(String s, String m) { heard.add("no reward"); }
        });

        // Skipped: muted and closed a few seconds into a one-minute video, then the end card closed.
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        Activity ad = showVideo(main, 60000);
        AppHost.idle(2500);
        ad.findViewById(android.R.id.button2).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ad.findViewById(android.R.id.button2).performClick();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ad.findViewById(android.R.id.closeButton).performClick();
        AppHost.idle(100);
        endCard(ad).close();
        AppHost.idle(100);
        assertTrue(ad.isFinishing());
        reports("05", 1);
        assertTrue(reports("08", 0).isEmpty());
        assertFalse(heard.toString(), heard.contains("reward"));

        // Played to the end: rewarded at 80%, then the end card.
        ad = showVideo(main, 2000);
        reports("08", 1);
        AppHost.idle(2500);
        reports("07", 1);
        endCard(ad).close();
        AppHost.idle(100);
        assertTrue(heard.toString(), heard.contains("reward"));
    }

    @Test
    public void rewardedVideoRewardsAfterAPauseNearTheThreshold() {
        Activity main = AppHost.launch();
        AppHost.waitFor(() -> GWADSDKFactory.getCustomADSDK("valretix").isVideoAdAvaliable(), 10000);
        List<String> heard = new ArrayList<>();
        GWADBox.setAdListener(new IGameworksADShowListener() {
            public void onShowSuccess(String s) { }
            public void onShowFailed(String s, String r) { heard.add("failed " + r); }
            public void onADClick(String s) { }
            public void onADClose(String s) { heard.add("close"); }
            public void onADComplete(String s) { }
        });
        GWADBox.setRewardListener(new IGameworksADRewardListener() {
            public void onADRewardSuccess(String s) { heard.add("reward"); }
            public void onADRewardFailed(String s, String m) { heard.add("no reward"); }
        });
        Activity ad = showVideo(main, 10000);
        // The user leaves at 78% and comes back: the progress bar resumes at 83%, past the 80% mark.
        AppHost.idle(7800);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(ad);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(ad);
        DeviceMedia.play(2500);
        reports("08", 1);
        endCard(ad).close();
        AppHost.idle(100);
        assertEquals(List.of("close", "reward"), heard);
    }

    @Test
    public void nativeAdThroughTheUnityBridge() {
        Activity main = AppHost.launch();
        ValretixAdsBridge bridge = ValretixAdsBridge.getInstance();
        bridge.initNativeAd(main, "pab_native_block");
        NativeAdBeanPro[] bean = new NativeAdBeanPro[1];
        AppHost.waitFor(() -> (bean[0] = bridge.getNativeAdData("pab_native_block")) != null, 10000);
        assertEquals("Stand-in ad native-1", bean[0].title);
        assertEquals(ValretixAdsConfig.AD_NATIVE_ROOT_PATH + "icon.png", bean[0].iconUrl);
        String image = bridge.getNativeAdUrl("pab_native_block");
        assertEquals(ValretixAdsConfig.AD_NATIVE_ROOT_PATH + "native.png", image);
        assertTrue(new File(image).isFile());

        bridge.showNativeAd(bean[0]);
        AppHost.waitFor(() -> !StandInServer.hits("track/native/show").isEmpty(), 5000);
        bridge.clickNativeAd(bean[0]);
        AppHost.idle(100);
        // Jump type 3: the landing page opens in a web view over the game.
        assertEquals(StandInServer.url() + "valretix/landing/native.html", shadowOf(find(main, WebView.class)).getLastLoadedUrl());
        AppHost.waitFor(() -> !StandInServer.hits("track/native/click").isEmpty(), 5000);
        bridge.closeNativeAd(bean[0]);
        reports("07", 1);

        // Back on the network, the native SDK loads its ad again.
        int loaded = reports("04", 1).size();
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        reports("04", loaded + 1);
    }

    @Test
    public void splashShowsImageWithSkipCountdown() {
        Activity main = AppHost.launch();
        // The ad box's config puts the interstitial slot in splash mode.
        GWADLocalData.GetInstance().writeProperty("valretix.is_inst_ad_splash", "true");
        GWADBox.showInterstitialAd(main);
        AppHost.idle(100);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashAdContentActivity.class.getName(), started.getComponent().getClassName());
        Activity splash = AppHost.start(started).get();
        AppHost.waitFor(() -> splash.getWindow().getDecorView().findViewById(android.R.id.progress) != null, 10000);
        TextView skip = splash.findViewById(android.R.id.progress);
        assertEquals("跳过广告 3", skip.getText().toString());
        ImageView image = (ImageView) ((ViewGroup) skip.getParent()).getChildAt(0);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        AppHost.waitFor(() -> !StandInServer.hits("track/splash/show").isEmpty(), 5000);
        AppHost.idle(1000);
        assertEquals("跳过广告 2", skip.getText().toString());
        skip.performClick();
        AppHost.idle(100);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void templateInterstitialFillsTheTemplateAndHearsThePage() throws Exception {
        Activity splash = AppHost.launchSplash();
        String base = StandInServer.url() + "valretix/";
        StandInServer.answer("/valretix/adx/v2/intergration", 200, ("{'ret':0,'data':{"
                + "'globalConfig':{'appkey':'pab_valretix_appkey','supportNetworkType':1,'templateShowTime':5,'templateUrl':'" + base + "creative/template.zip'},"
                + "'appBlockIdList':[{'blockId':'pab_inst_block','rate':'1','showLimit':'20'},{'blockId':'pab_video_block','rate':'1','showLimit':'20'}],"
                + "'thirdPartyAppInfo':[{'thirdPartyName':'Valretix_YS','thirdPartyAppkey':'pab_valretix_appkey','thirdPartyAppsecret':'s'},"
                + "{'thirdPartyName':'Valretix','thirdPartyAppkey':'pab_valretix_appkey','thirdPartyAppsecret':'s'}],"
                + "'thirdBlockList':[{'blockId':'pab_inst_block','prioritConfig':[{'thirdPartyName':'Valretix_YS','thirdPartyBlockId':'pab_ys_inst','showLimit':3}],'configs':[]},"
                + "{'blockId':'pab_video_block','prioritConfig':[{'thirdPartyName':'Valretix','thirdPartyBlockId':'pab_valretix_video','showLimit':3}],'configs':[]}],"
                + "'serverInfo':{'bidId':'b','configId':'c'}}}").replace('\'', '"'));
        Activity main = AppHost.launchFrom(splash);
        AppHost.waitFor(() -> GWADSDKFactory.getCustomADSDK("valretix").isInstAdAvaliable(), 10000);

        GWADBox.showInterstitialAd(main);
        AppHost.idle(100);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(InterstitialNativeActivity.class.getName(), started.getComponent().getClassName());
        Activity ad = AppHost.start(started).get();
        WebView page = find(ad, WebView.class);
        String template = shadowOf(page).getLastLoadedUrl();
        assertEquals("file://" + ValretixAdsConfig.AD_HTML_ROOT_PATH + "template/index.html", template);
        shadowOf(page).getWebViewClient().onPageFinished(page, template);
        String data = shadowOf(page).getLastLoadedUrl();
        assertTrue(data, data.startsWith("javascript:setData(") && data.contains("Stand-in ad native-1")
                && data.contains("Native\\/native.png"));

        Object script = shadowOf(page).getJavascriptInterface("ValretixVideoNativeObject");
        script.getClass().getMethod("onClick").invoke(script);
        AppHost.waitFor(() -> !StandInServer.hits("track/native/click").isEmpty(), 5000);
        script.getClass().getMethod("onClose").invoke(script);
        assertTrue(ad.isFinishing());
        reports("07", 1);
    }

    @Test
    public void clickThroughRoutesByJumpType() throws Exception {
        Activity main = AppHost.launch();
        ShadowApplication app = shadowOf(main.getApplication());
        String landing = StandInServer.url() + "valretix/landing/page.html";

        JumpHelper.getInstance().jump(main, ad(1, "com.example.standin.game", "", ""), "b");
        assertEquals("market://details?id=com.example.standin.game", app.getNextStartedActivity().getDataString());
        JumpHelper.getInstance().jump(main, ad(2, landing, "", ""), "b");
        assertEquals(landing, app.getNextStartedActivity().getDataString());
        JumpHelper.getInstance().jump(main, ad(3, landing, "", ""), "b");
        AppHost.idle(100);
        assertEquals(landing, shadowOf(find(main, WebView.class)).getLastLoadedUrl());
        // A deep link opens the app when it is installed, else the jump type decides.
        JumpHelper.getInstance().jump(main, ad(2, landing, "standin://open", "com.example.standin.game"), "b");
        assertEquals(landing, app.getNextStartedActivity().getDataString());
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.standin.game";
        shadowOf(main.getPackageManager()).installPackage(installed);
        JumpHelper.getInstance().jump(main, ad(2, landing, "standin://open", "com.example.standin.game"), "b");
        assertEquals("standin://open", app.getNextStartedActivity().getDataString());

        // APK download: after the mobile-data question, the download service gets the ad and enqueues
        // the APK with the system's DownloadManager (the app has legacy external storage).
        JumpHelper.getInstance().jump(main, ad(7, StandInServer.url() + "valretix/creative/game.apk", "", "com.example.standin.other"), "b");
        AppHost.idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppHost.idle(100);
        }
        Intent start = app.getNextStartedService();
        while (start != null && !ApkDownloadService.class.getName().equals(start.getComponent().getClassName())) {
            start = app.getNextStartedService();
        }
        assertNotNull(start);
        assertEquals("com.example.standin.other", ((AdData.AdInfo) start.getParcelableExtra(ApkDownloadService.EXTRA_ADINFO)).getBasicInfo().getPackageName());
        Robolectric.buildIntentService(ApkDownloadService.class, start).create().handleIntent();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        assertEquals(StandInServer.url() + "valretix/creative/game.apk", shadowOf(downloads.getRequest(0)).getUri().toString());
        reports("41", 1);
    }

    /** A downloaded APK reaches the installer as a content uri that the app's provider serves: Android 7 and later refuse file uris. */
    @Test
    public void aDownloadedApkIsHandedToTheInstallerThroughTheFileProvider() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File apk = new File(ValretixAdsConfig.AD_APK_ROOT_PATH, "com.example.standin.other.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), "apk".getBytes());
        ContextUtil.installPackage(app, apk);
        Uri data = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        assertEquals("content", data.getScheme());
        try (Cursor file = app.getContentResolver().query(data, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(apk.getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(3, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    private static AdData.AdInfo ad(int jumpType, String targetUrl, String deepLink, String packageName) throws Exception {
        AdData.AdInfo ad = new AdData.AdInfo();
        ad.decode(new JSONObject().put("basicInfo", new JSONObject().put("adId", "jump-" + jumpType).put("jumpType", jumpType)
                .put("targetUrl", targetUrl).put("deepLink", deepLink).put("packageName", packageName)));
        return ad;
    }

    /**
     * Shows the video ad from the ad box (answering its mobile-data question with "watch")
     * and plays it as the device would: a 1280x720 video of the given length, prepared and playing.
     */
    private static Activity showVideo(Activity main, int durationMillis) {
        String path = ValretixAdsConfig.AD_VIDEO_ROOT_PATH + File.separator + "video.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
        // the priority platform (the own ads) has its next video loaded, so the mediation picks it
        AppHost.waitFor(() -> com.valretix.factory.VideoFactory.getInstance().getCacheReady(com.valretix.platform.video.ValretixVideo.NAME), 10000);
        GWADBox.showVideoAd(main);
        AppHost.idle(100);
        // On mobile data the box asks first.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(com.brineria.gwjniutils.gwcoreutils.R.id.material_dialog_btn_p).performClick();
        AppHost.idle(100);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AdxVideoActivity.class.getName(), started.getComponent().getClassName());
        Activity ad = AppHost.start(started).get();
        VideoView video = find(ad, VideoView.class);
        assertEquals(path, shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        assertEquals(durationMillis, video.getDuration());
        return ad;
    }

    /** The end card's script object, once the page shows. */
    private static AdxJavaScriptInterface endCard(Activity ad) {
        WebView page = find(ad, WebView.class);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("index.html"));
        return (AdxJavaScriptInterface) shadowOf(page).getJavascriptInterface("ValretixNativeObject");
    }

    static <T extends View> T find(Activity activity, Class<T> type) {
        List<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (type.isInstance(v)) {
                return type.cast(v);
            }
            if (v instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) {
                    views.add(((ViewGroup) v).getChildAt(c));
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The ADX reports of one event type; waits for at least {@code atLeast} of them. */
    static List<String> reports(String eventType, int atLeast) {
        List<String> found = new ArrayList<>();
        AppHost.waitFor(() -> {
            found.clear();
            for (StandInServer.Hit hit : StandInServer.hits("adx/v1/reportAdx")) {
                if (hit.body.contains("\"eventType\":\"" + eventType + "\"")) {
                    found.add(hit.body);
                }
            }
            return found.size() >= atLeast;
        }, 10000);
        return found;
    }
}
