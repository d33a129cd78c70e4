package com.jalnotra.video;

import com.jalnotra.util.AdNetworkUtil;
import com.jalnotra.video.vast.VastManager;

/**
 * Bridges VastManager player events to the manager and its app listener. autoClose and orientation
 * are read on each query, so setter changes apply to later queries.
 */
final class VastEventAdapter implements VastManager.VastVideoPlayerListener {
    private AdViewVideoManager manager;


    VastEventAdapter(AdViewVideoManager v) {
        this.manager = v;
    }

    @Override
    public final boolean isAutoCloseEnabled() {
        return manager.autoClose;
    }

    @Override
    public final int getOrientation() {
        return manager.videoOrientation;
    }

    @Override
    public final void onVastError(int errorCode) {
        AdNetworkUtil.logInfo("vastError");
        if(manager.listener!=null){
            // The numeric VAST error code reaches the app as a string.
            manager.listener.onPlayedError(errorCode+"");
        }
    }

    @Override
    public final void onVastReady() {
        // ready is set before notifying, so the app can call playVideo from inside onVideoReady.
        manager.ready=true;
        if(manager.listener!=null){
            manager.listener.onVideoReady();
        }
    }

    @Override
    public final void onVastPlay() {
        if(manager.listener!=null){
            manager.listener.onVideoStartPlayed();
        }
    }

    @Override
    public final void onVastContinue() {
        // Relies on vastPlayer, which the manager assigns before it calls loadVast.
        manager.vastPlayer.continueVast();
    }

    @Override
    public final void onVastClick() {
        AdNetworkUtil.logInfo("vastClick");
    }

    @Override
    public final void onVastComplete() {
        AdNetworkUtil.logInfo("vastComplete");
        if(manager.listener!=null){
            manager.listener.onVideoFinished();
        }
    }

    @Override
    public final void onVastDismiss() {
        AdNetworkUtil.logInfo("vastDismiss");
        if(manager.listener!=null){
            manager.listener.onVideoClosed();
        }
    }
}
