// Stand-in for the GDT ad SDK's native ad data (com.qq.e.ads.nativ.NativeADDataRef).
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    int getAPPScore();

    boolean isAPP();

    /** Reports that the ad was shown in the view. */
    void onExposured(View view);

    /** Reports a click on the ad in the view. */
    void onClicked(View view);
}
