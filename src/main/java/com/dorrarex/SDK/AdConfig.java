package com.dorrarex.SDK;

import java.util.Map;

/**
 * Options of one video play (orientation, sound, user and extra keys); sent with the event report.
 */
public class AdConfig {
    private String optionKeyUser;
    private boolean interstitialAD;
    private String dorrarexOrientations = "default";
    private int soundType;
    private boolean dorrarexIECAutoClose;
    private boolean endCardActiveClosed;
    private boolean incentivized = true;
    private boolean onlyPreload;
    private String playdOptionKeyExtraInfoDictionary;
    private String optionKeyExtra1;
    private String optionKeyExtra2;
    private String optionKeyExtra3;
    private String optionKeyExtra4;
    private String optionKeyExtra5;
    private String optionKeyExtra6;
    private String optionKeyExtra7;
    private String optionKeyExtra8;
    private Map<String, Object> bundle;
    private String placementId;
    private String extraInfo;
    private String token;
    private String version = Dorrarex.Dorrarex_SDK_VERSION_STRING;

    public String getOptionKeyUser() {
        return optionKeyUser;
    }

    public void setOptionKeyUser(String optionKeyUser) {
        this.optionKeyUser = optionKeyUser;
    }

    public boolean isInterstitialAD() {
        return interstitialAD;
    }

    public void setInterstitialAD(boolean interstitialAD) {
        this.interstitialAD = interstitialAD;
    }

    public String getDorrarexOrientations() {
        return dorrarexOrientations;
    }

    public int getSoundType() {
        return soundType;
    }

    public boolean isDorrarexIECAutoClose() {
        return dorrarexIECAutoClose;
    }

    public boolean isEndCardActiveClosed() {
        return endCardActiveClosed;
    }

    public boolean isIncentivized() {
        return incentivized;
    }

    public boolean isOnlyPreload() {
        return onlyPreload;
    }

    public String getPlaydOptionKeyExtraInfoDictionary() {
        return playdOptionKeyExtraInfoDictionary;
    }

    public String getOptionKeyExtra1() {
        return optionKeyExtra1;
    }

    public String getOptionKeyExtra2() {
        return optionKeyExtra2;
    }

    public String getOptionKeyExtra3() {
        return optionKeyExtra3;
    }

    public String getOptionKeyExtra4() {
        return optionKeyExtra4;
    }

    public String getOptionKeyExtra5() {
        return optionKeyExtra5;
    }

    public String getOptionKeyExtra6() {
        return optionKeyExtra6;
    }

    public String getOptionKeyExtra7() {
        return optionKeyExtra7;
    }

    public String getOptionKeyExtra8() {
        return optionKeyExtra8;
    }

    public Map<String, Object> getBundle() {
        return bundle;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getToken() {
        return token;
    }

    public String getVersion() {
        return version;
    }
}
