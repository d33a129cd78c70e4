/*
 * Records ad events in the local database through DbManager and drives the player's reactions to
 * them. reportVideoEvent handles playback events in a task posted to the API handler. It updates
 * the per-play state, opens or downloads the click target, and stores a VideoAdEvent.
 * reportCallEvent stores SDK call events on a new thread, and reportEventToServer stores
 * EventRecord entries on the caller's thread. adRequestId is shared by all three methods: call
 * events and server-side Play events replace it, and later records reuse it. A Play event in
 * reportVideoEvent resets the per-play state, so the events after it describe the new playback.
 */
package com.dorrarex.SDK;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 事件上报
 */
public class AdEventReporter {

    /**
     * Whether an Action record has been stored since the last Play in reportEventToServer. It is
     * copied into each EventRecord and pushed to setCloseTrackEnabled.
     */
    private boolean actionSent;
    /**
     * Id stamped on every stored record. It is volatile because reportCallEvent writes it on its
     * own thread while the other methods read and write it on other threads.
     */
    private volatile String adRequestId;
    /**
     * hasAction, startPosition, muted and finished are per-playback state. A Play event resets
     * them, and only the task posted by reportVideoEvent writes them.
     */
    private boolean hasAction = false;
    private float startPosition = 0;
    private boolean muted = false;
    private boolean finished = false;

    /**
     * 上报播放事件
     * @param eventType 播放事件类型
     * @param position 事件发生时，广告播放位置
     */
    public void reportVideoEvent(final Dorrarex dorrarex, final AdEventType eventType, final float position) {
        Logger.info("Dorrarex", "adEventReport: %s", eventType.toString());
        // The whole body runs as a task posted through getApiHandler, so the per-play fields
        // change inside that task, not on the caller's thread.
        dorrarex.getApiHandler().post(new Runnable() {
            public void run() {
                // Non-Play events record the reported position as play time; Play overrides it to
                // 0. Example: a Play at 2.5 stores startPosition 2.5 and playTime 0, and a later
                // Finished at 15.0 stores startPosition 2.5 and playTime 15.0.
                float playTime = position; //设置默认值
                if (eventType == AdEventType.AD_EVENT_TYPE_Play) {
                    startPosition = position;
                    // The flags are reset before the record below is built, so every Play record
                    // carries hasAction false and muted false.
                    hasAction= false;
                    muted = false;
                    if(dorrarex!=null){
                        dorrarex.notifyAdShown();
                        dorrarex.setTopOffset(startPosition);
                        dorrarex.setAutoMute(hasAction); //播放重新点击，初始化hasAction
                        dorrarex.setAutoPlayMute(muted); // 播放重新初始化muted，这里设置的就是获取视频的默认值
                    }
                    finished = false;
                    playTime = 0;
                } else if (eventType == AdEventType.AD_EVENT_TYPE_Action) {
                    // The click time is stored on the item provider before any listener runs. Each
                    // listener then gets its own map holding the current ad's id under ADID.
                    dorrarex.getItemProvider().setActionTime(System.currentTimeMillis());
                    hasAction=true;
                    dorrarex.setAutoMute(hasAction);
                    if (dorrarex.getCurrentAdItem() != null) {
                        Iterable<DorrarexVideoADListener> listeners = dorrarex.getVideoADListeners();
                        for (DorrarexVideoADListener listener : listeners) {
                            Map<String, Object> data = new HashMap<String, Object>();
                            data.put("ADID", dorrarex.getCurrentAdItem().getAdId());
                            listener.dorraRexVideoADAction(data);
                        }
                        // url stays null when the item has no click URL, and that null is still
                        // handed to the chosen action below.
                        String url = null;
                        if (dorrarex.getCurrentAdItem() != null) {
                            if(!TextUtils.isEmpty(dorrarex.getCurrentAdItem().getClickUrl())){
                                // The click URL is expanded with the placement id, provider
                                // timestamp, extra info, duration, token and version. Token and
                                // version become strings through concatenation, which turns a null
                                // reference into the text null.
                                url = AdUtils2.buildTrackingUrl(dorrarex.getCurrentAdItem().getClickUrl(), dorrarex.getItemProvider().getConfig().getPlacementId(), dorrarex.getItemProvider().getTimestamp(), dorrarex.getItemProvider().getConfig().getExtraInfo(), dorrarex.getItemProvider().getDuration(), ""+dorrarex.getItemProvider().getConfig().getToken(), ""+dorrarex.getItemProvider().getConfig().getVersion());
                            }
                            // 点击行为：0 打开链接，1 下载，2 按包名打开
                            switch (dorrarex.getCurrentAdItem().getActionType()) {
                                case 0:
                                    AdUtils2.openUrl(dorrarex.getContext(), url);
                                    break;
                                case 1:
                                    dorrarex.downloadResource(url,dorrarex.getCurrentAdItem().getAdId());
                                    break;
                                case 2:
                                    AdUtils2.openUrlWithPackage(dorrarex.getContext(), url, dorrarex.getCurrentAdItem().getPackageName());
                                    break;
                                // Any other action type leaves the click target untouched.
                                default:
                                    break;
                            }
                        }
                    }
                } else if (eventType == AdEventType.AD_EVENT_TYPE_Mute) {
                    muted = true;
                    dorrarex.setAutoPlayMute(muted);
                } else if (eventType == AdEventType.AD_EVENT_TYPE_UnMute) {
                    muted = false;
                    dorrarex.setAutoPlayMute(muted);
                } else if (eventType == AdEventType.AD_EVENT_TYPE_Finished) {
                    // finished is read only on Close, where it is passed to notifyVideoClosed.
                    finished = true;
                }
                long timestamp = System.currentTimeMillis();
                // Every event type, Close included, is stored when a current ad item exists. The
                // stored code is the event code plus 100, so a code of 3 becomes 103;
                // reportEventToServer uses plus 200 instead.
                if(dorrarex.getCurrentAdItem()!=null){
                    VideoAdEvent videoEvent = new VideoAdEvent(
                            dorrarex.getCurrentAdItem().getCampaignId(),
                            dorrarex.getCurrentAdItem().getCreativeId(),
                            adRequestId,
                            timestamp,
                            eventType.getCode()+100,
                            startPosition,
                            playTime,
                            muted,
                            hasAction,
                            dorrarex.getItemProvider().getSessionId());
                    // Insert results are ignored, so a failed insert leaves no trace.
                    DbManager.getInstance(Dorrarex.sharedInstance().getContext()).insert(videoEvent, new ResultCallback() {
                        @Override
                        public void onError(Error error) {

                        }

                        @Override
                        public void onSuccess(Object result) {

                        }
                    });
                }
                // Close is handled after the record is stored, so the record is built before
                // resetPlayState runs. notifyVideoClosed gets this playback's finished and
                // hasAction values.
                if (eventType == AdEventType.AD_EVENT_TYPE_Close) {
                    dorrarex.setLastPlayTime(System.currentTimeMillis());
                    dorrarex.resetPlayState();
                    dorrarex.notifyVideoClosed(finished, hasAction);
                }
            }
        });
    }


