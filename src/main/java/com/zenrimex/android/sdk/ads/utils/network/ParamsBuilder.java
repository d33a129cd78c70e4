package com.zenrimex.android.sdk.ads.utils.network;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds what a {@link RequestTask} takes: the url under {@link #KEY_URL} and the request
 * parameters, each name paired with the value at the same index, under {@link #KEY_PARAMS}.
 */
public final class ParamsBuilder {
    public static final String KEY_URL = "url";
    public static final String KEY_PARAMS = "params";

    private ParamsBuilder() {
    }

    public static Map<String, Object> buildParams(String url, String[] keys, String[] values) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (int i = 0; i < keys.length && i < values.length; i++) {
            params.put(keys[i], values[i] == null ? "" : values[i]);
        }
        Map<String, Object> result = new HashMap<String, Object>();
        result.put(KEY_URL, url);
        result.put(KEY_PARAMS, params);
        return result;
    }
}
