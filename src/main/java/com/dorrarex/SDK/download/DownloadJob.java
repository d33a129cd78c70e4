package com.dorrarex.SDK.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Fetches one file into a ".tmp" beside its target and moves it into place when complete. An
 * unreachable host is a network error, any other failure a plain failure.
 */
public class DownloadJob implements Runnable {
    private final DownloadTask task;
    private final DownloadCallback callback;
    private final SSLContext sslContext;

    DownloadJob(DownloadTask task, DownloadCallback callback, SSLContext sslContext) {
        this.task = task;
        this.callback = callback;
        this.sslContext = sslContext;
    }

    @Override
    public void run() {
        try {
            if (task.getUrl() == null || !fetch()) {
                callback.onFailure(task);
                return;
            }
            callback.onSuccess(task);
        } catch (UnknownHostException | ConnectException | SocketTimeoutException e) {
            callback.onNetworkError(task);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(task);
        }
    }

    private boolean fetch() throws IOException {
        File target = task.getFile();
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        File tmp = new File(target.getAbsolutePath() + ".tmp");
        HttpURLConnection connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
        if (sslContext != null && connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
        }
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            long expected = connection.getContentLengthLong();
            long written = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    written += n;
                }
            } finally {
                out.close();
                in.close();
            }
            if (expected >= 0 && written != expected) {
                tmp.delete();
                return false;
            }
            return tmp.renameTo(target);
        } finally {
            connection.disconnect();
        }
    }
}
