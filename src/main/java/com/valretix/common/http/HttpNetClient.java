package com.valretix.common.http;

import com.valretix.common.http.builder.Request;
import com.valretix.common.http.core.call.Call;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The SDK's HTTP client. Calls run asynchronously on its worker threads.
 */
public class HttpNetClient {

    private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ValretixAds-http");
            thread.setDaemon(true);
            return thread;
        }
    });

    public Call newCall(Request request) {
        return new Call(request, mExecutor);
    }

    /**
     * A GET of url.
     */
    public Call newCall(String url) {
        return newCall(new Request.Builder().url(url).build());
    }
}
