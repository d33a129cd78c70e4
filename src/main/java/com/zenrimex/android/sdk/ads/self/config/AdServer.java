package com.zenrimex.android.sdk.ads.self.config;

import com.zenrimex.android.sdk.ads.constants.ApiUrls;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 自有广告服务器。The Yumi server is the "zenrimex.server" setting when it is set (this machine's
 * stand-in), else the built-in address from {@link ApiUrls}.
 */
public enum AdServer {
    /** 广告请求 */
    DEFAULT("ad");

    public static final String SETTING = "zenrimex.server";

    private final String path;

    AdServer(String path) {
        this.path = path;
    }

    public String getAddress() {
        return resolve(path);
    }

    /**
     * Makes a url absolute against the Yumi server: an absolute url stays as it is, a relative one
     * is taken under the server, and an empty one (a path that stays encoded) is the server itself.
     */
    public static String resolve(String url) {
        try {
            return new URL(new URL(System.getProperty(SETTING, ApiUrls.buildBaseUrl())), url).toString();
        } catch (MalformedURLException e) {
            return url;
        }
    }
}
