package com.zenrimex.android.sdk.ads.utils.storage;

/**
 * The same preference store, under the name the constants use.
 */
public class PreferenceUtil extends com.zenrimex.android.sdk.ads.utils.preference.PreferenceUtil {
}
