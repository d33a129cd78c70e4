package com.brineria.gameworks_adsdk.gwadsdkcore;

// 网络配置请求完成回调
public interface IGameworksADRequestCallback {
    void Invoke();
}
