package com.zenrimex.android.sdk.ads.self.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenrimex.android.sdk.ads.self.entity.AdInfo;

/**
 * 全屏播放激励视频。倒计时（视频时长）结束时发奖励广播并显示关闭按钮；播放、点击、关闭以
 * LISTENER 广播的 number 1、2、3 通知 MediaAD。
 */
public class YumiFullScreenActivity extends Activity {
    private static final String ACTION_REWARD = "com.zplay.android.action.REWARD";
    private static final String ACTION_LISTENER = "com.zplay.android.action.LISTENER";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdInfo.Bid bid;
    private int remaining;
    private TextView countdown;
    private Button close;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remaining--;
            if (remaining > 0) {
                countdown.setText(String.valueOf(remaining));
                handler.postDelayed(this, 1000);
                return;
            }
            countdown.setVisibility(View.GONE);
            Intent reward = new Intent(ACTION_REWARD);
            reward.putExtra("orderId", bid.getBidId());
            reward.putExtra("rewardCt", bid.getRewardCt());
            reward.putExtra("rewardName", bid.getRewardName());
            LocalBroadcastManager.getInstance(YumiFullScreenActivity.this).sendBroadcast(reward);
            close.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bid = ((AdInfo) getIntent().getSerializableExtra("adResponse")).getBid();

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        VideoView video = new VideoView(this);
        video.setVideoPath(bid.getMediaPath());
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyListener(2);
            }
        });
        root.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        countdown = new TextView(this);
        countdown.setTextColor(Color.WHITE);
        countdown.setText(String.valueOf(bid.getDuration()));
        root.addView(countdown, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        close = new Button(this);
        close.setText("关闭");
        close.setVisibility(View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyListener(3);
                finish();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);

        remaining = bid.getDuration();
        video.start();
        notifyListener(1);
        handler.postDelayed(tick, 1000);
    }

    /**
     * 奖励发出前不能返回
     */
    @Override
    public void onBackPressed() {
        if (close.getVisibility() == View.VISIBLE) {
            close.performClick();
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    private void notifyListener(int number) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_LISTENER).putExtra("number", number));
    }
}
