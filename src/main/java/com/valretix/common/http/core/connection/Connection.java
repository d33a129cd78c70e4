package com.valretix.common.http.core.connection;

import com.valretix.common.http.builder.Request;
import com.valretix.common.http.core.Response;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * One HTTP exchange over HttpURLConnection.
 */
public class Connection {

    public enum Method {
        GET, POST
    }

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 20000;

    private final Request mRequest;

    public Connection(Request request) {
        mRequest = request;
    }

    /**
     * Sends the request and returns once the status line and headers are in; the body is read
     * from the Response.
     */
    public Response connect() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mRequest.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod(mRequest.getMethod().name());
            for (Map.Entry<String, List<String>> header : mRequest.getHeaders().toMultimap().entrySet()) {
                for (String value : header.getValue()) {
                    connection.addRequestProperty(header.getKey(), value);
                }
            }
            if (mRequest.getMethod() == Method.POST && mRequest.getContent() != null) {
                byte[] body = mRequest.getContent().getBytes();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", mRequest.getContent().getContentType());
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            return new Response(connection);
        } catch (IOException e) {
            connection.disconnect();
            throw e;
        }
    }
}
