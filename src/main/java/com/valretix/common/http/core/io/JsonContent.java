package com.valretix.common.http.core.io;

import java.nio.charset.StandardCharsets;

/**
 * A JSON request body.
 */
public class JsonContent {

    private final String mJson;

    public JsonContent(String json) {
        mJson = json == null ? "" : json;
    }

    public String getContentType() {
        return "application/json; charset=utf-8";
    }

    public byte[] getBytes() {
        return mJson.getBytes(StandardCharsets.UTF_8);
    }
}
