package com.jalnotra.video.vast.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotra.util.AdNetworkUtil;
import com.jalnotra.video.vast.VastManager;
import com.jalnotra.video.vast.model.TRACKING_EVENTS_TYPE;
import com.jalnotra.video.vast.model.VASTCompanionAd;
import com.jalnotra.video.vast.model.VASTCreative;
import com.jalnotra.video.vast.model.VASTIcon;
import com.jalnotra.video.vast.model.VASTModel;
import com.jalnotra.video.web.TouchWebView;
import com.jalnotra.video.web.VideoAd2;

import java.util.List;
import java.util.Timer;

/**
 * Plays the cached video of VastManager.playingModel full screen: quartile tracking every 250 ms,
 * a skip label (10002) counting down to the creative's skip offset, the companion banner and the
 * icon, and a click-through on the video.
 */
public class VASTAdActivity extends Activity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, SurfaceHolder.Callback {
    MediaPlayer mediaPlayer;
    RelativeLayout contentLayout;
    TouchWebView companionView;
    TouchWebView iconView;
    int zeroPositionTime;
    int videoDuration;
    int quartileIndex;
    int skipDelay = 1000;
    boolean skipCountdownEnabled;
    boolean showCloseText;
    boolean canSkip;
    private VASTModel model;
    private VASTCreative creative;
    private Timer timer;
    private Handler handler = new Handler();
    private boolean closed;
    private boolean pausedInBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        model = VastManager.playingModel;
        if (model == null) {
            finish();
            return;
        }
        creative = (VASTCreative) model.getCreativeList().get(0);
        if (VastManager.orientation >= 0)
            setRequestedOrientation(VastManager.orientation);
        contentLayout = new RelativeLayout(this);
        contentLayout.setBackgroundColor(Color.BLACK);
        SurfaceView surface = new SurfaceView(this);
        surface.getHolder().addCallback(this);
        surface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (creative.getClickThrough() != null)
                    handleClick(creative.getClickThrough(), creative.getClickTracking(), v.getHeight() / 2, v.getWidth() / 2);
            }
        });
        RelativeLayout.LayoutParams full = new RelativeLayout.LayoutParams(-1, -1);
        full.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.addView(surface, full);
        TextView skipLabel = new TextView(this);
        skipLabel.setId(10002);
        skipLabel.setTextColor(Color.WHITE);
        skipLabel.setBackgroundColor(0x99000000);
        skipLabel.setPadding(20, 10, 20, 10);
        skipLabel.setVisibility(View.GONE);
        skipLabel.setOnClickListener(new SkipClickListener(this));
        RelativeLayout.LayoutParams topRight = new RelativeLayout.LayoutParams(-2, -2);
        topRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        topRight.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        contentLayout.addView(skipLabel, topRight);
        VASTCompanionAd companion = model.getCompanionAd();
        if (companion != null && companion.getHtml() != null) {
            companionView = new TouchWebView(this);
            companionView.setWebViewClient(new CompanionClickWebViewClient(this, companion));
            companionView.loadDataWithBaseURL(null, companion.getHtml(), "text/html", "UTF-8", null);
            RelativeLayout.LayoutParams bottom = new RelativeLayout.LayoutParams(-1, -2);
            bottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            contentLayout.addView(companionView, bottom);
        }
        VASTIcon icon = creative.getIcon();
        if (icon != null && icon.getHtml() != null) {
            iconView = new TouchWebView(this);
            iconView.setWebViewClient(new IconClickWebViewClient(this, icon));
            iconView.loadDataWithBaseURL(null, icon.getHtml(), "text/html", "UTF-8", null);
            contentLayout.addView(iconView, new RelativeLayout.LayoutParams(Math.max(icon.getWidth(), 60), Math.max(icon.getHeight(), 60)));
        }
        setContentView(contentLayout);
        skipCountdownEnabled = creative.getSkipOffset() > 0;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(model.getPickedMediaFileURL());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            AdNetworkUtil.logInfo("video source failed: " + e);
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        videoDuration = mp.getDuration();
        mp.start();
        VastManager.adListener.onPlay();
        VideoAd2.fireUrls(model.getImpressions());
        access$3800(this, TRACKING_EVENTS_TYPE.creativeView);
        if (skipCountdownEnabled)
            handler.postDelayed(new EnableSkipRunnable(this), skipDelay);
        timer = new Timer();
        timer.schedule(new ProgressTimerTask(this, creative.getSkipOffset()), 0, 250);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopTimer();
        access$3800(this, TRACKING_EVENTS_TYPE.complete);
        VastManager.adListener.onComplete();
        if (VastManager.autoClose) {
            closeAd();
            return;
        }
        showCloseText = true;
        canSkip = true;
        TextView skipLabel = (TextView) contentLayout.findViewById(10002);
        skipLabel.setText("关闭");
        skipLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AdNetworkUtil.logInfo("video error " + what + "/" + extra);
        VideoAd2.fireUrls(model.getErrorUrls());
        VastManager.adListener.onError(405);
        closeAd();
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onBackPressed() {
        if (canSkip)
            closeAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null && !closed && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            pausedInBackground = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pausedInBackground && mediaPlayer != null && !closed) {
            pausedInBackground = false;
            mediaPlayer.start();
        }
    }

    @Override
    protected void onDestroy() {
        stopTimer();
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null && !closed) {
            closed = true;
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    private void stopTimer() {
        if (timer != null)
            timer.cancel();
    }

    /** Stops the video, reports the close once and leaves. */
    void closeAd() {
        if (closed)
            return;
        closed = true;
        stopTimer();
        access$3800(this, TRACKING_EVENTS_TYPE.close);
        if (mediaPlayer != null)
            mediaPlayer.release();
        VastManager.adListener.onDismiss();
        finish();
    }

    private void handleClick(String clickThroughUrl, List clickTrackingUrls, int y, int x) {
        AdNetworkUtil.logInfo("click at " + x + "," + y);
        VideoAd2.fireUrls(clickTrackingUrls);
        VastManager.adListener.onClick();
        if (clickThroughUrl != null) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickThroughUrl)));
            } catch (Exception e) {
                AdNetworkUtil.logInfo("no browser: " + e);
            }
        }
    }

    static void access$3800(VASTAdActivity activity, TRACKING_EVENTS_TYPE type) {
        VideoAd2.fireUrls(activity.creative.getTrackingUrls(type));
    }

    static void access$3900(VASTAdActivity activity, String clickThroughUrl, List clickTrackingUrls, int y, int x) {
        activity.handleClick(clickThroughUrl, clickTrackingUrls, y, x);
    }

    static void access$4700(VASTAdActivity activity, boolean skipped) {
        AdNetworkUtil.logInfo(skipped ? "video skipped" : "video closed");
        activity.closeAd();
    }

    static void access$5100(VASTAdActivity activity, boolean visible) {
        activity.contentLayout.findViewById(10002).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    static void access$5700(VASTAdActivity activity, boolean enabled) {
        activity.skipCountdownEnabled = enabled;
    }

    static void access$6300(VASTAdActivity activity, boolean can) {
        activity.canSkip = can;
    }
}
