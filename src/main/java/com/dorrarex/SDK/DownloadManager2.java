/*
 * Downloads ad files and tells each waiting ad when its file is ready, merging requests that
 * target the same file path. requestSplash and requestVideo register a FileReadyListener per ad
 * ID. queueDownload then records the ad ID under the file's absolute path and either reports the
 * file as existing or enqueues a DownloadJob on a FileDownloader. Job callbacks and the
 * file-exists case post a result code to a main-looper Handler, which notifies every ad ID pending
 * on that path. Dorrarex must hold a context before construction, because the handler is built
 * from it.
 */
package com.dorrarex.SDK;

import android.os.Handler;
import android.os.Message;

import com.dorrarex.SDK.download.DownloadCallback;
import com.dorrarex.SDK.download.DownloadJob;
import com.dorrarex.SDK.download.DownloadJobFactory;
import com.dorrarex.SDK.download.DownloadRequest;
import com.dorrarex.SDK.download.DownloadTask;
import com.dorrarex.SDK.download.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

class  DownloadManager2 {

    private FileDownloader downloader;
    /**
     * Ad ID to listener; a later request for the same ad ID replaces the earlier listener.
     */
    private HashMap<String,FileReadyListener> listeners;
    private SSLContext sslContext;
    /**
     * Absolute file path to the ad IDs waiting on it. A non-empty entry means a download for that
     * path is already under way, so new requests only join the list.
     */
    private HashMap<String, ArrayList<String>> pendingByPath;

