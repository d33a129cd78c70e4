package com.dorrarex.SDK;

/**
 * 广告回调接口
 */

public interface AdCallback {
    /**
     * ad 是否已经准备好
     */
    void onResult(boolean isReady, int creativeType);

    /**
     * ad 进度
     */
    void onProgress(float progress);

    /**
     * ad 状态变化
     */
    void onStatusChanged(int status);

    /**
     * ad 错误
     */
    void onError(Error status);

    /**
     * ad 已经展示
     */
    void onAdShown();

    /**
     * ad 已关闭
     */
    void onAdClosed();

    /**
     * Receives a bare integer code, separate from the Error passed to onError and the status.
     */
    void onCodeReceived(int code);


}
