/*
 * Downloads one native ad asset over HTTP into a temporary file, resuming from the bytes already
 * on disk, and reports the result to a listener. The constructor records how many bytes the file
 * already holds. run, which needs httpClient assigned first, asks for the rest with a Range
 * header, streams it into the file, then drops the ".tmp" suffix from the name and calls the
 * listener's success method. Exceptions and cancels both go to the listener's failure method. The
 * pause and cancel flags are read together under the task's own lock.
 */
package com.valretix.adx.download;

import android.content.Context;
import android.os.Build;

import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.adx.listener.NativeDownloadTaskListener;
import com.valretix.common.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class NativeDownloadTask implements Runnable{
    private static final String TAG = "ValretixAds_NativeDownloadTask";
    private static final int BUFFER = 4096;
    /**
     * Pause and cancel requests, always read as a pair inside synchronized(this) so run sees a
     * consistent snapshot of both.
     */
    private boolean mPauseRequired = false;
    private boolean mCancelRequired = false;
    /**
     * Bytes already on disk: it starts at the existing file length, gives the Range offset, and
     * grows by each buffer written.
     */
    private int mDownloadPosition;
    private Context mContext;
    /**
     * Must be set before run; a null client makes execute throw, which ends in the failure
     * callback.
     */
    public HttpClient httpClient;
    private String mUrl;
    private String mFilePath;
    private NativeAdBean mNativeAdBean;
    private NativeDownloadTaskListener mNativeDownloadTaskListener;
    private String mIconName;
    private String mImageName;
    public NativeDownloadTask(Context context,String url,String filePath,NativeAdBean nativeAdBean,String iconName,String imageName,NativeDownloadTaskListener downloadTaskListener){
        mContext = context;
        mUrl = url;
        mFilePath = filePath;
        mNativeAdBean = nativeAdBean;
        mIconName = iconName;
        mImageName = imageName;
        mNativeDownloadTaskListener = downloadTaskListener;
        if(mFilePath != null){
            determineStatusAndProgress(mFilePath);
        }
        disableConnectionReuseIfNecessary();
    }

    /**
     * Only an existing regular file sets the resume offset; otherwise it stays 0 and no Range
     * header is sent.
     */
    private void determineStatusAndProgress(String path) {
        if(path != null) {
            File file = new File(path);
            if(file.isFile() && file.exists()) {
                mDownloadPosition = (int)file.length();
            }
        }
    }
    private void disableConnectionReuseIfNecessary() {
        // This sets a process-wide system property, so below API level 8 it affects every
        // connection in the process that honours it, not only this task's.
        if(Build.VERSION.SDK_INT < 8) {
            System.setProperty("http.keepAlive", "false");
        }
    }
    @Override
    public void run() {
        InputStream in = null;
        HttpGet httpget = null;
        FileOutputStream fos = null;

        try {
            httpget = new HttpGet(mUrl);
            httpget.setHeader("Connection","keep-alive");
            // Asks for an uncompressed body so byte counts and offsets match the bytes stored in
            // the file.
            httpget.setHeader("Accept-Encoding","identity");
            if(mDownloadPosition > 0) {
                // With 1500 bytes saved the header is "bytes=1500-", asking for everything from
                // offset 1500 onward.
                httpget.setHeader("Range", "bytes=" + mDownloadPosition + "-");
            }
            onStart();
            HttpResponse response = httpClient.execute(httpget);
            int statusCode = response.getStatusLine().getStatusCode();
            // Any non-2xx status, including a redirect, is thrown as an IOException and reported
            // as failure by the catch block.
            if(statusCode < 200 || statusCode >= 300) {
                throw new IOException("unexpected status " + statusCode);
            }
            HttpEntity entity = response.getEntity();
            if(entity == null) {
                throw new IOException("entity is null");
            }
            in = entity.getContent();
            if(in == null) {
                throw new IOException("inputstream is null");
            }

            int hasload = 0;
            // Expected total, used only for the log: remaining content length plus bytes already
            // in the file, e.g. 2000 + 1500 = 3500.
            int lLength = (int) entity.getContentLength();
            File file = new File(mFilePath);
            if (file.exists()){
                hasload = (int) file.length();
                lLength = lLength + hasload;
            }
            int count = 0;
            LogUtil.i(TAG, "content length is " + lLength);

            // Append mode only for a partial response, so resumed bytes land after the ones already saved.
            fos = new FileOutputStream(mFilePath, statusCode == 206);
            byte[] buffer = new byte[BUFFER];
            boolean pauseRequired;
            boolean cancelRequired;
            count = in.read(buffer);
            // A cancel without a pause does not break this loop; it is acted on only after the
            // stream ends.
            while(count != -1) {
                synchronized (this) {
                    pauseRequired = mPauseRequired;
                    cancelRequired = mCancelRequired;
                }
                // pause or cancel
                if(pauseRequired) {
                    // While paused, a cancel wins. Otherwise a single-byte read tells an ended
                    // stream, reported as complete, from one with data left, reported as a pause.
                    if(cancelRequired) {
                        onCancel();
                    } else {
                        count = in.read();//用于检测连接是否断开
                        if(-1 == count) {
                            onComplete();
                        } else {
                            onPause();
                        }
                    }
                    break;
                }
                // write download file
                fos.write(buffer, 0, count);
                mDownloadPosition += count;
                count = in.read(buffer);
            }

            // The flags are read again after the loop so a request set during the last read is
            // still seen.
            synchronized (this) {
                pauseRequired = mPauseRequired;
                cancelRequired = mCancelRequired;
            }

            // complete or cancelled。
            if(!pauseRequired) {
                // A pause already settled the outcome inside the loop, so only unpaused runs
                // report here.
                if(cancelRequired) {
                    onCancel();
                } else {
                    onComplete();
                }
            }
        }  catch (Exception e) {
            e.printStackTrace();
            onException();
        } finally {
            // Runs on every path. Aborting the request frees its connection even when the body was
            // not fully read.
            if(fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(httpget != null) {
                httpget.abort();
            }

            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    private void onException() {
        if(mNativeDownloadTaskListener != null){
            mNativeDownloadTaskListener.onDownLoadFailure(mNativeAdBean,mIconName,mImageName);
        }
    }

    private void onPause() {

    }
    /**
     * Uses the same failure callback as onException, so a listener cannot tell a cancel from an
     * error.
     */
    private void onCancel() {
        if(mNativeDownloadTaskListener != null){
            mNativeDownloadTaskListener.onDownLoadFailure(mNativeAdBean,mIconName,mImageName);
        }
    }

    private void onComplete() {
        File file = new File(mFilePath);
        // Cuts from the last ".tmp" onward, e.g. "/cache/icon.png.tmp" becomes "/cache/icon.png".
        String filePath = mFilePath.substring(0,mFilePath.lastIndexOf(".tmp"));
        if (file.exists()){
            // Success is reported whether or not the rename works.
            file.renameTo(new File(filePath));
        }
        if(mNativeDownloadTaskListener != null){
            mNativeDownloadTaskListener.onDownLoadSucceed(mNativeAdBean,mIconName,mImageName);
        }
    }

    private void onStart() {

    }
}
