package com.valretix.common.http.core.call;

import com.valretix.common.http.core.Response;

/**
 * Result of an asynchronous call, delivered on the client's worker thread.
 */
public interface Callback {

    void onResponse(Response response);

    void onFailure(Exception e);
}