    /**
     * 上报广告调用事件
     */
    protected void reportCallEvent(final Dorrarex dorrarex,final AdEventType eventType, final float position,final float duration,final boolean mute ,final boolean action){
        Logger.info("Dorrarex", "adEventReport: %s", eventType.toString());
        // A new thread is started on every call, even for event types that record nothing.
        Thread thread = new Thread() {
            @Override
            public void run() {
                float playTime = position; //设置默认值
                // Only these four call events are recorded. Each one replaces adRequestId with a
                // fresh id, which later records reuse until the id is replaced again.
                if (eventType == AdEventType.AD_EVENT_TYPE_CallShow ||
                        eventType == AdEventType.AD_EVENT_TYPE_CallPlay || eventType == AdEventType.AD_EVENT_TYPE_CallHasPreloadSuccess
                        || eventType == AdEventType.AD_EVENT_TYPE_CallHasPreloadFail) {
                    adRequestId = AdUtils2.createUniqueId();
                    long timestamp = System.currentTimeMillis();
                    // Call records have no campaign or creative (0, 0). They put duration in the
                    // start-position slot, use the literal string "null" as session id, and offset
                    // the code by 100 like video events.
                    VideoAdEvent videoEvent = new VideoAdEvent(
                            0,
                            0,
                            adRequestId,
                            timestamp,
                            eventType.getCode() + 100,
                            duration,
                            playTime,
                            mute,
                            action,
                            "null");
                    DbManager.getInstance(Dorrarex.sharedInstance().getContext()).insert(videoEvent, new ResultCallback() {
                        @Override
                        public void onError(Error error) {

                        }

                        @Override
                        public void onSuccess(Object result) {

                        }
                    });


                }
            }
        };
        thread.start();
    }


