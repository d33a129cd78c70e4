package com.zenrimex.android.sdk.ads.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.zenrimex.android.sdk.ads.YumiServerTest;
import com.zenrimex.android.sdk.ads.publish.listener.IYumiMediaListener;
import com.zenrimex.android.sdk.ads.self.activity.YumiFullScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class YumiMediaTest extends YumiServerTest {

    @Test
    public void mediaPlaysRewardsClosesAndRequestsTheNext() throws Exception {
        final List<String> events = new ArrayList<>();
        final YumiMedia media = new YumiMedia(activity, "video-slot");
        media.setMediaEventListner(new IYumiMediaListener() {
            public void onMediaExposure() { events.add("exposure"); }
            public void onMediaClicked() { events.add("clicked"); }
            public void onMediaClosed() { events.add("closed"); }
            public void onMediaIncentived() { events.add("incentived"); }
        });
        media.requestYumiMedia();
        await(media::isMediaPrepared);
        assertEquals(1, StandInServer.hits("/zenrimex/media/ad.mp4").size());

        media.showMedia();
        Intent started = shadowOf(activity).getNextStartedActivity();
        YumiFullScreenActivity screen = Robolectric.buildActivity(YumiFullScreenActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((VideoView) root.getChildAt(0)).performClick();
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("no way back before the reward", screen.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("exposure", "clicked", "incentived", "closed"), events);
        await(() -> StandInServer.hits("/zenrimex/ad").size() == 2);
        assertEquals(1, StandInServer.hits("/zenrimex/report").size());
    }
}
