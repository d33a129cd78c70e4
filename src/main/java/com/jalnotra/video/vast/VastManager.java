package com.jalnotra.video.vast;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.jalnotra.util.AdNetworkUtil;
import com.jalnotra.utils.CachePaths;
import com.jalnotra.video.vast.activity.VASTAdActivity;
import com.jalnotra.video.vast.model.VASTModel;
import com.jalnotra.video.web.RemoteFetcher;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a VAST document: parses it, asks the app's listener to continue, caches each model's
 * video, reports ready, and plays the first model in VASTAdActivity. Loading and player events
 * reach the listener on the main thread.
 */
public class VastManager {
    /** What the app learns of the ad and decides about it. */
    public interface VastVideoPlayerListener {
        boolean isAutoCloseEnabled();

        int getOrientation();

        void onVastError(int errorCode);

        void onVastReady();

        void onVastPlay();

        void onVastContinue();

        void onVastClick();

        void onVastComplete();

        void onVastDismiss();
    }

    /** Loading and player events. */
    public interface AdListener {
        void onStart();

        void onStop();

        void onPlay();

        void onError(int errorCode);

        void onClick();

        void onComplete();

        void onDismiss();
    }

    static AdListener listener;
    public static AdListener adListener;
    /** The model VASTAdActivity plays, and whether it closes itself at the end. */
    public static VASTModel playingModel;
    public static boolean autoClose;
    public static int orientation = -1;
    private static ExecutorService executor = Executors.newCachedThreadPool();
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    Context context;
    ArrayList<VASTModel> vastModels;
    int cachedVideoCount;
    boolean errorReported;
    private boolean loadFailed;
    private VastVideoPlayerListener playerListener;

    public VastManager(Context context, VastVideoPlayerListener playerListener) {
        this.context = context;
        this.playerListener = playerListener;
        CachePaths.videoCacheDir = context.getCacheDir().getAbsolutePath() + "/adview_video/";
        final VastVideoPlayerListener p = playerListener;
        listener = adListener = new AdListener() {
            public void onStart() {
                AdNetworkUtil.logInfo("caching video");
            }

            public void onStop() {
                p.onVastReady();
            }

            public void onPlay() {
                p.onVastPlay();
            }

            public void onError(int errorCode) {
                p.onVastError(errorCode);
            }

            public void onClick() {
                p.onVastClick();
            }

            public void onComplete() {
                p.onVastComplete();
            }

            public void onDismiss() {
                p.onVastDismiss();
            }
        };
    }

    public void loadVast(String vastXml) {
        executor.execute(new VastParseTask(this, vastXml));
    }

    static void onModelsParsed(final VastManager owner) {
        mainHandler.post(new Runnable() {
            public void run() {
                owner.playerListener.onVastContinue();
            }
        });
    }

    /** Caches the video of every parsed model. */
    public void continueVast() {
        mainHandler.post(new StartTask(this));
        cachedVideoCount = 0;
        final RemoteFetcher fetcher = new RemoteFetcher(context);
        for (int i = 0; i < vastModels.size(); i++) {
            final int index = i;
            final String url = vastModels.get(i).getPickedMediaFileURL();
            executor.execute(new Runnable() {
                public void run() {
                    fetcher.cacheVideo(index, url, new VastCacheCallback(VastManager.this));
                }
            });
        }
    }

    static void onAllVideosCached(VastManager owner) {
        if (!owner.loadFailed)
            mainHandler.post(new StopTask(owner));
    }

    static void setLoadFailed(VastManager owner, boolean failed) {
        owner.loadFailed = failed;
    }

    void notifyError(int errorCode) {
        errorReported = true;
        mainHandler.post(new ErrorTask(this, errorCode));
    }

    public void playVideo(Context playContext) {
        playingModel = vastModels.get(0);
        autoClose = playerListener.isAutoCloseEnabled();
        orientation = playerListener.getOrientation();
        Intent intent = new Intent(playContext, VASTAdActivity.class);
        if (!(playContext instanceof android.app.Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        playContext.startActivity(intent);
    }
}