    /**
     * Runs synchronously on the caller's thread and does nothing when there is no current ad. Each
     * handled event stores an EventRecord with code plus 200, carrying actionSent as it stood
     * before this call changes it.
     */
    protected void reportEventToServer(AdEventType eventType, final Dorrarex dorrarex, final String token) {
        Logger.debug("Dorrarex", "adEventReport: " + eventType);
        AdItem item = dorrarex.getCurrentAd();
        if (item != null) {
            if (eventType == AdEventType.AD_EVENT_TYPE_Play) {
                // A Play starts over: it creates a new request id, clears actionSent and disables
                // close tracking. Then PreloadAdManager releases the splash and saves the splash
                // item, in that order.
                adRequestId = AdUtils2.createUniqueId();
                actionSent = false;
                dorrarex.setCloseTrackEnabled(actionSent);
                PreloadAdManager.getInstance().releaseSplash();
                PreloadAdManager.getInstance().saveSplashItem(dorrarex.getContext());

                EventRecord event = new EventRecord(
                        item.getCampaignId(),
                        item.getCreativeId(),
                        adRequestId,
                        System.currentTimeMillis(),
                        eventType.getCode()+200,
                        actionSent,
                        token);
                DbManager.getInstance(Dorrarex.sharedInstance().getContext()).insert(event, new ResultCallback() {
                    @Override
                    public void onError(Error error) {
                        Logger.debug("EventReport", error.getMessage());

                    }

                    @Override
                    public void onSuccess(Object result) {
                        Logger.debug("EventReport", result.toString());

                    }
                });

            } else if (eventType == AdEventType.AD_EVENT_TYPE_Action) {
                // reportImpression runs before the Action record is stored.
                dorrarex.reportImpression();
                EventRecord event = new EventRecord(
                        item.getCampaignId(),
                        item.getCreativeId(),
                        adRequestId,
                        System.currentTimeMillis(),
                        eventType.getCode()+200,
                        actionSent,
                        token);
                DbManager.getInstance(Dorrarex.sharedInstance().getContext()).insert(event, new ResultCallback() {
                    @Override
                    public void onError(Error error) {
                        Logger.debug("EventReport", error.getMessage());

                    }

                    @Override
                    public void onSuccess(Object result) {
                        Logger.debug("EventReport", result.toString());

                    }
                });

                // actionSent flips only after the record is built. So the first Action after a
                // Play is stored with false, and any repeated Action is stored with true.
                actionSent = true;
                dorrarex.setCloseTrackEnabled(actionSent);
            }
            if (eventType == AdEventType.AD_EVENT_TYPE_Close) {
                EventRecord event = new EventRecord(
                        item.getCampaignId(),
                        item.getCreativeId(),
                        adRequestId,
                        System.currentTimeMillis(),
                        eventType.getCode()+200,
                        actionSent,
                        token);
                DbManager.getInstance(Dorrarex.sharedInstance().getContext()).insert(event,new ResultCallback() {
                    @Override
                    public void onError(Error error) {
                        Logger.debug("EventReport", error.getMessage());

                    }

                    @Override
                    public void onSuccess(Object result) {
                        // Event reporting starts only after the Close record has been inserted; a
                        // failed insert only logs.
                        dorrarex.startEventReporting();
                    }
                });

            }
            // Skip and Finished are stored like the other events but trigger nothing else.
            if (eventType == AdEventType.AD_EVENT_TYPE_Skip) {
                EventRecord event = new EventRecord(
                        item.getCampaignId(),
                        item.getCreativeId(),
                        adRequestId,
                        System.currentTimeMillis(),
                        eventType.getCode()+200,
                        actionSent,
                        token);
                DbManager.getInstance(Dorrarex.sharedInstance().getContext()).insert(event, new ResultCallback() {
                    @Override
                    public void onError(Error error) {
                        Logger.debug("EventReport", error.getMessage());

                    }

                    @Override
                    public void onSuccess(Object result) {}
                });
            }

            if (eventType == AdEventType.AD_EVENT_TYPE_Finished) {
                EventRecord event = new EventRecord(
                        item.getCampaignId(),
                        item.getCreativeId(),
                        adRequestId,
                        System.currentTimeMillis(),
                        eventType.getCode()+200,
                        actionSent,
                        token);
                DbManager.getInstance(Dorrarex.sharedInstance().getContext()).insert(event, new ResultCallback() {
                    @Override
                    public void onError(Error error) {
                        Logger.debug("EventReport", error.getMessage());

                    }

                    @Override
                    public void onSuccess(Object result) {}
                });
            }
        }

    }
}
