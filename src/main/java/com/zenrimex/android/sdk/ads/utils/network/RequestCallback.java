package com.zenrimex.android.sdk.ads.utils.network;

public interface RequestCallback {
    /**
     * @param response 服务器返回内容，失败时为 null
     * @param url      请求地址
     */
    void onResponse(String response, String url);
}
