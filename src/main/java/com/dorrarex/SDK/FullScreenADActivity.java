package com.dorrarex.SDK;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

/**
 * Plays the current video ad full screen in a VideoFragment and turns the player's callbacks
 * into the SDK's video events: Play at start, Mute/UnMute, Finished once the reward point is
 * reached, Action on a click, Skip when closed before that, and Close. After the video the end
 * card, when downloaded, stays until it is closed.
 */
public class FullScreenADActivity extends Activity implements VideoFragment.OnVideoCloseListener {
    private final Dorrarex dorrarex = Dorrarex.sharedInstance();
    private FrameLayout root;
    private boolean finished;
    private boolean closed;
    private int currentSecond;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = getIntent();
        if ("landscape".equals(intent.getStringExtra("oriention"))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (intent.getBooleanExtra("isPortrait", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        root = new FrameLayout(this);
        root.setId(savedInstanceState != null ? savedInstanceState.getInt("rootId") : VideoFragment.generateViewId());
        root.setBackgroundColor(Color.BLACK);
        setContentView(root);
        if (savedInstanceState == null) {
            VideoFragment fragment = createFragment(intent, intent.getBooleanExtra("ifMute", false) ? 0 : 1);
            fragment.setVideoListener(new VideoCallback());
            getFragmentManager().beginTransaction().add(root.getId(), fragment).commit();
        } else if (getFragmentManager().findFragmentById(root.getId()) instanceof VideoFragment) {
            ((VideoFragment) getFragmentManager().findFragmentById(root.getId())).setVideoListener(new VideoCallback());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("rootId", root.getId());
    }

    /**
     * Full screen: no margins, scale 1.
     */
    protected VideoFragment createFragment(Intent intent, int ifMute) {
        return VideoFragment.newInstance(intent.getStringExtra("path"), "", intent.getIntExtra("close_show_time", 0),
                0f, 0f, 1f, 1f, ifMute, intent.getIntExtra("videoClickSwitch", 0), intent.getIntExtra("soundType", 0));
    }

    private void report(AdEventType type) {
        dorrarex.reportAdEventWithValue(type, currentSecond);
    }

    private void reachFinish() {
        if (!finished) {
            finished = true;
            report(AdEventType.AD_EVENT_TYPE_Finished);
        }
    }

    private void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (!finished) {
            report(AdEventType.AD_EVENT_TYPE_Skip);
        }
        report(AdEventType.AD_EVENT_TYPE_Close);
        finish();
    }

    private void showEndCard() {
        File endCard = new File(String.valueOf(getIntent().getStringExtra("endcard")));
        if (!endCard.isFile()) {
            close();
            return;
        }
        root.removeAllViews();
        ImageView image = new ImageView(this);
        image.setImageBitmap(BitmapFactory.decodeFile(endCard.getAbsolutePath()));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report(AdEventType.AD_EVENT_TYPE_Action);
                if (getIntent().getBooleanExtra("isEndCardActiveClosed", false)) {
                    close();
                }
            }
        });
        root.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView closeButton = new TextView(this);
        closeButton.setText("\u00d7");
        closeButton.setTextSize(28);
        closeButton.setTextColor(Color.WHITE);
        closeButton.setPadding(24, 8, 24, 8);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        root.addView(closeButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    @Override
    public void onVideoClose(boolean close) {
        report(AdEventType.AD_EVENT_TYPE_Action);
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private class VideoCallback implements AdCallback {
        @Override
        public void onStatusChanged(int durationSecond) {
            dorrarex.getItemProvider().setDuration(durationSecond);
            dorrarex.getItemProvider().setShowTime(System.currentTimeMillis());
            report(AdEventType.AD_EVENT_TYPE_Play);
            dorrarex.reportPendingEvents();
        }

        @Override
        public void onProgress(float progress) {
            dorrarex.getItemProvider().setPlayProgress((long) (progress * 100));
            dorrarex.reportTimedEvents(progress);
        }

        @Override
        public void onResult(boolean muted, int second) {
            currentSecond = second;
            report(muted ? AdEventType.AD_EVENT_TYPE_Mute : AdEventType.AD_EVENT_TYPE_UnMute);
        }

        @Override
        public void onAdClosed() {
            reachFinish();
        }

        @Override
        public void onAdShown() {
            reachFinish();
            showEndCard();
        }

        @Override
        public void onError(Error error) {
            dorrarex.notifyShowFail(new AD_PlayError(PlayErrorCode.ERROR_EXCEPTION, error == null ? "" : error.getMessage()));
            dorrarex.resetPlayState();
            closed = true;
            finish();
        }

        @Override
        public void onCodeReceived(int second) {
            currentSecond = second;
            close();
        }
    }
}
