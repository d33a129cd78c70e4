package com.zenrimex.android.sdk.ads.publish.enumbean;

/**
 * 广告加载失败的原因
 */
public enum LayerErrorCode {
    ERROR_INTERNAL(1, "internal error"),
    ERROR_NO_FILL(2, "no fill"),
    ERROR_NETWORK_ERROR(3, "network error");

    private final int code;
    private final String msg;

    LayerErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
