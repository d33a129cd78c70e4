package com.brineria.gameworks_adsdk.gwadsdkcore;

// 视频奖励回调
public interface IGameworksADRewardListener {
    void onADRewardSuccess(String adid);

    void onADRewardFailed(String adid, String msg);
}
