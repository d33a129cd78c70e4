/*
 * Skip button handler: clicks count only while the activity's canSkip is true, and then call
 * access$4700 with true before reporting the skip tracking event through access$3800.
 */
package com.jalnotra.video.vast.activity;

import android.view.View;

import com.jalnotra.video.vast.model.TRACKING_EVENTS_TYPE;

final class SkipClickListener implements View.OnClickListener {
    private VASTAdActivity activity;

    SkipClickListener(VASTAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.canSkip) {
            VASTAdActivity.access$4700(activity, true);
            VASTAdActivity.access$3800(activity, TRACKING_EVENTS_TYPE.skip);
        }
    }
}
