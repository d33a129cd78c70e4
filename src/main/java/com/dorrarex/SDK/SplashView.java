package com.dorrarex.SDK;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the cached splash image over the given container (or the activity's content) for five
 * seconds, with a skip button. A tap on the image is the splash's action; the splash then closes.
 */
class SplashView {
    static final long SHOW_MILLIS = 5000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private ViewGroup container;
    private Integer closeDrawableId;
    private SplashADEventListener listener;
    private FrameLayout view;
    private AdItem item;
    private SplashEventCallback callback;
    private long showTime;
    private boolean active = true;
    private boolean resumed = true;
    private boolean closed;

    void attach(Activity activity, ViewGroup container, Integer closeDrawableId, SplashADEventListener listener) {
        this.activity = activity;
        this.container = container;
        this.closeDrawableId = closeDrawableId;
        this.listener = listener;
    }

    boolean isAttached() {
        return activity != null && !activity.isFinishing();
    }

    boolean isReady() {
        return FileUtils.fileExists(SplashCache.getImagePath());
    }

    private Map params() {
        Map params = new HashMap();
        params.put("ADID", getAdId());
        return params;
    }

    void show(AdItem item, SplashEventCallback callback) {
        this.item = item;
        this.callback = callback;
        Bitmap bitmap = BitmapFactory.decodeFile(SplashCache.getImagePath());
        if (bitmap == null) {
            AD_PlayError error = new AD_PlayError(PlayErrorCode.ERROR_NO_SPLASH_CACHE,
                    ErrorCode.SPLASH_ERROR_CODE_NO_RESOURCE.getMessage());
            callback.onShowFail(error);
            listener.dorrarexSplashADShowFail(error);
            return;
        }
        view = new FrameLayout(activity);
        view.setBackgroundColor(Color.BLACK);
        ImageView image = new ImageView(activity);
        image.setImageBitmap(bitmap);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SplashView.this.callback.onClick(params())) {
                    listener.dorrarexSplashADAction(params());
                    close();
                }
            }
        });
        view.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View skip = skipButton();
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SplashView.this.callback.onSkip(params());
                listener.dorrarexSplashADSkip(params());
                close();
            }
        });
        view.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        ViewGroup parent = container != null ? container : (ViewGroup) activity.findViewById(android.R.id.content);
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showTime = System.currentTimeMillis();
        callback.onShow(params());
        listener.dorrarexSplashADDidShow(params());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!closed) {
                    SplashView.this.callback.onFinish(params());
                    close();
                }
            }
        }, SHOW_MILLIS);
    }

    private View skipButton() {
        if (closeDrawableId != null && closeDrawableId != 0) {
            ImageView button = new ImageView(activity);
            button.setImageResource(closeDrawableId);
            return button;
        }
        TextView button = new TextView(activity);
        button.setText("Skip");
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(0x99000000);
        button.setPadding(24, 12, 24, 12);
        return button;
    }

    private void close() {
        if (closed) {
            return;
        }
        closed = true;
        handler.removeCallbacksAndMessages(null);
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        SplashADEventListener target = listener;
        if (active) {
            callback.onClose(params());
        }
        target.dorrarexSplashADClosed(params());
    }

    void setActive(boolean active) {
        this.active = active;
    }

    void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    String getAdId() {
        return item == null ? null : item.getAdId();
    }

    String getRequestId() {
        return item == null ? null : item.getRequestId();
    }

    String getSlotId() {
        return item == null ? null : item.getSlotId();
    }

    long getShowTime() {
        return showTime;
    }

    long getProgress() {
        return showTime == 0 ? 0 : System.currentTimeMillis() - showTime;
    }
}
