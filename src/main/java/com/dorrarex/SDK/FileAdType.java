/*
 * Kinds of ad file the downloader fetches, each tagged with an int code.
 */
package com.dorrarex.SDK;

public enum  FileAdType {
    FILE_AD_VIDEO_TYPE(0),FILE_AD_ENDCARD_TYPE(1),FILE_AD_PLAYZIP_TYPE(2),FILE_AD_SPLASHIMG_TYPE(3);

    private final int code;
    FileAdType(int code) {
        this.code = code;
    }
}
