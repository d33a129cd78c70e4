// Stand-in for the ad network SDK's video controller (the SDK is not rebuilt): a video of a given
// length whose playback position is given; a seek drag is handed to the touch controller with them.
package com.bytedance.sdk.openadsdk.core.video.controller;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.widget.VideoTouchController;

public class VideoAd2 {
    private final Context context;
    private final long position;
    private final long duration;

    public VideoAd2(Context context, long position, long duration) {
        this.context = context;
        this.position = position;
        this.duration = duration;
    }

    public void handleSeekDrag(VideoTouchController controller, float distance, boolean forward) {
        controller.updateSeekProgress(context, distance, forward, position, duration);
    }
}
