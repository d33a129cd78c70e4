package com.dorrarex.SDK;

import android.content.Intent;

/**
 * The video player at the margins, scale and aspect ratio given by Dorrarex.showResizedVideo.
 */
public class ResizedVideoADActivity extends FullScreenADActivity {
    @Override
    protected VideoFragment createFragment(Intent intent, int ifMute) {
        return VideoFragment.newInstance(intent.getStringExtra("path"), "", intent.getIntExtra("close_show_time", 0),
                intent.getFloatExtra("topMarginPercent", 0f), intent.getFloatExtra("leftMarginPercent", 0f),
                intent.getFloatExtra("aspect_ratio", 1f), intent.getFloatExtra("videoScale", 1f), ifMute,
                intent.getIntExtra("videoClickSwitch", 0), intent.getIntExtra("soundType", 0));
    }
}
