package com.valretix.common.http.builder;

import com.valretix.common.http.core.connection.Connection;
import com.valretix.common.http.core.io.JsonContent;

/**
 * An HTTP request: url, method (GET unless set), headers and an optional JSON body.
 */
public class Request {

    private final String mUrl;
    private final Connection.Method mMethod;
    private final Headers mHeaders;
    private final JsonContent mContent;

    private Request(Builder builder) {
        mUrl = builder.mUrl;
        mMethod = builder.mMethod;
        mHeaders = builder.mHeaders.build();
        mContent = builder.mContent;
    }

    public String getUrl() {
        return mUrl;
    }

    public Connection.Method getMethod() {
        return mMethod;
    }

    public Headers getHeaders() {
        return mHeaders;
    }

    public JsonContent getContent() {
        return mContent;
    }

    public static class Builder {
        private String mUrl;
        private Connection.Method mMethod = Connection.Method.GET;
        private Headers.Builder mHeaders = new Headers.Builder();
        private JsonContent mContent;

        public Builder url(String url) {
            mUrl = url;
            return this;
        }

        public Builder method(Connection.Method method) {
            mMethod = method;
            return this;
        }

        public Builder headers(Headers.Builder headers) {
            if (headers != null) {
                mHeaders = headers;
            }
            return this;
        }

        public Builder content(JsonContent content) {
            mContent = content;
            return this;
        }

        public Request build() {
            if (mUrl == null) {
                throw new IllegalStateException("url == null");
            }
            return new Request(this);
        }
    }
}
