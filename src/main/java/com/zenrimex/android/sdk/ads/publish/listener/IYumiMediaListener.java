package com.zenrimex.android.sdk.ads.publish.listener;

/**
 * 激励视频回调
 */
public interface IYumiMediaListener {
    /** 视频开始播放 */
    void onMediaExposure();

    /** 视频被点击 */
    void onMediaClicked();

    /** 视频关闭 */
    void onMediaClosed();

    /** 用户可以领取奖励 */
    void onMediaIncentived();
}