    /**
     * Handles codes 1 (success), 2 (failure), 3 (file already exists) and 4 (network error) on the
     * main looper, and ignores paths that are no longer pending. Once every ad ID is processed,
     * the list is cleared and the path removed, so a later request downloads again. After a
     * network error the entry stays, so later requests for that path only join the list and start
     * no new job.
     */
    private final Handler handler = new Handler(Dorrarex.sharedInstance().getContext().getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int code = msg.what;
            DownloadTask obj = (DownloadTask) msg.obj;
            List<String> list = getPendingMap().get(obj.getFile().getAbsolutePath());
            if (list == null) {
                return;
            }

            boolean done = processAllItems(code, obj, list);
            if (done) {
                Logger.warn("Dorrarex_Download","list.clear()"+obj.getFile().getAbsolutePath() );
                list.clear();
                getPendingMap().remove(obj.getFile().getAbsolutePath());
            }
        }
    };

    public DownloadManager2() {
        initSslContext();
    }

    private void notifyFileExists(DownloadTask obj) {
        Message mes = new Message();
        // 3: file already exists
        mes.what = 3;
        mes.obj = obj;
        Logger.debug("Dorrarex_Download"," request ["+obj.getUrl()+"]  file exist:");
        handler.sendMessage(mes);
    }

    /**
     * Each callback sets item.state to the same code it posts. The job receives the pinned SSL
     * context, which is null when no pin certificates are configured.
     */
    private void startDownload(FileAdType adType, DownloadTask item, boolean isCached) {
        DownloadJob job = DownloadJobFactory.create(adType,
                Dorrarex.sharedInstance().getContext(),
                item,
                new DownloadCallback() {
                    @Override
                    public void onNetworkError(DownloadTask item) {
                        Message msg = new Message();
                        msg.what = 4;
                        item.state = 4;
                        msg.obj = item;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(DownloadTask item) {
                        Message msg = new Message();
                        msg.what = 1;
                        item.state = 1;
                        msg.obj = item;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(DownloadTask item) {
                        Message msg = new Message();
                        msg.what = 2;
                        item.state = 2;
                        msg.obj = item;
                        handler.sendMessage(msg);
                    }
                },
                isCached,
                sslContext);

        getDownloader().enqueue(job);
    }


    /**
     * Registers the ad ID under the file path. If other ads already wait on that path, it returns
     * without starting a second download. Otherwise, when isCached is false and the file exists,
     * it posts code 3 without downloading; when isCached is true, it downloads even if the file
     * exists.
     */
    private void queueDownload(final FileAdType adType, DownloadRequest request, boolean isCached) {

        DownloadTask item = DownloadTask.create(adType, request);


        ArrayList<String> aiids = getPendingMap().get(request.getFile().getAbsolutePath());
        if (aiids != null && aiids.size() > 0) {
            addPendingListener(request.getAiid(), request.getFile());
            return;
        }
        Logger.info("Dorrarex_Download","download "+request.getFile().getAbsolutePath());
        addPendingListener(request.getAiid(), request.getFile());
        if (!isCached && request.getFile().exists()) {
            notifyFileExists(item);
            return;
        }
        startDownload(adType, item, isCached);
    }


    /**
     * Inserts the ad ID at the front of the path's list unless it is already present, so the
     * newest ad is notified first. The CopyOnWriteArrayList copy is used only for the contains
     * check.
     */
    private void addPendingListener(String aiid, File savePath) {
        ArrayList<String> aiids = getPendingMap().get(savePath.getAbsolutePath());


        if (aiids == null) {
            aiids = new ArrayList<String>();
        }

        CopyOnWriteArrayList<String> list11 = new CopyOnWriteArrayList<String>(aiids);
        boolean isContain = list11.contains(aiid);


        if (!isContain) {
            aiids.add(0, aiid);
            getPendingMap().put(savePath.getAbsolutePath(), aiids);
        }
    }

    /**
     * Walks the ad IDs in list order and stops at the first false, leaving the remaining ads
     * unnotified. A true result means the path's entry can be discarded.
     */
    private boolean processAllItems(int code, DownloadTask item, List<String> all) {
        boolean ret = true;
        for (String current : all) {
            ret = processItem(code, current, item);
            if (!ret) {
                return ret;
            }
        }
        return ret;
    }

    /**
     * Only code 4 returns false. Codes 1 and 3 call the ad's listener with isCached set to true,
     * whatever the request used. Code 2 only logs, so listeners hear nothing about a failed
     * download. The listeners map is read directly and is created by getListeners, which both
     * request methods call first.
     */
    private boolean processItem(int code, String aiid, DownloadTask item) {
        boolean done = true;

        Logger.debug("Dorrarex_Download","processDownloadItem: aiid: " + aiid + "filePath:" + item.getFile().getAbsolutePath() + "url: " + item.getUrl());

        FileAdType loadType = item.getAdType();

        FileReadyListener listener = listeners.get(aiid);

        switch (code) {
            case 4:
                // network error: the pending listeners stay queued
                done = false;
                break;
            case 2:
                Logger.warn("Dorrarex_Download", "download failed "+loadType+" file and unzip file "+item.getUrl());
                break;

            case 1:
                if(listener!=null)
                    listener.onFileReady(aiid,item.getAdType(),true);
                break;

            case 3:
                if(listener!=null)
                    listener.onFileReady(aiid,item.getAdType(),true);
                break;
        }
        return done;
    }

    private FileDownloader getDownloader() {

        if(downloader==null)
            downloader=new FileDownloader();
        return downloader;
    }

    private HashMap<String, ArrayList<String>> getPendingMap() {
        if (pendingByPath == null) {
            pendingByPath = new HashMap<String, ArrayList<String>>();
        }
        return pendingByPath;
    }

    /**
     * With no pinned certificates, the context stays null. Otherwise it builds a TLS context whose
     * only trust manager is a PinningTrustManager made from those certificates. Any setup error is
     * rethrown as IllegalStateException, so the constructor fails.
     */
    private void initSslContext() {
        if (Dorrarex.publicKeyPinCertificates == null) {
            sslContext = null;
            return;
        }

        try {
            TrustManager[] trustManagers = new TrustManager[] {
                    new PinningTrustManager(Dorrarex.publicKeyPinCertificates)
            };

            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, null);
        } catch (Throwable t) {
            throw new IllegalStateException(t);
        }
    }



    public HashMap<String, FileReadyListener> getListeners() {

        if(listeners==null)
            listeners=new HashMap<String, FileReadyListener>();

        return listeners;
    }


    /**
     * A null ad is ignored; the ad item itself serves as the download request for the splash
     * image.
     */
    public void requestSplash(AdItem splashAd, FileReadyListener listener, boolean isCached) {
        if (splashAd != null) {
            getListeners().put(splashAd.getAdId(),listener);
            queueDownload(FileAdType.FILE_AD_SPLASHIMG_TYPE, splashAd, isCached);
        }
    }


    /**
     * Handles the video and the end card separately. A file that already exists is reported at
     * once on the caller's thread with the caller's isCached flag; a missing one is queued and
     * reported later through the handler. The listener is therefore called once per file type.
     */
    public void requestVideo(AdItem videoAd, FileReadyListener listener, boolean isCached) {
        getListeners().put(videoAd.getAdId(),listener);
        if (!videoAd.getVideoFile().exists()) {
            queueDownload(FileAdType.FILE_AD_VIDEO_TYPE,videoAd.getVideoRequest(), isCached);
        } else {
            listener.onFileReady(videoAd.getAdId(),FileAdType.FILE_AD_VIDEO_TYPE,isCached);
        }

        if (!videoAd.getEndCardFile().exists()) {
            queueDownload(FileAdType.FILE_AD_ENDCARD_TYPE,videoAd.getEndCardRequest(), isCached);
        } else {
            listener.onFileReady(videoAd.getAdId(), FileAdType.FILE_AD_ENDCARD_TYPE, isCached);
        }

    }
}
