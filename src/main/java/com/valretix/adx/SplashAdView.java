/*
 * Shows a splash ad inside a caller-supplied container. The constructor checks the ad info, its
 * show time and the bitmap, and reports an internal-error failure to the listener and stops if any
 * is missing; otherwise it builds a full-size image and a skip label and starts a one-second
 * countdown. A single onClick handles both the skip label (SKIPPED dismissal) and the container's
 * parent (opens the ad target and reports a click). A COMPLETED dismissal can come from the
 * timer's onFinish, from onResume, or from a local broadcast. The flags isFinish, isPause,
 * isDIYBrowser and isDismissed let at most one of these deliver it. The host must forward
 * onResume, onPause and onDestory.
 */
package com.valretix.adx;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.JumpHelper;
import com.valretix.adutil.JumpListener;
import com.valretix.adutil.parser.AdData;
import com.valretix.common.utils.DensityUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.SplashAdListener;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SplashAdView implements View.OnClickListener {


    private static final String TAG = "ValretixAds_SplashAdView";
    private Context mContext;
    private WeakReference<Activity> mActivity;
    private AdData.AdInfo mAdInfo;
    private TextView mTextView;
    private ViewGroup mContainer;
    private SplashAdListener mSplashAdListener;
    /**
     * Set when the countdown starts; a skip reports the time elapsed since then.
     */
    private long mStartTime;
    private CountDownTimer mCountDownTimer;
    /**
     * While true, onFinish holds back the dismissal, and onResume delivers it instead.
     */
    private boolean isPause;
    /**
     * True from a jump-type-3 click until the "action_jump_change" broadcast arrives; while true,
     * onFinish does not dismiss.
     */
    private boolean isDIYBrowser;
    /**
     * Set only in onFinish; a skip cancels the timer, so it stays false after a skip.
     */
    private boolean isFinish;
    /**
     * Set by whichever of onFinish, onResume or the receiver delivers the COMPLETED dismissal, so
     * the others do not repeat it.
     */
    private boolean isDismissed;
    private Bitmap mBitmap;
    private BroadcastReceiver mReceiver;
    private ImageView mImageView;

    /**
     * 构造函数
     *
     * @param activity    activity
     * @param spContainer 广告容器
     * @param adInfo      广告信息
     * @param bitmap      广告图片
     * @param listener    开屏广告回调
     */
    @SuppressWarnings("all")
    public SplashAdView(Activity activity, ViewGroup spContainer, AdData.AdInfo adInfo, Bitmap bitmap, SplashAdListener listener) {
        // The application context is used for density conversion and broadcast registration, while
        // the activity is held only weakly.
        mContext = activity.getApplicationContext();
        mActivity = new WeakReference<>(activity);
        if (adInfo == null) {
            if (listener != null) {
                listener.onAdsFailure(null, ValretixAdsError.INTERNAL_ERROR, "SplashAdView Adinfo is null");
            }
            return;
        }
        if (adInfo.getExtraInfo().getShowTime() == 0) {
            if (listener != null) {
                listener.onAdsFailure(null, ValretixAdsError.INTERNAL_ERROR, "SplashAdView Adinfo showTime is 0");
            }
            return;
        }
        if (bitmap == null) {
            if (listener != null) {
                listener.onAdsFailure(null, ValretixAdsError.INTERNAL_ERROR, "SplashAdView bitmap is null");
            }
            return;
        }
        mAdInfo = adInfo;
        mBitmap = bitmap;
        mContainer = spContainer;
        mSplashAdListener = listener;
        // The activity was stored just above, so initView receives a live context here.
        initView(mActivity.get());
    }

    /**
     * 广告是否完成倒计时
     *
     * @return true : 完成
     */
    public boolean isCountDownFinish() {
        return isFinish;
    }

    /**
     * If the countdown ended while paused, onFinish did not dismiss, so the dismissal is delivered
     * here. This happens once isFinish is true and no dismissal has been delivered yet.
     */
    public void onResume() {
        LogUtil.d(TAG, "onResume");
        isPause = false;
        if (isFinish && !isDismissed && mSplashAdListener != null) {
            isDismissed = true;
            mSplashAdListener.onAdsDismissed(null, ValretixAds.FinishState.COMPLETED);
        }
    }

    public void onPause() {
        LogUtil.d(TAG, "onPause");
        isPause = true;
    }

    /**
     * Cancelling the timer stops later onTick/onFinish callbacks, and unregistering removes the
     * receiver registered by a jump-type-3 click.
     */
    public void onDestory() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
        }
    }


    @SuppressWarnings("all")
    private void initView(Context context) {
        if (context != null) {
            LogUtil.d(TAG, "initView time-->" + System.currentTimeMillis());
            mImageView = new ImageView(context);
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mImageView.setImageBitmap(mBitmap);
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mImageView.setLayoutParams(imageParams);
            // The image is added before the label, so the label is drawn on top of it.
            mContainer.addView(mImageView, imageParams);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.parseColor("#33000000"));
            gradientDrawable.setCornerRadius(DensityUtil.dip2px(mContext, 3.0f));
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            int dp8 = DensityUtil.dip2px(mContext, 8.0f);
            int dp4 = DensityUtil.dip2px(mContext, 4.0f);
            mTextView = new TextView(context);
            // The framework ids progress and home are how onClick tells the skip label apart from
            // the ad surface.
            mTextView.setId(android.R.id.progress);
            mTextView.setTextColor(Color.WHITE);
            mTextView.setGravity(Gravity.CENTER);
            mTextView.setPadding(dp8, dp4, dp8, dp4);
            // The label starts at the full show time, for example "跳过广告 5" when the show time is
            // 5.
            mTextView.setText(String.format(Locale.getDefault(), "跳过广告 %d", mAdInfo.getExtraInfo().getShowTime()));
            mTextView.setOnClickListener(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mTextView.setBackground(gradientDrawable);
            } else {
                mTextView.setBackgroundDrawable(gradientDrawable);
            }
            // RelativeLayout params with right alignment and 16dp margins, so the top-right
            // placement relies on the container laying children out as a RelativeLayout.
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            int dp16 = DensityUtil.dip2px(mContext, 16.0f);
            textParams.setMargins(dp16, dp16, dp16, dp16);
            mContainer.addView(mTextView, textParams);
            // Ad clicks are taken on the container's parent, not on the container; the label keeps
            // its own listener, so a tap on it is handled as a skip.
            ViewGroup parent = (ViewGroup) mContainer.getParent();
            int childCount = parent.getChildCount();
            LogUtil.d(TAG, "childCount-->" + childCount);
            parent.setId(android.R.id.home);
            parent.setOnClickListener(this);
            parent.setFocusable(true);
            parent.setClickable(true);
            // onAdsPresent is sent before the countdown begins.
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsPresent(null);
            }
            initData();
        }
    }

    private void initData() {
        mStartTime = System.currentTimeMillis();
        // Duration is show time plus 50 ms with one-second ticks. With show time 5 it is 5050 ms:
        // the first tick gives 5050/1000 = 5, so the label does not open one second short, and
        // later ticks show 4 down to 1.
        mCountDownTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(mAdInfo.getExtraInfo().getShowTime()) + 50, TimeUnit.SECONDS.toMillis(1)) {
            @Override
            public void onTick(long millisUntilFinished) {
                LogUtil.d(TAG, "onTick-->" + millisUntilFinished);
                // Integer division truncates, for example 3999 ms shows 3.
                int second = (int) (millisUntilFinished / 1000);
                mTextView.setText(String.format(Locale.getDefault(), "跳过广告 %d", second));
            }

            @Override
            public void onFinish() {
                isFinish = true;
                LogUtil.d(TAG, "onFinish-->");
                // If paused or an in-app target is open, only isFinish is recorded, and onResume
                // or the receiver delivers the dismissal later.
                if (mSplashAdListener != null && !isPause) {
                    if (!isDIYBrowser) {
                        isDismissed = true;
                        mSplashAdListener.onAdsDismissed(null, ValretixAds.FinishState.COMPLETED);
                    }
                }
            }
        };
        mCountDownTimer.start();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.progress:
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                // Elapsed display time: a start at 1000 and a click at 3400 reports 2400 ms.
                long skipTime = System.currentTimeMillis();
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdSkip(skipTime - mStartTime);
                    mSplashAdListener.onAdsDismissed(null, ValretixAds.FinishState.SKIPPED);
                }
                break;

            case android.R.id.home:
                LogUtil.d(TAG, "jumpType-->" + mAdInfo.getBasicInfo().getJumpType());
                // A receiver is registered only for jump type 3 with a non-empty target URL; other
                // clicks jump without waiting for a broadcast.
                if (mActivity != null && mActivity.get() != null && mAdInfo != null && !TextUtils.isEmpty(mAdInfo.getBasicInfo().getTargetUrl()) && 3 == mAdInfo.getBasicInfo().getJumpType()) {
                    isDIYBrowser = true;
                    // Any receiver from an earlier click is unregistered first, so repeated clicks
                    // leave only one registered.
                    if (mReceiver != null) {
                        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
                    }
                    mReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // The broadcast lifts the hold from isDIYBrowser and delivers the
                            // completion if the countdown already ended while the target was open.
                            isDIYBrowser = false;
                            if (isFinish && !isDismissed) {
                                if (mSplashAdListener != null) {
                                    isDismissed = true;
                                    mSplashAdListener.onAdsDismissed(null, ValretixAds.FinishState.COMPLETED);
                                }
                            }
                        }
                    };
                    IntentFilter intentFilter = new IntentFilter("action_jump_change");
                    LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, intentFilter);
                }
                // The jump runs on every ad click whatever the type; the close callback is empty,
                // so the return is seen only through the receiver above.
                JumpHelper.getInstance().jump(mActivity.get(), mAdInfo, mAdInfo.getpBlockId(), new JumpListener() {
                    @Override
                    public void onBrowserClose() {

                    }
                });
                // onAdsClick is reported after the jump has been started.
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdsClick(null);
                }
                break;

            default:
                break;
        }

    }
}
