package com.jalnotra.obj;

/**
 * An ad server answer: the result code, its message, the ads as raw JSON, and the settings the
 * server gives for the ads it sends (click confirmation).
 */
public class AdResponse {
    private int result;
    private String message;
    private int adCount;
    private String adsJson;
    private int confirmMode;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getAdCount() {
        return adCount;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public String getAdsJson() {
        return adsJson;
    }

    public void setAdsJson(String adsJson) {
        this.adsJson = adsJson;
    }

    /** 1: a click asks the user before it opens the ad. */
    public int getConfirmMode() {
        return confirmMode;
    }

    public void setConfirmMode(int confirmMode) {
        this.confirmMode = confirmMode;
    }
}
