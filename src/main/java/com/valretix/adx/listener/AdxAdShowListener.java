/*
 * Callback contract for ad playback events, split into video events and HTML/JavaScript ad events.
 * Each receives the AdInfo of the ad being shown.
 */
package com.valretix.adx.listener;

import com.valretix.adutil.parser.AdData;

public interface AdxAdShowListener {
    //视频播放开始
    void onVideoStart(AdData.AdInfo mAdInfo);
    //视频播放结束
    void onVideoOver(AdData.AdInfo mAdInfo);
    //视频播放失败
    void onPlayFailed(AdData.AdInfo mAdInfo);
    //视频点击
    void onVideoClick(AdData.AdInfo mAdInfo);
    //视频可奖励
    void onVideoReward(AdData.AdInfo mAdInfo);

    void onVideoReview(AdData.AdInfo mAdInfo);
    //js广告开始
    void onHtmlStart(AdData.AdInfo mAdInfo);
    //js广告结束
    void onHtmlEnd(AdData.AdInfo mAdInfo);
    //js点击广告
    void onHtmlClick(AdData.AdInfo mAdInfo);
}
