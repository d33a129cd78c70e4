package com.zenrimex.android.sdk.ads.self.ads.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenrimex.android.sdk.ads.YumiServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MediaADTest extends YumiServerTest {
    private final List<String> failures = new ArrayList<>();

    private MediaAD media() {
        return new MediaAD(activity, "video-slot", "app", new MediaListener() {
            public void onLoaded(String message) { }
            public void onFailed(String message) { failures.add(message); }
            public void onPlay() { }
            public void onDismiss() { }
            public void onRewardGranted(String orderId, String rewardCt, String rewardName) { }
            public void onClosed() { }
            public void onClicked(String message) { }
            public void onExpose() { }
        });
    }

    @Test
    public void requestLimitSleepsUntilTheWakeTime() {
        StandInServer.answer("/zenrimex/ad", 200, "{\"code\":1007,\"message\":\"limit\",\"seatbid\":[{\"bid\":[{\"sleepSeconds\":600}]}]}");
        MediaAD media = media();
        media.requestAd();
        await(() -> failures.size() == 1);
        assertTrue(failures.get(0), failures.get(0).startsWith("达到请求上限"));

        media.requestAd();
        assertEquals("睡眠", failures.get(1));
        assertEquals(1, StandInServer.hits("/zenrimex/ad").size());
        assertFalse(media.isReady());
    }

    @Test
    public void serverErrorsAndNoFillFail() {
        StandInServer.answer("/zenrimex/ad", 200, "{\"code\":1002,\"message\":\"bad slot\"}");
        MediaAD media = media();
        media.requestAd();
        await(() -> failures.size() == 1);
        StandInServer.answer("/zenrimex/ad", 200, "{\"code\":0,\"seatbid\":null}");
        media.requestAd();
        await(() -> failures.size() == 2);
        StandInServer.answer("/zenrimex/ad", 500, "{}");
        media.requestAd();
        await(() -> failures.size() == 3);
        assertEquals(List.of("bad slot", "无填充", ""), failures);
        assertFalse(media.isReady());
    }

    @Test
    public void mediaDownloadErrorFails() {
        StandInServer.answer("/zenrimex/media/ad.mp4", 404, "{}");
        MediaAD media = media();
        media.requestAd();
        await(() -> failures.size() == 1);
        assertEquals(List.of("下载失败"), failures);
        assertEquals(1, StandInServer.hits("/zenrimex/media/ad.mp4").size());
        assertFalse(media.isReady());
    }
}
