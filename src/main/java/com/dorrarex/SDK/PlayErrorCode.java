package com.dorrarex.SDK;

/**
 * Codes of AD_PlayError.
 */
public final class PlayErrorCode {
    public static final int ERROR_EXCEPTION = 1;
    public static final int ERROR_VIDEO_IS_PLAYING_NOW = 2;
    public static final int PLAYAD_TIME_NOT_ALLOW = 3;
    public static final int RESOURCE_CAN_NOT_ACCESS = 4;
    public static final int SDK_IS_SLEEP = 5;
    public static final int PLAY_EXCEED_DEGREE = 6;
    public static final int ERROR_SPLASH_IS_FORBIDDEN = 7;
    public static final int ERROR_NO_SPLASH_CACHE = 8;

    private PlayErrorCode() {
    }
}
