package com.valretix.common.http.builder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Request headers; a name may carry several values.
 */
public class Headers {

    private final Map<String, List<String>> mHeaders;

    private Headers(Builder builder) {
        mHeaders = Collections.unmodifiableMap(new LinkedHashMap<>(builder.mHeaders));
    }

    public Map<String, List<String>> toMultimap() {
        return mHeaders;
    }

    public static class Builder {
        private final Map<String, List<String>> mHeaders = new LinkedHashMap<>();

        public Builder addHeader(String name, String value) {
            if (name != null && value != null) {
                // Header values can't hold line breaks (Base64 output ends with one).
                String clean = value.replace("\r", "").replace("\n", "");
                List<String> values = mHeaders.get(name);
                if (values == null) {
                    values = new ArrayList<>();
                    mHeaders.put(name, values);
                }
                values.add(clean);
            }
            return this;
        }

        public Headers build() {
            return new Headers(this);
        }
    }
}
