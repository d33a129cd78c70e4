/*
 * A SurfaceView that passes window visibility changes to its superclass only when the window
 * becomes visible, so INVISIBLE and GONE never reach SurfaceView's own handling.
 */
package com.bytedance.sdk.openadsdk.core.video.renderview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 只在窗口可见时才处理窗口可见性变化的 SurfaceView
 */

public class SurfaceRenderView extends SurfaceView {

    public SurfaceRenderView(Context context) {
        super(context);
    }

    public SurfaceRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SurfaceRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Other visibility values are dropped without calling super, so the superclass's
        // visibility-driven surface updates run only on becoming visible.
        if (visibility == VISIBLE) {
            super.onWindowVisibilityChanged(visibility);
        }
    }
}
