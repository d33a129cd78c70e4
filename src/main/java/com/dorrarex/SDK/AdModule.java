package com.dorrarex.SDK;

import android.content.Context;
import android.os.Handler;

/**
 * Base of the request modules: each send builds the body with the module's callback and runs it
 * through the shared ApiClient. Results reach the module's handler on the main looper.
 */
abstract class AdModule {
    protected Dorrarex dorrarex;
    protected Context context;
    protected Handler handler;

    protected AdModule(Dorrarex dorrarex) {
        this.dorrarex = dorrarex != null ? dorrarex : Dorrarex.sharedInstance();
        this.context = this.dorrarex.getContext();
        initHandler(context);
    }

    public abstract ApiCallback createCallback();

    public abstract void initHandler(Context context);

    protected void sendRequest(String url, BaseRequest request) {
        ApiClient.getInstance(dorrarex).execute(url, request, createCallback());
    }
}
