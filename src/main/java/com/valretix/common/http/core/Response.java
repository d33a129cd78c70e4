package com.valretix.common.http.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * The server's answer: status, headers, and the body read once either as text (getBody) or as a
 * stream (toStream).
 */
public class Response {

    private final HttpURLConnection mConnection;
    private final int mCode;
    private String mBody;
    private boolean mBodyRead;

    public Response(HttpURLConnection connection) throws IOException {
        mConnection = connection;
        mCode = connection.getResponseCode();
    }

    public int getCode() {
        return mCode;
    }

    public Map<String, List<String>> getHeaders() {
        return mConnection.getHeaderFields();
    }

    public int getContentLength() {
        return mConnection.getContentLength();
    }

    /**
     * The body stream; the error stream for 4xx and 5xx answers.
     */
    public InputStream toStream() throws IOException {
        if (mCode >= 400) {
            InputStream error = mConnection.getErrorStream();
            if (error == null) {
                throw new IOException("HTTP " + mCode);
            }
            return error;
        }
        return mConnection.getInputStream();
    }

    /**
     * The body as UTF-8 text, read on the first call and kept; null when it can't be read.
     */
    public synchronized String getBody() {
        if (!mBodyRead) {
            mBodyRead = true;
            InputStream in = null;
            try {
                in = toStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                mBody = new String(out.toByteArray(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                mBody = null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return mBody;
    }

    public void close() {
        mConnection.disconnect();
    }
}
