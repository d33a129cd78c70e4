package com.bytedance.sdk.openadsdk.core.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.R;
import com.bytedance.sdk.openadsdk.core.SdkContext;
import com.bytedance.sdk.openadsdk.core.video.controller.VideoAd2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoTouchControllerTest {

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 200, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragShowsSeekPositionAndSeeksOnRelease() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkContext.setContext(activity);
        final long[] seekedTo = {-1};
        VideoTouchController controller = new VideoTouchController(new VideoTouchController.VideoControlListener() {
            public void onTouchStateChanged(View touchView, boolean tapped) {}
            public void onSeekCompleted(long position) { seekedTo[0] = position; }
            public void onScrollStarted() {}
            public boolean isControlLocked() { return false; }
        });
        View video = new View(activity);
        controller.attachTouchView(video);
        controller.setSeekEnabled(true);
        controller.setSeekCallback(new VideoAd2(activity, 30000, 120000));

        // The first 30 px step opens the dialog at the playing position, the next moves 3 s on.
        touch(video, MotionEvent.ACTION_DOWN, 100);
        touch(video, MotionEvent.ACTION_MOVE, 130);
        touch(video, MotionEvent.ACTION_MOVE, 160);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("00:33", ((TextView) dialog.findViewById(R.id.tv_current)).getText().toString());
        assertEquals(" / 02:00", ((TextView) dialog.findViewById(R.id.tv_duration)).getText().toString());
        assertEquals(27, ((ProgressBar) dialog.findViewById(R.id.duration_progressbar)).getProgress());

        touch(video, MotionEvent.ACTION_UP, 160);
        assertEquals(33000, seekedTo[0]);
    }
}
