package com.valretix.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valbevan.PostApocalypseBakery.AppHost;
import com.valretix.factory.VideoFactory;
import com.valretix.listener.VideoEventListener;
import com.valretix.platform.video.BaseVideoPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The calls the game's scripts make on ValretixAdsBridge, with a video network that loads and plays
 * its ad, and what Unity gets back.
 */
@RunWith(RobolectricTestRunner.class)
public class ValretixAdsBridgeTest {

    /** A video network adapter that loads at once and plays its video to the end. */
    static class Network extends BaseVideoPlatform {
        int status;
        VideoEventListener listener;

        @Override
        public void preload(Activity activity, String appKey, String thirdBlockId, String extra, VideoEventListener l) {
            listener = l;
            status = 2;
            l.onVideoReady(thirdBlockId);
        }

        @Override
        public int getStatusCode() {
            return status;
        }

        @Override
        public void show(Activity activity, String thirdBlockId, String ourBlockId) {
            status = 3;
            listener.onVideoStarted(ourBlockId, "Valretix");
            listener.onVideoFinished(ourBlockId, true);
        }

        @Override
        public String[] requiredPermission() {
            return new String[0];
        }

        @Override
        public String getPlatformName() {
            return "Valretix";
        }
    }

    @After
    public void tearDown() throws Exception {
        platforms().remove("Valretix");
        AppHost.reset();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, BaseVideoPlatform> platforms() throws Exception {
        java.lang.reflect.Field field = VideoFactory.class.getDeclaredField("mPlatforms");
        field.setAccessible(true);
        return (Map<String, BaseVideoPlatform>) field.get(VideoFactory.getInstance());
    }

    private static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith("UnitySendMessage(__ValretixAds_GameObject")) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    @Test
    public void unityInitsShowsVideoAndHearsBack() throws Exception {
        AppHost.reset();
        AppHost.startServer();
        platforms().put("Valretix", new Network());
        Activity unity = Robolectric.buildActivity(Activity.class).setup().get();
        ValretixAdsBridge bridge = ValretixAdsBridge.getInstance();

        bridge.initValretixAds(unity, "pab_valretix_appkey");
        assertTrue(bridge.isValretixAdsReady());
        bridge.initVideoAd(unity);
        AppHost.waitFor(() -> !unityMessages().isEmpty(), 10000);
        assertEquals("UnitySendMessage(__ValretixAds_GameObject, onAdsReady, pab_valretix_video)", unityMessages().get(0));

        assertTrue(bridge.isVideoAdReady("pab_video_block"));
        assertFalse(bridge.isVideoAdReady("unknown_block"));
        bridge.showVideoAd("pab_video_block");
        AppHost.idle(0);
        List<String> messages = unityMessages();
        assertEquals("UnitySendMessage(__ValretixAds_GameObject, onAdsPresent, pab_video_block)", messages.get(1));
        assertEquals("UnitySendMessage(__ValretixAds_GameObject, onAdsDismissed, pab_video_block/COMPLETED)", messages.get(2));
    }
}
