/*
 * Starts file downloads through HttpHelper's range download and avoids running two downloads of
 * the same URL at once. A lazily created set holds the URLs in progress. A URL is added before a
 * download starts and removed when the wrapping listener sees completion or failure. If a file
 * already exists at the save path, the download is reported as completed without a network
 * request. The single instance is created lazily under a class lock.
 */
package com.valretix.adx.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.common.utils.LogUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Desc : 缓存下载工具类
 */
public class CacheDownloadManager {

    private static final String TAG = "ValretixAds_CacheDownloadManager";
    private static CacheDownloadManager sInstance;
    private Context mContext;
    /**
     * URLs currently being downloaded; created on the first call to download.
     */
    private Set<String> mUrlSet;


    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private CacheDownloadManager() {
    }

    /**
     * 获取实例
     *
     * @return instance
     */
    public static CacheDownloadManager getInstance() {
        if (sInstance == null) {
            synchronized (CacheDownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new CacheDownloadManager();
                }
            }
        }
        return sInstance;
    }


    /**
     * 下载
     *
     * @param url          video url
     * @param savePathName savePathName
     * @param listener     listener
     */
    @SuppressWarnings("all")
    @SuppressLint("LongLogTag")
    public void download(final String url, final String savePathName, final DownloadListener listener) {
        // An empty or null URL fails at once and never touches the URL set.
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onDownloadFailed("url not be null");
            }
            return;
        }
        File file = new File(savePathName);
        if (mUrlSet == null) {
            mUrlSet = new HashSet<>();
        }
        // A URL already in the set is being downloaded. The repeat request is not started, and its
        // listener is told at once that it failed.
        if (!mUrlSet.contains(url)) {
            LogUtil.d(TAG, "url set contain url-->" + url);
            mUrlSet.add(url);
            // An existing file counts as done: the URL is removed again right away, and the
            // listener gets onDownloadCompleted without onDownloadStarted.
            if (file.exists()) {
                LogUtil.d(TAG, "file has been exist");
                mUrlSet.remove(url);
                if (listener != null) {
                    listener.onDownloadCompleted();
                }
            } else {
                LogUtil.d(TAG, "url set contain url start download-->" + url);
                // The wrapper forwards each callback and removes the URL on completion or failure,
                // so the same URL can be requested again afterwards.
                HttpHelper.getInstance().rangeDownload(url, savePathName, new DownloadListener() {
                    @Override
                    public void onDownloadStarted() {
                        if (listener != null) {
                            listener.onDownloadStarted();
                        }
                    }

                    @Override
                    public void onDownloadProcess(double speed, long progress) {
                        if (listener != null) {
                            listener.onDownloadProcess(speed, progress);
                        }
                    }

                    @Override
                    public void onDownloadCompleted() {
                        if (mUrlSet != null) {
                            mUrlSet.remove(url);
                        }
                        if (listener != null) {
                            listener.onDownloadCompleted();
                        }
                    }

                    @Override
                    public void onDownloadFailed(String errorMessage) {
                        if (mUrlSet != null) {
                            LogUtil.d(TAG, "remove url-->" + url);
                            mUrlSet.remove(url);
                        }
                        if (listener != null) {
                            listener.onDownloadFailed(errorMessage);
                        }
                    }
                });
            }
        } else {
            // The second caller only gets this failure message and does not receive the running
            // download's later callbacks.
            LogUtil.d(TAG, "url set has url-->" + url);
            if (listener != null) {
                listener.onDownloadFailed("url is downloading");
            }
        }
    }
}
