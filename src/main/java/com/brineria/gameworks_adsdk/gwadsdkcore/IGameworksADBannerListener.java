package com.brineria.gameworks_adsdk.gwadsdkcore;

// Banner回调
public interface IGameworksADBannerListener {
    void onBannerShow(String adid);

    void onBannerClose(String adid);

    void onBannerError(String adid);
}
