/*
 * Gives each ad event a fixed integer code, which getCode returns. fromCode maps back only codes 0
 * to 7; codes 10 to 13 and every other value come back as AD_EVENT_TYPE_DEFAULT.
 */
package com.dorrarex.SDK;

public enum AdEventType {

    AD_EVENT_TYPE_DEFAULT(999),
    AD_EVENT_TYPE_Play(0), //视频开始播放
    AD_EVENT_TYPE_Mute(1), //静音
    AD_EVENT_TYPE_UnMute(2), //非静音
    AD_EVENT_TYPE_Skip(3), //跳过广告
    AD_EVENT_TYPE_Finished(4), //广告播放完成
    AD_EVENT_TYPE_Share(5), //点击分享
    AD_EVENT_TYPE_Action(6),
    AD_EVENT_TYPE_Close(7),

    AD_EVENT_TYPE_CallShow(10),
    AD_EVENT_TYPE_CallPlay(11),
    AD_EVENT_TYPE_CallHasPreloadSuccess(12),
    AD_EVENT_TYPE_CallHasPreloadFail(13);

    private final int code;

    private AdEventType(int code) {
        this.code = code;
    }

    /**
     * Reverse lookup for playback events only: fromCode(3) returns AD_EVENT_TYPE_Skip, while
     * fromCode(12) returns AD_EVENT_TYPE_DEFAULT rather than AD_EVENT_TYPE_CallHasPreloadSuccess,
     * and fromCode(999) also returns DEFAULT.
     */
    public static AdEventType fromCode(int code) {
        switch (code) {
            case 0:
                return AD_EVENT_TYPE_Play;
            case 1:
                return AD_EVENT_TYPE_Mute;
            case 2:
                return AD_EVENT_TYPE_UnMute;
            case 3:
                return AD_EVENT_TYPE_Skip;
            case 4:
                return AD_EVENT_TYPE_Finished;
            case 5:
                return AD_EVENT_TYPE_Share;
            case 6:
                return AD_EVENT_TYPE_Action;
            case 7:
                return AD_EVENT_TYPE_Close;
            default:
                return AD_EVENT_TYPE_DEFAULT;
        }
    }

    public int getCode() {
        return code;
    }
}
