package com.jalnotra.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.jalnotra.util.AdNetworkUtil;
import com.jalnotra.video.vast.activity.VASTAdActivity;
import com.valbevan.PostApocalypseBakery.AppHost;
import com.valbevan.PostApocalypseBakery.DeviceMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdViewVideoTest {
    static final class Events implements AdViewVideoInterface {
        final List<String> seen = new CopyOnWriteArrayList<>();
        String vast;

        public void onReceivedVideo(String vast) { this.vast = vast; seen.add("received"); }
        public void onFailedReceivedVideo(String message) { seen.add("failed:" + message); }
        public void onVideoStartPlayed() { seen.add("started"); }
        public void onPlayedError(String error) { seen.add("error:" + error); }
        public void onVideoFinished() { seen.add("finished"); }
        public void onVideoReady() { seen.add("ready"); }
        public void onVideoClosed() { seen.add("closed"); }
    }

    private final Events events = new Events();
    private Activity host;

    @Before
    public void setUp() {
        AdNetworkUtil.setServerHost(StandInServer.start() + "jalnotra");
        StandInServer.reset();
        DeviceMedia.install();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Requests, parses and caches the ad, then opens the player on it. */
    private VASTAdActivity play() {
        AdViewVideoManager manager = new AdViewVideoManager(host, "pos-1", "app-1", events, false);
        AppHost.waitFor(() -> events.seen.contains("ready"), 10000);
        manager.playVideo(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        VASTAdActivity player = Robolectric.buildActivity(VASTAdActivity.class, started).setup().get();
        AppHost.idle(0);
        return player;
    }

    /** Advances the video by millis and lets the progress timer report. */
    private static void advance(long millis) throws InterruptedException {
        AppHost.idle(millis);
        Thread.sleep(600);
        AppHost.idle(0);
    }

    private static void waitForHit(String path) {
        AppHost.waitFor(() -> !StandInServer.hits(path).isEmpty(), 5000);
    }

    @Test
    public void rewardedVideoPlaysToTheEndWithTrackingAndCloses() throws Exception {
        VASTAdActivity player = play();
        assertEquals(1, StandInServer.hits("/jalnotra/media/ad.mp4").size());
        advance(4000);
        waitForHit("/jalnotra/track/firstQuartile");
        advance(12000);
        assertTrue(events.seen.contains("finished"));
        TextView label = player.findViewById(10002);
        assertEquals("关闭", label.getText().toString());
        label.performClick();
        assertTrue(player.isFinishing());
        assertEquals("closed", events.seen.get(events.seen.size() - 1));
        for (String event : new String[]{"impression", "start", "complete", "close"})
            waitForHit("/jalnotra/track/" + event);
    }

    @Test
    public void skipWaitsForTheOffsetCountdown() throws Exception {
        VASTAdActivity player = play();
        TextView label = player.findViewById(10002);
        advance(1000);
        assertEquals("4秒可跳过", label.getText().toString());
        label.performClick();
        assertFalse(player.isFinishing());
        advance(4500);
        assertEquals("跳过", label.getText().toString());
        label.performClick();
        assertTrue(player.isFinishing());
        assertTrue(events.seen.contains("closed"));
        assertFalse(events.seen.contains("finished"));
        waitForHit("/jalnotra/track/skip");
    }

    @Test
    public void rawModeHandsBackTheVastAndRequestsAreThrottled() {
        new AdViewVideoManager(host, "pos-1", "app-1", events, true);
        AppHost.waitFor(() -> events.vast != null, 10000);
        assertTrue(events.vast.startsWith("<VAST"));
        String query = StandInServer.hits("/jalnotra/agent/getVideoAd").get(0).query;
        assertTrue(query, query.contains("&an=Post+Apocalypse+Bakery&aid=app-1&posId=pos-1&") && query.contains("&to="));
        new AdViewVideoManager(host, "pos-1", "app-1", events, true);
        AppHost.waitFor(() -> events.seen.size() == 2, 10000);
        assertEquals("failed:请求间隔过短", events.seen.get(1));
        assertEquals(1, StandInServer.hits("/jalnotra/agent/getVideoAd").size());
    }
}
