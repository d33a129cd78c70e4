/*
 * Declares callbacks for a SurfaceHolder's surface being created, changed in format or size, and
 * destroyed, using SurfaceHolder.Callback's method signatures.
 */
package com.bytedance.sdk.openadsdk.core.video.renderview;

import android.view.SurfaceHolder;

public interface SurfaceCallback {
    void surfaceCreated(SurfaceHolder surfaceHolder);

    void surfaceChanged(SurfaceHolder surfaceHolder, final int format, final int width, final int height);

    void surfaceDestroyed(SurfaceHolder surfaceHolder);
}
