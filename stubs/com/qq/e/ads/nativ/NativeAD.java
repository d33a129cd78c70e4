// Stand-in for the GDT ad SDK's native ad loader (com.qq.e.ads.nativ.NativeAD): loads an ad's data of the position
// from the stand-in server (standin.StandInAd); its data object reports exposure and click back to that server.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;

import com.qq.e.comm.util.AdError;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import standin.StandInAd;

public class NativeAD {
    private final String posId;
    private final NativeAdListener listener;

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(AdError adError);

        void onADError(NativeADDataRef adData, AdError adError);

        void onADStatusChanged(NativeADDataRef adData);
    }

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD(final int count) {
        StandInAd.load("gdt", posId, new StandInAd.LoadCallback() {
            @Override
            public void onLoaded(JSONObject ad) {
                List<NativeADDataRef> list = new ArrayList<>();
                list.add(new Data(ad));
                listener.onADLoaded(list);
            }

            @Override
            public void onFailed(int code, String message) {
                listener.onNoAD(new AdError(code, message));
            }
        });
    }

    private class Data implements NativeADDataRef {
        private final JSONObject ad;

        Data(JSONObject ad) {
            this.ad = ad;
        }

        public String getTitle() {
            return ad.optString("title");
        }

        public String getDesc() {
            return ad.optString("desc");
        }

        public String getIconUrl() {
            return ad.optString("iconUrl");
        }

        public String getImgUrl() {
            return ad.optString("imgUrl");
        }

        public int getAPPScore() {
            return ad.optInt("score");
        }

        public boolean isAPP() {
            return ad.optBoolean("app");
        }

        public void onExposured(View view) {
            StandInAd.track("gdt", posId, "exposure");
        }

        public void onClicked(View view) {
            StandInAd.track("gdt", posId, "click");
        }
    }
}
