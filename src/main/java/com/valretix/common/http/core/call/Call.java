package com.valretix.common.http.core.call;

import com.valretix.common.http.builder.Request;
import com.valretix.common.http.core.Response;
import com.valretix.common.http.core.connection.Connection;

import java.util.concurrent.Executor;

/**
 * A request ready to run once on the client's executor.
 */
public class Call {

    private final Request mRequest;
    private final Executor mExecutor;

    public Call(Request request, Executor executor) {
        mRequest = request;
        mExecutor = executor;
    }

    /**
     * Runs the request on a worker thread. The callback runs there too, so onResponse may read a
     * long body as a stream; the response is closed after onResponse returns.
     */
    public void execute(final Callback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Response response;
                try {
                    response = new Connection(mRequest).connect();
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                    return;
                }
                try {
                    if (callback != null) {
                        callback.onResponse(response);
                    }
                } finally {
                    response.close();
                }
            }
        });
    }
}
