/*
 * Forwards each SurfaceHolder callback to a delegate held only through a weak reference, so
 * registering this wrapper with a holder does not keep the delegate reachable; once the delegate
 * has been garbage-collected, every callback becomes a no-op.
 */
package com.bytedance.sdk.openadsdk.core.video.renderview;

import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;

/**
 * 以弱引用持有 Callback，并把 SurfaceHolder 的回调转发给它
 */

public class WeakSurfaceCallback implements SurfaceHolder.Callback {
    /**
     * Set once in the constructor; the collector may clear its referent at any time after that.
     */
    private WeakReference<SurfaceHolder.Callback> callbackRef;

    public WeakSurfaceCallback(SurfaceHolder.Callback callback) {
        callbackRef = new WeakReference<>(callback);
    }

    /**
     * Returns null once the delegate has been collected.
     */
    public SurfaceHolder.Callback getCallback() {
        return callbackRef.get();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Read into a local once so that the null check and the call use the same object, even if
        // the referent is cleared in between.
        SurfaceHolder.Callback callback = callbackRef.get();
        if (callback != null) {
            callback.surfaceCreated(surfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        SurfaceHolder.Callback callback = callbackRef.get();
        if (callback != null) {
            callback.surfaceChanged(surfaceHolder, format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        SurfaceHolder.Callback callback = callbackRef.get();
        if (callback != null) {
            callback.surfaceDestroyed(surfaceHolder);
        }
    }
}
