package com.dorrarex.SDK;

/**
 * Why an ad could not be shown: a PlayErrorCode and its description.
 */
public class AD_PlayError {
    private final int code;
    private final String desc;

    public AD_PlayError(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        return "[" + code + "]" + desc;
    }
}
