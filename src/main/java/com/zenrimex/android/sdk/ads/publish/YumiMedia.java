package com.zenrimex.android.sdk.ads.publish;

import android.app.Activity;

import com.zenrimex.android.sdk.ads.publish.listener.IYumiMediaListener;
import com.zenrimex.android.sdk.ads.self.ads.media.MediaAD;
import com.zenrimex.android.sdk.ads.self.ads.media.MediaListener;
import com.zenrimex.android.sdk.ads.utils.ZplayDebug;

/**
 * 激励视频：由自有广告 {@link MediaAD} 请求、下载和播放；关闭后自动请求下一个
 */
public class YumiMedia {
    private static final String TAG = "YumiMedia";
    private final MediaAD mediaAD;
    private IYumiMediaListener mediaListener;

    /**
     * @param yumiID 广告位 id
     */
    public YumiMedia(Activity activity, String yumiID) {
        mediaAD = new MediaAD(activity, yumiID, yumiID, new MediaListener() {
            @Override
            public void onLoaded(String message) {
                ZplayDebug.d(TAG, "media loaded " + message, true);
            }

            @Override
            public void onFailed(String message) {
                ZplayDebug.w(TAG, "media failed " + message, true);
            }

            @Override
            public void onPlay() {
                if (mediaListener != null) {
                    mediaListener.onMediaExposure();
                }
            }

            @Override
            public void onDismiss() {
                if (mediaListener != null) {
                    mediaListener.onMediaClosed();
                }
                mediaAD.requestAd();
            }

            @Override
            public void onRewardGranted(String orderId, String rewardCt, String rewardName) {
                if (mediaListener != null) {
                    mediaListener.onMediaIncentived();
                }
            }

            @Override
            public void onClosed() {
                ZplayDebug.d(TAG, "media downloading", true);
            }

            @Override
            public void onClicked(String message) {
                if (mediaListener != null) {
                    mediaListener.onMediaClicked();
                }
            }

            @Override
            public void onExpose() {
                ZplayDebug.d(TAG, "media downloaded", true);
            }
        });
    }

    public void setMediaEventListner(IYumiMediaListener listener) {
        mediaListener = listener;
    }

    public void requestYumiMedia() {
        mediaAD.requestAd();
    }

    public boolean isMediaPrepared() {
        return mediaAD.isReady();
    }

    public void showMedia() {
        mediaAD.show();
    }

    public void onDestory() {
        mediaAD.destroy();
    }
}
