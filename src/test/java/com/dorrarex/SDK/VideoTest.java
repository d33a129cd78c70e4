package com.dorrarex.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbevan.PostApocalypseBakery.AppHost;
import com.valbevan.PostApocalypseBakery.DeviceMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceMedia.Video.class, DeviceMedia.Retriever.class})
public class VideoTest {
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Rewarded video: played to the end in its activity, the end card closed, the reward reported. */
    @Test
    public void playedVideoReportsFinishedCloseAndEvictsTheCampaign() throws Exception {
        StartTest.Listener listener = new StartTest.Listener();
        Activity host = SdkHost.startWithPreload(listener);
        AdItem ad = PreloadAdManager.getInstance().getNextAd();
        File video = ad.getVideoFile();
        assertTrue(video.exists());

        Activity player = SdkHost.playToEndCard(host);
        TextView close = find(player.getWindow().getDecorView(), TextView.class);
        close.performClick();
        AppHost.waitFor(() -> listener.close != null && SdkHost.hits("/dorrarex/api/report") > 0, 10000);
        assertEquals("playable willShow didShow close ", listener.events.toString().replace("unplayable ", ""));
        assertEquals(Boolean.TRUE, listener.close.get("playFinished"));
        assertEquals(1, SdkHost.hits("/dorrarex/track/start"));
        AppHost.waitFor(() -> !video.exists(), 10000);
        assertFalse(Dorrarex.sharedInstance().isAdPlayable());
    }

    /** A player recreated mid-video (a rotation) plays on to the end card; finish, close and the callback follow. */
    @Test
    public void recreatedPlayerReportsFinishedAndClose() throws Exception {
        StartTest.Listener listener = new StartTest.Listener();
        Dorrarex.sharedInstance().playAD(SdkHost.startWithPreload(listener));
        ActivityController<? extends Activity> controller = AppHost.start(
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AppHost.idle(DeviceMedia.LENGTH_MILLIS / 3);
        Activity player = SdkHost.finishVideo(controller.recreate().get());
        find(player.getWindow().getDecorView(), TextView.class).performClick();
        AppHost.waitFor(() -> listener.close != null && reports().contains("\"eventType\":104")
                && reports().contains("\"eventType\":107"), 10000);
        assertEquals(Boolean.TRUE, listener.close.get("playFinished"));
        assertTrue(player.isFinishing());
    }

    private static String reports() {
        StringBuilder bodies = new StringBuilder();
        for (StandInServer.Hit hit : StandInServer.hits("/dorrarex/api/report")) {
            bodies.append(hit.body);
        }
        return bodies.toString();
    }
}
