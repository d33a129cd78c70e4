package com.valretix.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.valbevan.PostApocalypseBakery.AppHost;
import com.valretix.ValretixAds;
import com.valretix.adutil.NativeCacheManager;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.factory.InterstitialFactory;
import com.valretix.factory.NativeFactory;
import com.valretix.factory.SplashFactory;
import com.valretix.factory.VideoFactory;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.listener.SplashAdListener;
import com.valretix.listener.VideoEventListener;
import com.valretix.platform.interstitial.BasePlatform;
import com.valretix.platform.nativead.BaseNativePlatform;
import com.valretix.platform.splash.BaseSplashPlatform;
import com.valretix.platform.video.BaseVideoPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

/** Each network's adapters over its SDK stand-in, created by the mediation's factories. */
@RunWith(RobolectricTestRunner.class)
public class AdNetworksTest {
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        AppHost.reset();
        AppHost.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ValretixAds.init(activity, "pab_valretix_appkey");
    }

    @After
    public void tearDown() {
        AppHost.reset();
    }

    @Test
    public void gdt() {
        interstitial("GDT", "gdtapp", "gdtpos", "GDT");
        BaseSplashPlatform splash = splash("GDT");
        FrameLayout container = new FrameLayout(activity);
        splash.preload(activity, "gdtapp", "", "gdtsplash", "blk", listener(SplashAdListener.class));
        splash.show(container, "", "blk");
        await("onAdsPresent[blk]");
        AppHost.idle(5500);
        assertTrue(events.contains("onAdsDismissed[blk, COMPLETED]"));
        nativeAd("GDT", "gdtapp", "gdtpos", "/adnet/gdt/gdtpos/exposure", "/adnet/gdt/gdtpos/click");
    }

    /** GDT_YS: GDT's native ad data shown in the config's template page, as interstitial and as video. */
    @Test
    public void gdtTemplate() throws Exception {
        String htmlUrl = StandInServer.url() + "valretix/creative/template.zip";
        String extras = "{\"time\":5,\"htmlUrl\":\"" + htmlUrl + "\"}";
        // The template comes cached: downloaded beside the native data, the two downloads may finish
        // together and each report readiness.
        java.io.File cached = new java.io.File(com.valretix.ValretixAdsConfig.AD_HTML_ROOT_PATH
                + com.valretix.adutil.utils.IdsUtil.getFileAllNameByUrl(htmlUrl));
        cached.getParentFile().mkdirs();
        java.nio.file.Files.copy(java.nio.file.Paths.get("stubs/standin/data/valretix/creative/template.zip"), cached.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        BasePlatform interstitial = InterstitialFactory.createPlatform("blkYS", "GDT_YS");
        interstitial.preload(activity, "gdtapp", "gdtys", extras, "blk", listener(InterstitialAdEventListener.class));
        AppHost.waitFor(() -> interstitial.getStatusCode("blk") == 2, 5000);
        interstitial.show(activity, "", "blk");
        Activity ad = AppHost.start(shadowOf(activity).getNextStartedActivity()).get();
        clickAndCloseTemplate(ad.getWindow().getDecorView(), "/adnet/gdt/gdtys/");
        assertTrue(ad.isFinishing());
        assertEquals(Arrays.asList("onCacheReady[blk]", "onAdShow[blk, GDT_YS]", "onAdClick[blk]", "onAdClose[blk]"), events);

        events.clear();
        BaseVideoPlatform video = VideoFactory.getInstance().createAdPlatform("GDT_YS");
        video.preload(activity, "gdtapp", "gdtysvideo", extras, listener(VideoEventListener.class));
        AppHost.waitFor(() -> video.getStatusCode() == 2, 5000);
        video.show(activity, "", "blk");
        ad = AppHost.start(shadowOf(activity).getNextStartedActivity()).get();
        clickAndCloseTemplate(ad.getWindow().getDecorView(), "/adnet/gdt/gdtysvideo/");
        assertTrue(events.toString(), events.contains("onVideoClick[blk]") && ad.isFinishing());

        events.clear();
        BaseSplashPlatform splash = splash("GDT_YS");
        FrameLayout container = new FrameLayout(activity);
        splash.preload(activity, "gdtapp", extras, "gdtyssplash", "", listener(SplashAdListener.class));
        AppHost.waitFor(() -> splash.getStatusCode("GDT_YS") == 2, 5000);
        splash.show(container, "", "blk");
        AppHost.idle(0);
        clickAndCloseTemplate(container, "/adnet/gdt/gdtyssplash/");
        assertEquals(Arrays.asList("onAdsReady[]", "onAdsPresent[blk]", "onAdsClick[blk]", "onAdsDismissed[blk, COMPLETED]"), events);
    }

    /** In the template page: the page loads, the user taps the ad, then closes it. */
    private void clickAndCloseTemplate(View root, String tracked) throws Exception {
        WebView page = (WebView) AdNetworksStartTest.find(root, v -> v instanceof WebView);
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        Object script = shadowOf(page).getJavascriptInterface("ValretixVideoNativeObject");
        script.getClass().getMethod("onClick").invoke(script);
        script.getClass().getMethod("onClose").invoke(script);
        AppHost.waitFor(() -> !StandInServer.hits(tracked + "exposure").isEmpty() && !StandInServer.hits(tracked + "click").isEmpty(), 5000);
    }

    @Test
    public void toutiao() {
        interstitial("Toutiao", "ttapp", "ttcode", "Toutiao");
        video("Toutiao", "ttapp", "ttvideo", "");
        assertTrue(events.contains("onVideoClick[blk]"));
    }

    /** Toutiao: an interstitial shown from inside its ready callback is the ad just loaded. */
    @Test
    public void toutiaoInterstitialShownFromItsReadyCallback() {
        BasePlatform platform = InterstitialFactory.createPlatform("blkToutiao", "Toutiao");
        InterstitialAdEventListener recorder = listener(InterstitialAdEventListener.class);
        platform.preload(activity, "ttapp", "ttcode", "mvappid", "blk", (InterstitialAdEventListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{InterstitialAdEventListener.class}, (proxy, method, args) -> {
                    method.invoke(recorder, args);
                    if (method.getName().equals("onCacheReady")) {
                        platform.show(activity, "ttcode", "blk");
                    }
                    return null;
                }));
        await("onAdShow[blk, Toutiao]");
    }

    @Test
    public void mobvista() {
        interstitial("Mobvista", "mvkey", "mvunit", "Mobvista");
        video("Mobvista", "mvkey", "mvvideo", "mvappid");
        assertTrue(events.contains("onVideoClick[blk]"));
    }

    @Test
    public void inmobi() {
        interstitial("Inmobi", "imaccount", "1001", "Inmobi");
        video("Inmobi", "imaccount", "1002", "");
        nativeAd("Inmobi", "imaccount", "1003", "/adnet/inmobi/1003/impression", "/adnet/inmobi/1003/click");
        events.clear();
        BaseSplashPlatform splash = splash("Inmobi");
        splash.preload(activity, "imaccount", "", "1004", "blk", listener(SplashAdListener.class));
        AppHost.idle(0);
        FrameLayout container = new FrameLayout(activity);
        splash.show(container, "", "blk");
        await("onAdsPresent");
        container.getChildAt(0).performClick();
        AppHost.idle(5000);
        assertEquals(Arrays.asList("onAdsReady[blk]", "onAdsPresent[null]", "onAdsClick[null]", "onAdsDismissed[null, COMPLETED]"), events);
    }

    /** DorraRex splash: when the SDK cannot show (no splash cached), the failure is the splash's only ending. */
    @Test
    public void dorraRexShowFailureEndsTheSplash() {
        BaseSplashPlatform splash = splash("DorraRex");
        splash.preload(activity, "standin-app", "standin-secret", "", "blk", listener(SplashAdListener.class));
        splash.show(new FrameLayout(activity), "", "blk");
        await("onAdsFailure");
        AppHost.idle(5500);
        assertEquals(Arrays.asList("onAdsReady[blk]", "onAdsFailure[null, INTERNAL_ERROR, current no have Preload Item,"
                + "if you request only, please wait download finished.]"), events);
    }

    @Test
    public void vungle() {
        video("Vungle", "vgapp", "vgplacement", "");
        assertTrue(events.contains("onVideoClick[blk]"));
    }

    @Test
    public void oneway() {
        video("Oneway", "owpublisher", "", "");
    }

    @Test
    public void kingsoft() {
        video("Kingsoft", "ksapp", "ksslot", "");
        assertTrue(events.contains("onVideoClick[blk]"));
    }

    @Test
    public void uniplay() {
        interstitial("Uniplay", "upapp", "", "Uniplay");
        video("Uniplay", "upvideo", "", "");
        nativeAd("Uniplay", "", "upnative", "/adnet/uniplay/upnative/display", "/adnet/uniplay/upnative/click");
    }

    @Test
    public void lmjoy() {
        BaseVideoPlatform video = VideoFactory.getInstance().createAdPlatform("Lmjoy");
        video.preload(activity, "lmapp", "lmblock", "", listener(VideoEventListener.class));
        AppHost.waitFor(() -> video.getStatusCode() == 2, 5000);
        video.show(activity, "lmblock", "blk");
        AppHost.idle(0);
        AdNetworksStartTest.tap("Stand-in ad");
        AppHost.idle(5500);
        assertEquals(Arrays.asList("onVideoClick[blk]", "onVideoFinished[blk, true]"), events);
    }

    /** A load the network cannot fill is reported as failed, with status 4. */
    @Test
    public void loadFailureIsReported() {
        StandInServer.answer("/adnet/gdt/nofill", 404, "");
        BasePlatform gdt = InterstitialFactory.createPlatform("blkfail", "GDT");
        gdt.preload(activity, "gdtapp", "nofill", "", "blk", listener(InterstitialAdEventListener.class));
        await("onAdFailed");
        assertEquals(4, gdt.getStatusCode("blk"));
        assertEquals("onAdFailed[blk, INTERNAL_ERROR, code:404   message:no fill (HTTP 404)]", events.get(0));

        StandInServer.answer("/adnet/toutiao/nofill", 404, "");
        BaseVideoPlatform toutiao = VideoFactory.getInstance().createAdPlatform("Toutiao");
        toutiao.preload(activity, "ttapp", "nofill", "", listener(VideoEventListener.class));
        await("onVideoFailed");
        assertEquals(4, toutiao.getStatusCode());
    }

    /** The factories list the networks whose SDK classes are present, and skip one whose SDK is absent. */
    @Test
    public void factoriesFindPresentSdksAndSkipAbsentOnes() throws Exception {
        List<String> interstitials = Arrays.asList(InterstitialFactory.judgeThirdPartyPlatform().split(","));
        assertTrue(interstitials.containsAll(Arrays.asList("GDT", "Inmobi", "Uniplay", "Mobvista", "Toutiao", "GDT_YS")));
        List<String> natives = Arrays.asList(NativeFactory.judgeThirdPartyPlatform().split(","));
        assertTrue(natives.containsAll(Arrays.asList("GDT", "Inmobi", "Uniplay")));
        List<String> videos = Arrays.asList(VideoFactory.getInstance().getPlatformList().split(","));
        assertTrue(videos.containsAll(Arrays.asList("Vungle", "Uniplay", "Oneway", "Mobvista", "Lmjoy", "GDT_YS", "Kingsoft", "Toutiao", "Inmobi")));

        // The same factory where the Vungle SDK is not packaged.
        final ClassLoader app = VideoFactory.class.getClassLoader();
        ClassLoader withoutVungle = new ClassLoader(app) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith("com.vungle.")) {
                    throw new ClassNotFoundException(name);
                }
                if (!name.equals(VideoFactory.class.getName())) {
                    return super.loadClass(name, resolve);
                }
                Class<?> c = findLoadedClass(name);
                if (c == null) {
                    try (InputStream in = app.getResourceAsStream(name.replace('.', '/') + ".class")) {
                        byte[] bytes = in.readAllBytes();
                        c = defineClass(name, bytes, 0, bytes.length);
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                }
                return c;
            }
        };
        Class<?> factory = withoutVungle.loadClass(VideoFactory.class.getName());
        Object instance = factory.getMethod("getInstance").invoke(null);
        String list = (String) factory.getMethod("getPlatformList").invoke(instance);
        assertTrue(list, !Arrays.asList(list.split(",")).contains("Vungle") && list.contains("Oneway"));
        assertNull(factory.getMethod("createAdPlatform", String.class).invoke(instance, "Vungle"));
        assertNotNull(factory.getMethod("createAdPlatform", String.class).invoke(instance, "Oneway"));
    }

    private void interstitial(String name, String appKey, String blockId, String shownAs) {
        events.clear();
        BasePlatform platform = InterstitialFactory.createPlatform("blk" + name, name);
        platform.preload(activity, appKey, blockId, "mvappid", "blk", listener(InterstitialAdEventListener.class));
        await("onCacheReady");
        assertEquals(2, platform.getStatusCode("blk"));
        platform.show(activity, blockId, "blk");
        AppHost.idle(0);
        AdNetworksStartTest.tap("Stand-in ad");
        AdNetworksStartTest.tap("Close");
        assertTrue(events.toString(), events.containsAll(Arrays.asList(
                "onAdShow[blk, " + shownAs + "]", "onAdClick[blk]", "onAdClose[blk]")));
    }

    private void video(String name, String appKey, String blockId, String extra) {
        events.clear();
        BaseVideoPlatform platform = VideoFactory.getInstance().createAdPlatform(name);
        platform.preload(activity, appKey, blockId, extra, listener(VideoEventListener.class));
        await("onVideoReady");
        assertEquals(2, platform.getStatusCode());
        platform.show(activity, blockId, "blk");
        AppHost.idle(0);
        AdNetworksStartTest.tap("Stand-in ad");
        AppHost.idle(5500);
        assertTrue(events.toString(), events.contains("onVideoFinished[blk, true]"));
    }

    private void nativeAd(String name, String appKey, String blockId, String exposure, String click) {
        events.clear();
        BaseNativePlatform platform = NativeFactory.createPlatform("blk", name);
        platform.preload(activity, appKey, blockId, "", "blk", listener(InterstitialAdEventListener.class));
        await("onCacheReady[blk]");
        NativeAdBeanPro ad = NativeCacheManager.getInstance().getNativeCache("blk", name);
        assertEquals("Stand-in ad", ad.title);
        View view = new FrameLayout(activity);
        platform.show(activity, ad, view);
        platform.click(view, ad);
        AppHost.waitFor(() -> !StandInServer.hits(exposure).isEmpty() && !StandInServer.hits(click).isEmpty(), 5000);
        assertTrue(events.containsAll(Arrays.asList("onAdShow[blk, " + name + "]", "onAdClick[blk]")));
    }

    private BaseSplashPlatform splash(String name) {
        if (SplashFactory.createPlatform(name) == null) {
            SplashFactory.judgeThirdPartySplashPlatform();
        }
        return SplashFactory.createPlatform(name);
    }

    private void await(String event) {
        AppHost.waitFor(() -> events.stream().anyMatch(e -> e.startsWith(event)), 5000);
    }

    /** A listener that records each call as "name[args]". */
    @SuppressWarnings("unchecked")
    private <T> T listener(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                case "toString":
                    return type.getSimpleName();
                default:
                    events.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
            }
        });
    }
}
