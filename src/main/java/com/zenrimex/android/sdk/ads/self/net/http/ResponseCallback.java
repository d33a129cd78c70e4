package com.zenrimex.android.sdk.ads.self.net.http;

public interface ResponseCallback {
    /**
     * @param serverResponse 服务器返回内容，无法连接或不是 200 时为 null
     * @param message        请求结果说明
     */
    void onResponse(String serverResponse, String message);
}
