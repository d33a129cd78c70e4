package com.brineria.gameworks_adsdk.gwadsdkcore;

// 预加载回调
public interface IGameworksADPreloadListener {
    void onPreloadSuccess(String adid);

    void onPreloadFailed(String adid, String msg);

    void onInstADLoaded(String adid);

    void onVideoADLoaded(String adid);

    void onBannerLoaded(String adid);
}
