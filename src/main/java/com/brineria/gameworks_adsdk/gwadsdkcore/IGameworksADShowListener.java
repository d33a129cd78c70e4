package com.brineria.gameworks_adsdk.gwadsdkcore;

// 广告展示回调
public interface IGameworksADShowListener {
    void onShowSuccess(String adid);

    void onShowFailed(String adid, String msg);

    void onADComplete(String adid);

    void onADClick(String adid);

    void onADClose(String adid);
}
