/*
 * Holds the SDK's process-wide ad state behind one eagerly created instance and routes the public
 * calls (startWithAppID, playAD, playSplashAD, listener registration) to lazily created helper
 * models. startWithAppID must run first. It stores the application context, builds the main-looper
 * handler, the preference store and the device info, and registers lifecycle, connectivity and
 * download-complete callbacks that most other paths read. Preload status travels as handler
 * messages that end in listener notifications, and each play is gated by checkPlayable. The
 * adShowing, splashView and currentActivity fields are set when a show begins and cleared on
 * close, failure or listener removal, while session, launch, expose and tracking records are
 * persisted and flushed from here.
 */
package com.dorrarex.SDK;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.dorrarex.SDK.download.manager.DownloadManager2;
import com.dorrarex.SDK.orm.BuryPointDataItem;
import com.dorrarex.SDK.orm.SaveDefaultTrackDataItem;
import com.dorrarex.SDK.orm.SaveExposeDataItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import org.json.JSONException;

public class Dorrarex {

    public static final String TAG = "Dorrarex";

    /**
     * Returns the single instance built in the static initializer, so it is never null, even
     * before startWithAppID has run.
     */
    public static synchronized Dorrarex sharedInstance() {
        return instance;
    }
    private static final Dorrarex instance;
    static {
        instance = new Dorrarex();
    }
    public static List<String> publicKeyPinCertificates;
    private Context appContext;
    private AppInfo deviceInfo;
    private PrefsStore prefsStore;
    private Handler apiHandler;
    private ResponseHeaders playbackSettings;
    private AdConfig defaultAdConfig, currentAdConfig;
    private float leftMarginPercent;
    private float topMarginPercent;
    private float videoScale;
    private HashSet<DorrarexVideoADListener> videoADListeners;
    private AdItem currentAd;
    private boolean playStarted;
    /**
     * Volatile because the connectivity callback sets and clears it, and other threads may read
     * it. True means the network went down after preloading was ready, so the next reconnect
     * triggers a refill.
     */
    private volatile boolean pendingReconnect;
    private boolean closeTrackEnabled;
    private DownLoadCompleteReceiver downloadReceiver;
    private boolean networkListening;
    private boolean receiverRegistered;
    private long firstLoadTime;
    public static final int Dorrarex_SDK_VERSIONCODE = 387;
    public static final String Dorrarex_SDK_VERSION_STRING = "2.5.2";
    /**
     * Set by beginAdShow and cleared only by resetPlayState. While it is true, checkPlayable
     * refuses new plays and the preload-check message does not notify listeners.
     */
    private boolean adShowing;
    private long lastPlayTime;
    private boolean autoMute;
    private boolean autoPlayMute;
    /**
     * A nonzero value blocks every play in checkPlayable. It is persisted under "ifExceed" by
     * setExceedDegree and restored at startup, so the block survives restarts.
     */
    private int exceedDegree;
    private boolean sdkInitialized;
    private boolean debugEnabled;
    private boolean preloadReady;
    private DebugLogCallBack debugLogCallBack;
    private Activity currentActivity;
    private Runnable firstLoadCallback = null;
    private AdItemProvider adItemProvider = null;
    private SplashExposeHandler adPlayRecorder = null;
    private AdRepository adRepository = null;
    private SessionReportModel sessionRecorder = null;
    private DefaultSplashManager actionHandler = null;
    private ClickSplashManager impressionTracker = null;
    private ReportModel videoController = null;
    private FileCache resourceCache = null;
    private AdDataLoader adDataLoader = null;
    private PreloadAdApiModel adPlayerLoader = null;
    private TrackingHandler trackingManager = null;
    private SplashAdModel preloadManager = null;
    private EventReporter eventReporter = null;
    /**
     * Starts true so the first recordSession call reports whatever session end an earlier run
     * stored before it opens a new session.
     */
    private boolean sessionPending = true;
    protected WeixinManager shareManager = null;
    private DownloadManager2 downloadManager = null;
    private SplashView splashView = null;
    private TrackingHandler adEventRecorder = null;
    private ExposeModel exposeTracker = null;
    private TrackingCommand urlReporter = null;
    private StringRequestModel trackReporter = null;
    private AdvertisingIdHelper advertisingIdHelper = null;
    private AdEventReporter adEventTracker = null;
    /**
     * Expose records loaded from the database, keyed by token. The key lets removeExposeRecord
     * delete the matching row only when it is known here.
     */
    private Map<String, ExposeItem> exposeRecords = new HashMap<String, ExposeItem>();
    /**
     * Default-track records keyed by the string their getTime returns. The same value serves as
     * the "time" column used for deletion in removeDefaultTrack.
     */
    private Map<String, TrackingEvent> defaultTrackRecords = new HashMap<String, TrackingEvent>();
    /**
     * Sent with every timed call event from reportAdEventTimed and changed only through
     * setTopOffset.
     */
    private float topOffset = 0;

    private Dorrarex() {
        lastPlayTime = 0;
        sessionPending = true;
        autoMute = false;
        autoPlayMute = false;
        exceedDegree = 0;
    }

    /**
     * Converts the elapsed milliseconds to whole seconds with integer division before comparing
     * them with the configured interval. For example, with an interval of 5 and a last play 4999
     * ms ago, the result is 4 seconds and the play is refused. With lastPlayTime still 0, the
     * elapsed time is the full epoch time, so the check passes for any realistic interval.
     */
    private boolean isPlayTimeAllowed() {
        long currentTime = System.currentTimeMillis();
        long duringTime = (currentTime - lastPlayTime) / 1000;
        return duringTime >= SdkConfig.getInstance().getPlayInterval();
    }

    /**
     * Creates the loader once and reuses it. Each call starts it again, and checkFirstLaunch calls
     * this only for a known app id on a first launch that has a cache directory.
     */
    private void startPreload() {
        if (adDataLoader == null) {
            adDataLoader = new AdDataLoader(instance);
        }
        adDataLoader.start();
    }

    private EventReporter getEventReporter() {
        if (eventReporter == null) {
            eventReporter = new EventReporter(instance);
        }
        return eventReporter;
    }

    /**
     * Returns one of three numeric codes for requestPreloadList. With no current config, or a
     * config whose orientation is "default", the code follows the app orientation (0, 1 or
     * anything else). "landscape" gives the same code as app orientation 1, and any other string
     * gives the fallback 2.
     */
    private int getPlaybackOrientation() {
        int orientation = 2;
        if (currentAdConfig != null) {
            if (currentAdConfig.getDorrarexOrientations ().equals("default")) {
                if (SdkConfig.getInstance().getAppOrientation() == 0) {
                    orientation = 30;
                } else if (SdkConfig.getInstance().getAppOrientation() == 1) {
                    orientation = 24;
                } else {
                    orientation = 2;
                }
            } else if (currentAdConfig.getDorrarexOrientations ().equals("landscape")) {
                orientation = 24;
            } else {
                orientation = 2;
            }
        } else {
            if (SdkConfig.getInstance().getAppOrientation() == 0) {
                orientation = 30;
            } else if (SdkConfig.getInstance().getAppOrientation() == 1) {
                orientation = 24;
            } else {
                orientation = 2;
            }
        }
        return orientation;
    }

    /**
     * Reports true only when the SDK is initialized and the preload manager has a next ad. An
     * exception from the manager is logged and treated as not preloaded instead of being rethrown.
     */
    private boolean isAdPreloaded() {
        boolean isPreloaded = false;
        if (!sdkInitialized) {
            Logger.error(TAG, ErrorCode.SDK_ERROR_CODE_SDK_NOT_INITIATED.toString());
        } else {
            try {
                AdItem adItem = PreloadAdManager.getInstance().getNextAd();
                if (adItem != null) {
                    isPreloaded = true;
                }
            } catch (Exception e) {
                Logger.exception(TAG, ErrorCode.SDK_ERROR_CODE_SDK_ADPLAYABLE_ERROR.toString(),
                        e);
            }
        }
        return isPreloaded;
    }

    /**
     * The registration result is kept in networkListening so that removeEventListeners can
     * unregister and startWithAppID does not register twice.
     */
    private void startNetworkListener() {
        networkListening = NetworkUtils.registerConnectivityListener(
                getContext(), new Runnable() {

                    @Override
                    public void run() {
                        // Before preloading is ready, a reconnect repeats the first-launch
                        // decision. After that, only a reconnect that follows a recorded loss does
                        // any work.
                        if (NetworkUtils.isNetworkAvailable(appContext)) {
                            if (!preloadReady) {
                                checkFirstLaunch();

                            } else if (pendingReconnect) {
                                // The flag is cleared before the asynchronous count, so another
                                // quick reconnect does not start the same refill again.
                                pendingReconnect = false;

                                // Asks for a new preload list only when the AdItem table is empty
                                // or cannot be counted. If cached items exist, nothing is
                                // requested here.
                                DbManager.getInstance(getContext()).getCount(
                                        AdItem.class, new ResultCallback() {

                                            @Override
                                            public void onError(Error error) {
                                                startPlayerLoader();
                                            }

                                            @Override
                                            public void onSuccess(Object arg0) {
                                                if ((Long) arg0 == 0) {
                                                    startPlayerLoader();
                                                }
                                            }
                                        });
                                // These steps run on every refill regardless of the count result.
                                // The preload manager is created here if needed and started only
                                // when it is not already preloading.
                                releaseVideoController();
                                startEventReporting();
                                if (preloadManager == null) {
                                    preloadManager = new SplashAdModel(
                                            instance);
                                }
                                if (!preloadManager
                                        .isPreloading()) {
                                    startPreloadManager();
                                }

                            }
                        } else {
                            // Losing the network only sets the flag. The actual refill happens on
                            // the next callback that finds the network available.
                            pendingReconnect = true;

                        }
                    }
                });
    }

    private void reportPlay() {
        reportAdEvent(AdEventType.AD_EVENT_TYPE_Play);
    }

    private void reportFinished() {
        reportAdEvent(AdEventType.AD_EVENT_TYPE_Finished);
    }

    private void reportSkip() {
        reportAdEvent(AdEventType.AD_EVENT_TYPE_Skip);
    }

    /**
     * Marks a show in progress, which makes checkPlayable refuse further plays until
     * resetPlayState. It also keeps the activity so a later start can suppress its transition
     * animation.
     */
    private void beginAdShow(Activity activity) {
        adShowing = true;
        currentActivity = activity;

    }

    /**
     * The checks run in order: server switch, then sleep state, then cached splash. Every path
     * ends either in a show or in exactly one dorrarexSplashADShowFail call.
     */
    private void playSplash(Activity activity, ViewGroup container,
                           Integer logoCloseButtonDrawableID, SplashADEventListener listener) {
        AdItem splashAd;
        AD_PlayError error;


        if (!SdkConfig.getInstance().isSplashEnabled()) {
            Logger.warn(TAG, "splash is closed from server");
            error = new AD_PlayError(PlayErrorCode.ERROR_SPLASH_IS_FORBIDDEN,
                    ErrorCode.SDK_ERROR_SPLASH_NO_ENABLE.getMessage());
        } else if (SdkConfig.getInstance().isSleeping()) {
            Logger.error(TAG, ErrorCode.SDK_ERROR_IS_SLEEP.toString());
            error = new AD_PlayError(PlayErrorCode.SDK_IS_SLEEP,
                    ErrorCode.SDK_ERROR_IS_SLEEP.getMessage());

        } else {
            // Stale splash cache is cleared before the splash item is read, so only an item that
            // survived the clearing can be shown.
            PreloadAdManager.getInstance().clearSplashCache(appContext);
            splashAd = PreloadAdManager.getInstance().getSplashItem();
            // A show needs both the splash cache's permission for this activity and a cached item.
            // The same SplashView is reused across calls and re-attached to the new activity and
            // container.
            if (SplashCache.canShow(activity)
                    && splashAd != null) {
                if (splashView == null) {
                    splashView = new SplashView();
                }
                splashView.attach(activity, container, logoCloseButtonDrawableID, listener);
                currentAd = splashAd;
                handleAdReady(splashAd);
                return;
            } else {
                // A miss reports the missing cache and immediately asks for a new splash ad, so a
                // later call may find one.
                listener.dorrarexSplashADShowFail(new AD_PlayError(
                        PlayErrorCode.ERROR_NO_SPLASH_CACHE,
                        ErrorCode.SDK_ERROR_CODE_NO_PRELOAD_ITEM.getMessage()));
                preloadAgain();
                return;
            }
        }
        listener.dorrarexSplashADShowFail(error);
    }

    /**
     * Call order: the CallShow event is sent, the show is marked as started, the next preloaded ad
     * is taken and handed to the item provider with the config, a new preload list is requested to
     * refill the queue, analytics event 3 is tracked, and CallPlay is sent. A null activity is
     * reported through notifyShowFail and none of these steps run.
     */
    private void playWithConfig(Activity activity, AdConfig config) {
        if (activity == null) {
            notifyShowFail(new AD_PlayError(PlayErrorCode.ERROR_EXCEPTION,
                    ErrorCode.SDK_ERROR_INVAILD_NO_ACTIVITY.getMessage()));
            return;
        }
        Log.i(TAG, "+play");

        AdItem adItem;
        reportAdEventTimed(AdEventType.AD_EVENT_TYPE_CallShow, 0);
        beginAdShow(activity);
        // The returned item is not checked here; the item provider receives it as is, which may be
        // null.
        adItem = PreloadAdManager.getInstance().getNextAd();

        Log.i(TAG, "play, got ADItem to play");

        getItemProvider().prepare(adItem, config);
        Log.i(TAG, "play, through chosen ADItem to showVideoAD");
        startPlayerLoader();
        AnalyticsTracker.track(TAG, null, 3);
        reportAdEventTimed(AdEventType.AD_EVENT_TYPE_CallPlay, 0);
        Log.i(TAG, "-play");
    }

    private void startPlay(Activity activity,
                           boolean playForred, AdConfig config) {
        // Resets the position and scale that showResizedVideo later passes as intent extras. Every
        // play therefore starts at zero margins and a scale of 1.
        topMarginPercent = 0f;
        leftMarginPercent = 0f;
        videoScale = 1f;
        playStarted = true;
        // Without a config, the shared default config is used and currentAdConfig keeps its
        // previous value. A caller config is stored in currentAdConfig, so getPlaybackOrientation
        // reads it until notifyVideoClosed clears it. Both paths force the non-interstitial mode.
        if (config == null) {
            if (defaultAdConfig == null) {
                defaultAdConfig = new AdConfig();
            }
            defaultAdConfig.setInterstitialAD(false);
            playWithConfig(activity, defaultAdConfig);
        } else {
            currentAdConfig = config;
            currentAdConfig.setInterstitialAD(false);
            playWithConfig(activity, currentAdConfig);
        }
    }

    private void initAppInfo(Context appContext, String adSupport,
                             String version, String ifRemind) {
        deviceInfo = new AppInfo();

        deviceInfo.init(appContext, adSupport, version, ifRemind);
    }

    /**
     * The reporter is created even when nothing is sent. The event goes out only while a splash
     * view exists, because its ad id is attached to the event.
     */
    private void reportAdEvent(AdEventType type) {
        if (adEventTracker == null) {
            adEventTracker = new AdEventReporter();
        }
        if (splashView != null)
            adEventTracker.reportEventToServer(type, instance, splashView.getAdId());
    }

    private void trackExpose(ExposeItem exposeInfo) {
        if (exposeTracker == null) {
            exposeTracker = new ExposeModel(instance);
        }
        exposeTracker.saveExposeItem(exposeInfo);

    }

    /**
     * Resends a stored default-track URL and passes the record's time value with it.
     */
    private void trackDefault(TrackingEvent defaultInfo) {
        if (trackReporter == null) {
            trackReporter = new StringRequestModel(instance);
        }
        trackReporter.sendRequest(defaultInfo.getTrackingUrl(),
                defaultInfo.getTime());

    }

    /**
     * When the splash view is missing, not ready or detached, nothing is shown. A new splash ad is
     * requested and the activity and view are dropped, so the next playSplash call builds a fresh
     * view.
     */
    private void handleAdReady(final AdItem adItem) {
        if (splashView == null || !splashView.isReady() || !splashView.isAttached()) {
            preloadAgain();
            currentActivity = null;
            splashView = null;
            return;
        }
        splashView.show(adItem, new SplashEventCallback() {

            @Override
            public void onShowFail(AD_PlayError error) {
                Logger.error(TAG, error.getDesc());
            }

            @Override
            public void onShow(Map params) {
                // On display, the Play event is reported and the impression is recorded against
                // the splash request id. For items with track type 1 and a non-empty impression
                // URL, the URL is also logged through logAdPlayEventSimple with play mode 1.
                reportPlay();
                recordAdPlay(adItem, adItem.getAdId(), splashView.getRequestId());
                if (adItem.getTrackType() == 1 && !TextUtils.isEmpty(adItem.getImpressionUrl())) {
                    logAdPlayEventSimple(adItem.getImpressionUrl(), splashView.getRequestId(), splashView.getProgress(), 1, "", "");
                }
            }

            @Override
            public boolean onClick(Map params) {
                // Returns false without reporting when there is no current ad or this item has no
                // action URL. Otherwise the Action event and any click tracking are sent.
                if (currentAd == null || TextUtils.isEmpty(adItem.getActionUrl())) {
                    return false;
                }
                handleActionEvent(adItem);
                return true;
            }

            @Override
            public void onFinish(Map params) {
                reportFinished();
            }

            @Override
            public void onClose(Map params) {
                handleClose();
            }

            @Override
            public void onSkip(Map params) {
                reportSkip();
            }

        });
    }

    /**
     * The expose handler is created once and records each impression with the item, its ad id and
     * the splash request id.
     */
    private void recordAdPlay(AdItem item, String adid, String thirdId) {
        if (adPlayRecorder == null) {
            adPlayRecorder = new SplashExposeHandler(instance);
        }
        adPlayRecorder.trackImpression(item, adid, thirdId);
    }

    /**
     * Copies every preference whose key starts with "x-clad-" into the playback settings' headers
     * as a one-element list. Null keys or values are skipped, and the values must be at least two
     * characters long for the trimming to succeed.
     */
    private void reportClickHeaders(PrefsStore prefs) {
        Map x = prefs.getPrefs().getAll();
        Map headers = new HashMap<String, List<String>>();
        Set keys = x.entrySet();
        for (java.util.Iterator i = keys.iterator(); i.hasNext(); ) {
            Map.Entry me = (Map.Entry) i.next();
            if (me != null && me.getKey() != null && me.getValue() != null
                    && ((String) me.getKey()).startsWith("x-clad-")) {
                List<String> list = new ArrayList<String>();
                // stored values are wrapped in brackets; strip the first and last character
                list.add(me.getValue().toString()
                        .substring(1, me.getValue().toString().length() - 1));
                headers.put(me.getKey(), list);
            }
        }
        getPlaybackSettings().setHeaders(headers);
    }

    /**
     * Forwards to logAdPlayEvent with play mode 0, a null value and a time value of 0. The first
     * argument is passed through unchanged as that method's first parameter.
     */
    private void logAdPlayEventSimple(String slot_id, String adId,
                                           long progress, int playMode, String playMethod, String playID) {
        logAdPlayEvent(slot_id, 0, adId, progress, null, 0, playMode, playMethod, playID);

    }

    /**
     * Reports Close first. If close tracking is on and the current ad has an action URL, a
     * tracking URL is built from the splash view's request id, progress, slot and show time and
     * then opened. The URL is built before splashView is set to null, because it reads from that
     * view.
     */
    private void handleClose() {
        reportAdEvent(AdEventType.AD_EVENT_TYPE_Close);
        if (closeTrackEnabled && currentAd != null
                && currentAd.getActionUrl() != null) {
            String url = AdUtils2.buildTrackingUrl(currentAd.getActionUrl(), splashView.getRequestId(), splashView.getProgress(),
                    splashView.getSlotId(), splashView.getShowTime(), null, null);
            AdUtils2.openUrl(appContext, url);
        }
        preloadAgain();
        currentActivity = null;
        splashView = null;
    }

    /**
     * Runs the callback set by setFirstLoadCallback, if any. It is called from the
     * finish-first-preload message.
     */
    private void runFirstLoadCallback() {
        if (firstLoadCallback != null) {
            firstLoadCallback.run();

        }
    }

    private void registerLifecycle(Activity activity) {
        activity.getApplication().registerActivityLifecycleCallbacks(
                lifecycleCallbacks);
    }

    /**
     * The preference store must exist before the advertising id fetch, because the fetch is given
     * that store.
     */
    private void initPrefsAndAdId(Context appContext) {
        prefsStore = new PrefsStore(appContext);
        advertisingIdHelper = new AdvertisingIdHelper(AdvertisingIdHelper.IdType.ADVERTISING_ID);
        advertisingIdHelper.fetch(appContext, prefsStore, true);
    }

    /**
     * Sends a call-type event together with the current top offset and the two mute flags. The
     * value argument carries the event's number; callers here pass 0.
     */
    private void reportAdEventTimed(AdEventType type, float value) {
        if (adEventTracker == null) {
            adEventTracker = new AdEventReporter();
        }
        adEventTracker
                .reportCallEvent(instance, type, value, topOffset, autoPlayMute, autoMute);
    }

    /**
     * Reports Action. For track type 1 with a click-tracking URL, the click is also logged with
     * play mode 1, using the splash view's ad id, progress, slot and show time.
     */
    private void handleActionEvent(AdItem adItem) {
        reportAdEvent(AdEventType.AD_EVENT_TYPE_Action);

        if (adItem.getTrackType() == 1 && !TextUtils.isEmpty(adItem.getClickTrackUrl())) {
            logAdPlayEvent(adItem.getClickTrackUrl(), 1, splashView.getAdId(),
                    splashView.getProgress(), splashView.getSlotId(), splashView.getShowTime(), 1, "", "");
        }

    }

    /**
     * Uses the app's package name as the default config's user option key.
     */
    private void initDefaultAdConfig(Context appContext) {
        defaultAdConfig = new AdConfig();
        defaultAdConfig.setOptionKeyUser(appContext.getPackageName());
    }

    /**
     * Checks run in order: initialized, not sleeping, no ad showing, play interval elapsed, no
     * exceed degree. The first failure wins. The uninitialized case only logs and never calls
     * notifyShowFail, even when showFail is true. The exceed case returns before the analytics
     * step, so only the first four failures are tracked as event 4 with the error name.
     */
    private boolean checkPlayable(boolean showFail) {
        ErrorCode error;
        if (!sdkInitialized) {
            error = ErrorCode.SDK_ERROR_CODE_SDK_NOT_INITIATED;
            Logger.error(TAG, ErrorCode.SDK_ERROR_CODE_SDK_NOT_INITIATED.toString());
        } else if (SdkConfig.getInstance().isSleeping()) {
            error = ErrorCode.SDK_ERROR_IS_SLEEP;
            Logger.error(TAG, ErrorCode.SDK_ERROR_IS_SLEEP.toString());
            if (showFail) {
                notifyShowFail(new AD_PlayError(PlayErrorCode.SDK_IS_SLEEP,
                        ErrorCode.SDK_ERROR_IS_SLEEP.getMessage()));
            }
        } else if (adShowing) {
            error = ErrorCode.SDK_ERROR_CODE_AD_ISPLAYING;
            Logger.error(TAG, ErrorCode.SDK_ERROR_CODE_AD_ISPLAYING.toString());
            if (showFail) {
                notifyShowFail(new AD_PlayError(
                        PlayErrorCode.ERROR_VIDEO_IS_PLAYING_NOW,
                        ErrorCode.SDK_ERROR_CODE_AD_ISPLAYING.getMessage()));
            }
        } else if (!isPlayTimeAllowed()) {
            error = ErrorCode.SDK_ERROR_CODE_PLAYAD_TIME_NOT_ALLOW;
            Logger.error(TAG, ErrorCode.SDK_ERROR_CODE_PLAYAD_TIME_NOT_ALLOW.toString());
            if (showFail) {
                notifyShowFail(new AD_PlayError(
                        PlayErrorCode.PLAYAD_TIME_NOT_ALLOW,
                        ErrorCode.SDK_ERROR_CODE_PLAYAD_TIME_NOT_ALLOW
                                .getMessage()));
            }
        } else if (exceedDegree != 0) {
            if (showFail) {
                notifyShowFail(new AD_PlayError(
                        PlayErrorCode.PLAY_EXCEED_DEGREE, ErrorCode.SDK_ERROR_IS_SLEEP
                        .getMessage()));
            }
            return false;
        } else {
            return true;
        }
        Map params = new HashMap();
        params.put("error", error.toString());

        AnalyticsTracker.track(TAG, params, 4);
        return false;
    }

    /**
     * Sends the preload success or failure event only when the argument is true, which is the
     * public isAdPlayable path. Without a preloaded ad it returns false without running
     * checkPlayable. With one, it returns the result of checkPlayable, using the same flag to
     * decide whether failures are reported to listeners.
     */
    private boolean checkPreloadAvailable(boolean checkPlayable) {

        boolean preloaded = isAdPreloaded();
        AdEventType eventType;
        if (preloaded) {
            if (checkPlayable) {
                eventType = AdEventType.AD_EVENT_TYPE_CallHasPreloadSuccess;
                reportAdEventTimed(eventType, 0);
            }
        } else {
            if (checkPlayable) {
                eventType = AdEventType.AD_EVENT_TYPE_CallHasPreloadFail;
                reportAdEventTimed(eventType, 0);
            }
        }
        if (preloaded) {
            return checkPlayable(checkPlayable);
        }
        return false;
    }

    /**
     * The interval is in seconds and is multiplied by 1000 for both the first delay and the
     * period. For example, an interval of 60 runs the refresh task after 60000 ms and then every
     * 60000 ms on a new Timer thread.
     */
    void startTimer() {
        new Timer().schedule(
                new RefreshTask(this,
                        SdkConfig.getInstance()
                                .getTimerInterval()),
                SdkConfig.getInstance().getTimerInterval() * 1000,
                SdkConfig.getInstance().getTimerInterval() * 1000);
    }

    void initResources() {
        PreloadAdManager.getInstance().init(appContext);
        SplashCache.init(appContext);
    }

    /**
     * If a splash item exists, its image is cached together with its name and action URL. The
     * splash item is then saved in either case.
     */
    void releaseCache() {
        AdItem splashItem = PreloadAdManager.getInstance()
                .getSplashItem();
        if (splashItem != null) {
            SplashCache.cacheImage(appContext,
                    splashItem.getImageUrl(),
                    splashItem.getImageName(),
                    splashItem.getActionUrl());
        }
        PreloadAdManager.getInstance().saveSplashItem(appContext);
    }

    /**
     * Tells every registered listener whether an ad can be played. It runs on the main looper when
     * called from the handler.
     */
    private void notifyPlayability(boolean adAvailable) {
        for (DorrarexVideoADListener listener : getVideoADListeners()) {
            listener.dorraRexAdPlayability(adAvailable);
        }
        Logger.info(TAG, "ADPlayAbleStatus Changed");
    }

    /**
     * Sends each start URL of the current item, filled in with the request id, progress, slot,
     * show time and the campaign and creative ids as strings. Any exception, including a missing
     * current item, is printed and the remaining URLs are not sent.
     */
    protected void reportPendingEvents() {
        try {
            if (urlReporter == null) {
                urlReporter = new TrackingCommand(instance);
            }
            ArrayList urls = adItemProvider.getCurrentItem().getTracking()
                    .getStartUrls();
            if (urls != null && urls.size() > 0) {
                String url = "";
                int size = urls.size();
                for (int i = 0; i < size; i++) {
                    url = AdUtils2.buildTrackingUrl(
                            (String) urls.get(i),
                            getItemProvider().getCurrentItem().getRequestId(),
                            getItemProvider().getPlayProgress(),
                            getItemProvider().getCurrentItem().getSlotId(),
                            getItemProvider().getShowTime(),
                            getItemProvider().getCurrentItem().getCampaignId()
                                    + "",
                            getItemProvider().getCurrentItem().getCreativeId() + "");
                    urlReporter.trackUrl(url);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads persisted expose rows and resends each one. Each row is also keyed by its token in
     * exposeRecords, so a later removeExposeRecord can delete it. Load errors are ignored.
     */
    void loadExposeRecords() {
        DbManager.getInstance(appContext).findAll(SaveExposeDataItem.class, new ResultCallback() {

            @Override
            public void onError(Error error) {

            }

            @Override
            public void onSuccess(Object arg0) {
                List<HashMap<String, Object>> exposes = (List<HashMap<String, Object>>) arg0;
                if (exposes != null && exposes.size() > 0) {
                    for (HashMap<String, Object> map : exposes) {
                        ExposeItem recod = ExposeItem
                                .fromMap(map);
                        exposeRecords.put(recod.getToken(), recod);
                        trackExpose(recod);
                    }
                }
            }
        }, false);
    }

    /**
     * Same pattern for default-track rows, keyed by their time value. Each record is resent
     * through trackDefault as it is loaded.
     */
    void loadDefaultTrackRecords() {
        DbManager.getInstance(appContext).findAll(SaveDefaultTrackDataItem.class, new ResultCallback() {

            @Override
            public void onError(Error error) {

            }

            @Override
            public void onSuccess(Object arg0) {
                List<HashMap<String, Object>> defaults = (List<HashMap<String, Object>>) arg0;
                if (defaults != null && defaults.size() > 0) {
                    for (HashMap<String, Object> map : defaults) {
                        TrackingEvent recod = TrackingEvent.fromMap(map);
                        defaultTrackRecords.put(recod.getTime(),
                                recod);
                        trackDefault(recod);
                    }
                }
            }
        }, false);
    }

    void preloadAgain() {

        startPreloadManager();
    }

    /**
     * Reports the launch time recorded by startWithAppID once and then zeroes it, so later calls
     * send nothing until the next startup.
     */
    void flushFirstLoadTime() {
        if (firstLoadTime > 0) {
            getEventReporter().reportLaunch(
                    new LaunchEvent(firstLoadTime));
            firstLoadTime = 0L;
        }

    }

    /**
     * A stored app id that is missing or different from the current one always goes to the ad
     * repository. For a matching id, the preload loader runs only when the stored first-launch
     * flag equals "true" ignoring case and a cache directory path exists; otherwise the repository
     * runs.
     */
    void checkFirstLaunch() {
        String if_first_launch = getPrefsStore().getString("firstLaunch");
        String appId = getPrefsStore().getString("appid");
        if (appId == null
                || !appId.equalsIgnoreCase(getAppId())) {

            startAdRepository();
            return;
        }

        if (if_first_launch.equalsIgnoreCase("true")
                && AdUtils2.getCacheDirPath(appContext) != null) {

            startPreload();
            return;
        } else {
            startAdRepository();
            return;
        }
    }

    /**
     * Every message here sets arg1 to 1, which the handler reads as success. The extra
     * is_first_load entry goes into the message bundle, but the handler branch shown reads only
     * arg1.
     */
    void sendStartFirstPreload() {
        Message msg = Message.obtain();
        msg.what = DorrarexAPIModel.DORRAREX_API_MODEL_START_FIRST_PRELOADAD
                .getCode();
        msg.arg1 = 1;
        Bundle data = new Bundle();
        data.putBoolean("is_first_load", true);
        msg.setData(data);
        // apiHandler exists only after initApiHandler, so these senders depend on startWithAppID
        // having run.
        apiHandler.sendMessage(msg);

    }

    void sendFinishFirstPreload() {
        Message msg = Message.obtain();
        msg.what = DorrarexAPIModel.DORRAREX_API_MODEL_FINISH_FIRST_PRELOADAD
                .getCode();
        msg.arg1 = 1;
        apiHandler.sendMessage(msg);

    }

    void sendPreloadCheck() {
        Message msg = Message.obtain();
        msg.what = DorrarexAPIModel.DORRAREX_API_MODEL_PRELOADCHECK
                .getCode();
        msg.arg1 = 1;
        apiHandler.sendMessage(msg);
    }

    PrefsStore getPrefsStore() {

        return prefsStore;
    }

    protected AppInfo getAppInfo() {
        return this.deviceInfo;
    }

    int getActionType() {

        if (getCurrentAdItem() != null) {
            return getCurrentAdItem().getActionType();
        }
        return 0;
    }

    /**
     * Returns null when there is no current item. Otherwise the action URL is expanded with the
     * same request, progress, slot, time, campaign and creative fields as the other tracking URLs.
     */
    String getAdUrl() {
        if (getCurrentAdItem() != null) {
            return AdUtils2.buildTrackingUrl(getItemProvider().getCurrentItem()
                            .getActionUrl(),
                    getItemProvider().getCurrentItem().getRequestId(),
                    getItemProvider().getPlayProgress(), getItemProvider()
                            .getCurrentItem().getSlotId(), getItemProvider().getShowTime(),
                    getItemProvider().getCurrentItem().getCampaignId() + "",
                    getItemProvider().getCurrentItem().getCreativeId() + "");
        }
        return null;
    }

    DownloadManager2 getDownloadManager() {

        return downloadManager;
    }

    void setTopOffset(float value) {
        topOffset = value;
    }

    /**
     * Stored in memory and in preferences, so startWithAppID restores the same value after a
     * restart.
     */
    void setExceedDegree(int degree) {
        exceedDegree = degree;
        getPrefsStore().putInt2("ifExceed", degree);
    }

    void logEventReport(int eventType, Map params) {
        try {
            Logger.info(TAG,
                    "cLLogEventReport: %s", eventType);
            AnalyticsTracker.track(TAG, params, eventType);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void setLastPlayTime(long time) {
        lastPlayTime = time;
    }

    /**
     * The handler is bound to the main looper, so every branch below runs on the main thread
     * whichever thread sent the message.
     */
    void initApiHandler(Context appContext) {
        apiHandler = new Handler(appContext.getMainLooper()) {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // msg.what is used as an index into values(), so each sender's getCode() must
                // match the constant's ordinal for the message to reach the intended branch.
                DorrarexAPIModel action = DorrarexAPIModel.values()[msg.what];
                Logger.debug(TAG, "DorrarexAPIModel :" + action);
                boolean ok = msg.arg1 > 0;
                switch (action) {
                    case DORRAREX_API_MODEL_PRELOADCHECK:
                        // Checks availability without reporting failures to listeners. Playability
                        // is announced only while no ad is showing. During a first load, this
                        // check then queues the finish message.
                        if (checkPreloadAvailable(false)) {
                            if (!adShowing) {
                                notifyPlayability(true);
                            }
                        } else {
                            if (!adShowing) {
                                notifyPlayability(false);
                            }
                        }
                        if (Dorrarex.sharedInstance()
                                .getPrefsStore().isFirstLoad()) {
                            Dorrarex.sharedInstance()
                                    .sendFinishFirstPreload();
                        }
                        break;
                    case DORRAREX_API_MODEL_START_FIRST_PRELOADAD:
                        // A successful start marks the first load in preferences and requests a
                        // preload list. The later preload check uses that mark to trigger the
                        // finish step.
                        if (ok) {

                            Dorrarex.sharedInstance()
                                    .getPrefsStore().setFirstLoad(true);
                            startPlayerLoader();

                            return;
                        }
                        break;
                    case DORRAREX_API_MODEL_FINISH_FIRST_PRELOADAD:
                        // Runs the first-load callback before clearing the mark, so the callback
                        // runs once per first load.
                        if (ok) {
                            runFirstLoadCallback();
                            Dorrarex.sharedInstance()
                                    .getPrefsStore().setFirstLoad(false);
                            return;
                        }
                        break;
                    case DORRAREX_API_MODEL_SHARE:
                        try {
                            Map params = (Map) msg.obj;
                            if (params == null) {
                                return;
                            }
                            String url = (String) params.get("url");
                            String title = (String) params.get("title");
                            String desc = (String) params.get("desc");
                            String thumbImage = (String) params
                                    .get("thumbImage");
                            // A share needs a non-empty url, title and description, and the url
                            // must start with "http" ignoring case, which also admits "https". The
                            // thumbnail may be null.
                            if (url == null || title == null || desc == null
                                    || url.length() <= 0 || title.length() <= 0
                                    || desc.length() <= 0
                                    || !(url.toLowerCase().startsWith("http") || url
                                    .startsWith("https"))) {
                                Logger.error(TAG,
                                        ErrorCode.WEIXIN_ERROR_CODE_SHARE_PARAMS_INVAILD
                                                .toString() + params);
                                return;
                            }
                            if (shareManager == null) {
                                shareManager = new WeixinManager();
                            }
                            shareManager.sendWebpage(url, title, desc,
                                    thumbImage, getCurrentAdItem()
                                            .getAdId());
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        Logger.debug(TAG, "Default : unknow API Model");
                        break;
                }
            }
        };
    }

    /**
     * Each listener gets its own map holding the error under the key "error".
     */
    void notifyShowFail(AD_PlayError adPlayError) {
        for (DorrarexVideoADListener listener : getVideoADListeners()) {
            HashMap info = new HashMap();
            info.put("error", adPlayError);
            listener.dorraRexVideoADShowFail(info);
        }
    }

    /**
     * Returns early and clears the play state when there is no current item, or when its video
     * file is missing or unreadable; the unreadable case is also reported as
     * RESOURCE_CAN_NOT_ACCESS. Because an exception also ends in resetPlayState, adShowing never
     * stays set after a failed start, and checkPlayable will accept the next play.
     */
    void showResizedVideo(AdConfig option) {
        try {
            if (getCurrentAdItem() == null) {
                resetPlayState();
                return;
            }

            if (!getCurrentAdItem().getVideoFile().exists()
                    || !getCurrentAdItem().getVideoFile().canRead()) {
                notifyShowFail(new AD_PlayError(
                        PlayErrorCode.RESOURCE_CAN_NOT_ACCESS,
                        "ad resource file can't access"));
                resetPlayState();
                return;
            }
            ReportModel controller;
            // The report model is created once and reused. It receives this play's config before
            // the activity starts.
            if (videoController == null) {
                videoController = new ReportModel(instance);
            }
            controller = videoController;

            controller.setAdConfig(option);

            File endcard = getCurrentAdItem().getEndCardFile();
            File iecZipFile = getCurrentAdItem().getIecZipFile();

            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application context, not from an Activity.
            Intent intent = new Intent(appContext,
                    ResizedVideoADActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("isInterstitialAD", option.isInterstitialAD());
            intent.putExtra("adid",
                    getCurrentAdItem().getAdId());
            intent.putExtra("oriention",
                    option.getDorrarexOrientations());

            intent.putExtra("soundType", option.getSoundType());
            intent.putExtra("dorrarexIECAutoClose",
                    option.isDorrarexIECAutoClose());
            intent.putExtra("path", getCurrentAdItem()
                    .getVideoFile().getAbsolutePath());
            intent.putExtra("campaignID",
                    getCurrentAdItem().getCampaignId());

            intent.putExtra("creativeID",
                    getCurrentAdItem().getCreativeId());
            // Portrait is chosen only when the height is strictly greater than the width, so a
            // square video counts as landscape.
            intent.putExtra("isPortrait",
                    getCurrentAdItem().getVideoHeight() > getCurrentAdItem()
                            .getVideoWidth());
            intent.putExtra("videoHeight",
                    getCurrentAdItem().getVideoHeight());
            intent.putExtra("videoWidth",
                    getCurrentAdItem().getVideoWidth());
            intent.putExtra("actionType",
                    getCurrentAdItem().getActionType());
            intent.putExtra("actionURL",
                    getCurrentAdItem().getActionUrl());
            intent.putExtra("iecOrientionType",
                    getCurrentAdItem().getIecOrientationType());
            intent.putExtra("endcard", endcard.getAbsolutePath());
            intent.putExtra("iecZipPath", iecZipFile.getAbsolutePath());
            intent.putExtra("close_show_time", SdkConfig.getInstance()
                    .getCloseShowTime());
            // Width divided by height as floats. For example, 1280 by 720 gives about 1.78. A
            // height of 0 gives Infinity or NaN instead of an exception.
            float aspectRatio = (float) getCurrentAdItem()
                    .getVideoWidth() / (float) getCurrentAdItem().getVideoHeight();
            intent.putExtra("aspect_ratio", aspectRatio);
            intent.putExtra("topMarginPercent", topMarginPercent);
            intent.putExtra("videoScale", videoScale);
            intent.putExtra("leftMarginPercent", leftMarginPercent);
            intent.putExtra("playid",
                    getCurrentAdItem().getPlayId());
            intent.putExtra("ifMute", SdkConfig.getInstance().isMute());
            intent.putExtra("appOrientation", SdkConfig.getInstance()
                    .getAppOrientation());
            intent.putExtra("videoClickSwitch", SdkConfig.getInstance()
                    .getVideoClickSwitch());
            if (shareManager == null)
                shareManager = new WeixinManager();
            intent.putExtra("isSupportIECShare", shareManager.isAvailable(appContext));

            // Listeners hear WillShow before the activity is started.
            for (DorrarexVideoADListener listener : getVideoADListeners()) {
                HashMap params = new HashMap();
                params.put("ADID",
                        getCurrentAdItem().getAdId());

                listener.dorraRexVideoADWillShow(params);
            }
            appContext.startActivity(intent);
            // Disabling the transition needs the calling activity kept by beginAdShow; without
            // one, the default animation is used.
            if (currentActivity != null) {
                currentActivity.overridePendingTransition(0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            resetPlayState();
        }
    }

    void setDownloadManager(DownloadManager2 b) {
        downloadManager = b;

    }

    /**
     * Reports a video event with its value. Errors are printed and swallowed, so reporting never
     * interrupts playback code.
     */
    void reportAdEventWithValue(AdEventType eventType, float value) {
        try {
            if (adEventTracker == null) {
                adEventTracker = new AdEventReporter();
            }
            adEventTracker.reportVideoEvent(instance, eventType, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void reportUrlEvent(String url) {
        try {
            if (urlReporter == null) {
                urlReporter = new TrackingCommand(instance);
            }
            String link = AdUtils2.buildTrackingUrl(url, getItemProvider()
                    .getCurrentItem().getRequestId(), getItemProvider().getPlayProgress(),
                    getItemProvider().getCurrentItem().getSlotId(),
                    getItemProvider().getShowTime(),
                    getItemProvider().getCurrentItem().getCampaignId() + "",
                    getItemProvider().getCurrentItem().getCreativeId() + "");
            urlReporter.trackUrl(link);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the tracking handler once and passes all arguments through unchanged.
     */
    void logAdPlayEvent(String slotId, int playMode, String adId,
                        long progress, String value, long timeValue, int playeMode,
                        String playMethod, String playId) {
        if (adEventRecorder == null) {
            adEventRecorder = new TrackingHandler(instance);
        }
        adEventRecorder.startTracking(slotId, playMode, adId, progress, value,
                timeValue, playeMode, playMethod, playId);

    }

    /**
     * Creates the download manager on first use. setDownloadManager can replace it.
     */
    void downloadResource(String path, String url) {
        if (downloadManager == null) {
            downloadManager = new DownloadManager2();
        }
        downloadManager.download(appContext, path, url);

    }

    /**
     * Posts the parameters to the main-looper handler, which validates them before sharing. A null
     * map is dropped here.
     */
    void sendShareMessage(Map params) {
        try {
            if (params == null) {
                return;
            }
            Message msg = Message.obtain();
            msg.what = DorrarexAPIModel.DORRAREX_API_MODEL_SHARE.getCode();
            msg.arg1 = 1;
            msg.obj = params;

            apiHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setReceiverRegistered(boolean b) {
        this.receiverRegistered = b;

    }

    /**
     * Listeners hear Close only while a current item exists. Clearing currentAdConfig makes later
     * orientation choices fall back to the app orientation. The played item is then marked as
     * played and its campaign is removed from the preload manager.
     */
    void notifyVideoClosed(boolean playFinished, boolean isClick) {
        Logger.debug(TAG, "dorraRexVideoADClose call");
        if (getCurrentAdItem() != null) {
            for (DorrarexVideoADListener listener : getVideoADListeners()) {
                Map params = new HashMap();
                params.put("ADID",
                        getCurrentAdItem().getAdId());
                params.put("playFinished", playFinished);
                params.put("isClick", isClick);
                listener.dorraRexVideoADClose(params);
            }
        }
        currentAdConfig = null;
        releaseVideoController();
        uploadBuryPoints();
        if (getCurrentAdItem() != null) {
            PreloadAdManager.getInstance().onAdPlayed(
                    getCurrentAdItem());
            PreloadAdManager.getInstance().removeCampaign(
                    String.valueOf(getCurrentAdItem().getCampaignId()));
        }
    }

    /**
     * After adding the listener, an initialized SDK with a preloaded ad queues a preload check, so
     * the new listener receives playability through notifyPlayability. The set ignores a listener
     * that is already registered.
     */
    public void addEventListeners(DorrarexVideoADListener listener) {

        if (getVideoADListeners() != null) {
            getVideoADListeners().add(listener);
        }

        if (sdkInitialized && isAdPreloaded()) {
            sendPreloadCheck();
        }
    }

    public void addEventListeners(DorrarexVideoADListener... listeners) {

        for (DorrarexVideoADListener listener : listeners) {
            getVideoADListeners().add(listener);
        }
        if (sdkInitialized && isAdPreloaded()) {
            sendPreloadCheck();
        }

    }

    /**
     * Sends the URLs of the first tracker whose progress equals playProgress exactly, since the
     * difference must be 0. For example, with trackers at 25 and 50, a progress of 25.0 sends the
     * URLs of the first one and returns, while 25.5 sends nothing. A matching tracker without URLs
     * does not stop the search.
     */
    void reportTimedEvents(float playProgress) {
        try {

            if (urlReporter == null) {
                urlReporter = new TrackingCommand(instance);
            }

            AdItem item = adItemProvider.getCurrentItem();
            if (item != null && item.getTracking() != null) {
                ArrayList list = item.getTracking().getProgressTrackers();
                if (list != null && list.size() > 0) {
                    String url;
                    ArrayList urls;
                    int size = list.size();
                    int j;
                    int size2;
                    for (int i = 0; i < size; i++) {

                        if (playProgress
                                - ((AdItem.ProgressTracker) list
                                .get(i)).getProgress() == 0) {
                            urls = ((AdItem.ProgressTracker) list
                                    .get(i)).getUrls();
                            if (urls != null && urls.size() > 0) {
                                size2 = urls.size();
                                for (j = 0; j < size2; j++) {
                                    url = AdUtils2
                                            .buildTrackingUrl((String) urls
                                                            .get(j),
                                                    getItemProvider()
                                                            .getCurrentItem()
                                                            .getRequestId(),
                                                    getItemProvider()
                                                            .getPlayProgress(),
                                                    getItemProvider()
                                                            .getCurrentItem()
                                                            .getSlotId(),
                                                    getItemProvider()
                                                            .getShowTime(),
                                                    ""
                                                            + getItemProvider()
                                                            .getCurrentItem()
                                                            .getCampaignId(),
                                                    ""
                                                            + getItemProvider()
                                                            .getCurrentItem()
                                                            .getCreativeId());
                                    urlReporter.trackUrl(url);
                                }
                                return;
                            }

                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same steps as showResizedVideo, but it does not pass margins, scale, aspect
     * ratio or the zip path, and it adds the end-card closing option from the config.
     */
    void showFullScreen(AdConfig option) {
        try {
            if (getCurrentAdItem() == null) {
                resetPlayState();
                return;
            }
            if (!getItemProvider().getCurrentItem().getVideoFile()
                    .exists()
                    || !getCurrentAdItem().getVideoFile()
                    .canRead()) {
                notifyShowFail(new AD_PlayError(
                        PlayErrorCode.RESOURCE_CAN_NOT_ACCESS,
                        "ad resource file can't access"));
                resetPlayState();
                return;
            }

            ReportModel controller;
            if (videoController != null) {
                controller = videoController;
            } else {
                videoController = new ReportModel(instance);
                controller = videoController;
            }

            controller.setAdConfig(option);
            File endCard = getCurrentAdItem().getEndCardFile();
            Intent intent = new Intent(appContext,
                    FullScreenADActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("adid",
                    getCurrentAdItem().getAdId());
            intent.putExtra("oriention",
                    option.getDorrarexOrientations());
            intent.putExtra("soundType", option.getSoundType());
            intent.putExtra("dorrarexIECAutoClose",
                    option.isDorrarexIECAutoClose());
            intent.putExtra("path", getCurrentAdItem()
                    .getVideoFile().getAbsolutePath());
            intent.putExtra("campaignID",
                    getCurrentAdItem().getCampaignId());

            intent.putExtra("creativeID",
                    getCurrentAdItem().getCreativeId());
            intent.putExtra("isPortrait",
                    getCurrentAdItem().getVideoHeight() > getCurrentAdItem()
                            .getVideoWidth());

            intent.putExtra("actionType",
                    getCurrentAdItem().getActionType());
            intent.putExtra("actionURL",
                    getCurrentAdItem().getActionUrl());
            intent.putExtra("iecOrientionType",
                    getCurrentAdItem().getIecOrientationType());
            intent.putExtra("endcard", endCard.getAbsolutePath());
            intent.putExtra("close_show_time", SdkConfig.getInstance()
                    .getCloseShowTime());
            intent.putExtra("playid",
                    getCurrentAdItem().getPlayId());
            intent.putExtra("ifMute", SdkConfig.getInstance().isMute());
            intent.putExtra("appOrientation", SdkConfig.getInstance()
                    .getAppOrientation());
            intent.putExtra("videoClickSwitch", SdkConfig.getInstance()
                    .getVideoClickSwitch());
            if (option != null) {
                intent.putExtra("isEndCardActiveClosed",
                        option.isEndCardActiveClosed());
            }
            if (shareManager == null) {
                shareManager = new WeixinManager();
            }
            intent.putExtra("isSupportIECShare", shareManager.isAvailable(appContext));

            for (DorrarexVideoADListener listener : getVideoADListeners()) {
                HashMap params = new HashMap();
                params.put("ADID",
                        getCurrentAdItem().getAdId());

                listener.dorraRexVideoADWillShow(params);
            }
            appContext.startActivity(intent);
            if (currentActivity != null) {
                currentActivity.overridePendingTransition(0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            resetPlayState();
        }

    }

    /**
     * Deletes the database row whose "time" column equals the token and removes the map entry.
     * Tokens that are empty or not loaded into the map are ignored.
     */
    void removeDefaultTrack(String token) {
        if (!(TextUtils.isEmpty(token)) && defaultTrackRecords.containsKey(token)) {
            DbManager
                    .getInstance(appContext).delete(
                    SaveDefaultTrackDataItem.class, "time", new String[]{
                            token + ""}, new ResultCallback() {

                        @Override
                        public void onError(Error error) {

                        }

                        @Override
                        public void onSuccess(Object arg0) {

                        }
                    });

            defaultTrackRecords.remove(token);
        }
    }

    void setPreloadReady(boolean b) {
        preloadReady = b;

    }

    boolean isPreloadReady() {
        return preloadReady;
    }

    protected Handler getApiHandler() {

        return apiHandler;
    }

    /**
     * Deletes the database row for the token and removes the map entry, but only for a non-empty
     * token that is already present in exposeRecords.
     */
    void removeExposeRecord(String token) {
        if (token != null
                && !token.equals("")
                && exposeRecords.containsKey(token)) {
            DbManager.getInstance(appContext).delete(
                    SaveExposeDataItem.class, "token",
                    new String[]{token}, null);
            exposeRecords.remove(token);

        }
    }

    void setSdkInitialized(boolean b) {
        sdkInitialized = b;

    }

    public void clearEventListeners() {

        if (getVideoADListeners() != null) {
            getVideoADListeners().clear();
        }

    }

    protected Context getContext() {

        return appContext;
    }

    void setCloseTrackEnabled(boolean b) {
        closeTrackEnabled = b;
    }

    List pendingEvents = new ArrayList();

    List getPendingEvents() {
        return pendingEvents;
    }

    void setAutoMute(boolean ifMute) {
        autoMute = ifMute;
    }

    void setAutoPlayMute(boolean ifMute) {
        autoPlayMute = ifMute;
    }

    boolean isPlayStarted() {

        return playStarted;
    }

    void setShareEnabled(boolean enabled) {
        if (shareManager == null) {
            shareManager = new WeixinManager();
        }
        shareManager.setEnabled(enabled);
    }

    boolean isAdShowing() {

        return adShowing;
    }

    /**
     * Built lazily with the package name. startPlay may also create a bare config here when none
     * exists.
     */
    public AdConfig getDefaultAdConfig() {
        if (defaultAdConfig == null) {
            initDefaultAdConfig(appContext);
        }
        return defaultAdConfig;
    }

    AdItem getCurrentAd() {
        return currentAd;
    }

    ResponseHeaders getPlaybackSettings() {
        if (playbackSettings == null) {
            playbackSettings = new ResponseHeaders();
        }
        return playbackSettings;
    }

    /**
     * Public check that also reports the preload success or failure event and tells listeners why
     * a play would be refused.
     */
    public boolean isAdPlayable() {

        return checkPreloadAvailable(true);
    }

    /**
     * deviceInfo is set by startWithAppID, so this must not be called before initialization.
     */
    synchronized String getAppId() {
        return deviceInfo.getAppId();
    }

    AdvertisingIdHelper getAdvertisingIdHelper() {
        return advertisingIdHelper;
    }

    /**
     * Notifies each listener that the ad is shown, using the current item's ad id. It does nothing
     * while there is no current item.
     */
    void notifyAdShown() {
        for (DorrarexVideoADListener listener : getVideoADListeners()) {
            if (getCurrentAdItem() != null) {
                HashMap params = new HashMap();
                params.put("ADID",
                        getCurrentAdItem().getAdId());

                listener.dorraRexVideoADDidShow(params);
            }
        }
    }

    void startAdRepository() {
        if (adRepository == null) {
            adRepository = new AdRepository(instance);
        }
        adRepository.start();

    }

    /**
     * Lazily created. Being a HashSet, it holds each listener once and notifies them in no fixed
     * order.
     */
    synchronized HashSet<DorrarexVideoADListener> getVideoADListeners() {

        if (videoADListeners == null) {
            videoADListeners = new HashSet();
        }
        return videoADListeners;
    }

    AdItem getCurrentAdItem() {

        return getItemProvider().getCurrentItem();
    }

    /**
     * Created on first use with this instance and reused for every current-item lookup.
     */
    protected AdItemProvider getItemProvider() {
        if (adItemProvider == null) {
            synchronized (this) {
                adItemProvider = new AdItemProvider(instance);
            }
        }
        return adItemProvider;
    }

    public void playAD(Activity activity) {
        startPlay(activity, false, null);

    }

    public void playAD(Activity activity, AdConfig config) {

        startPlay(activity, false, config);
    }

    /**
     * Passes 0 as the close-button drawable id. The overload without a container passes null as
     * the container.
     */
    public void playSplashAD(Activity activity, ViewGroup container,
                             SplashADEventListener listener) {

        playSplash(activity, container, 0, listener);
    }

    public void playSplashAD(Activity activity, SplashADEventListener listener) {

        playSplash(activity, null, 0, listener);
    }

    /**
     * Clearing adShowing lets checkPlayable accept plays again, and dropping the activity means no
     * later start will suppress its transition.
     */
    void resetPlayState() {
        adShowing = false;
        currentActivity = null;

    }

    void safeEndSession() {
        try {
            recordSession();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Besides removing the listener, this tears down the connectivity listener and the download
     * receiver, drops the activity and deactivates the splash view. Calling it therefore stops
     * reconnect refills until startWithAppID registers again.
     */
    public void removeEventListeners(DorrarexVideoADListener listener) {

        if (getVideoADListeners() != null) {
            getVideoADListeners().remove(listener);
        }
        if (networkListening) {
            NetworkUtils.unregisterConnectivityListener(appContext);
            networkListening = false;
        }
        if (downloadReceiver != null && receiverRegistered) {
            try {
                appContext.unregisterReceiver(downloadReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            receiverRegistered = false;
        }
        currentActivity = null;
        if (splashView != null) {
            splashView.setActive(false);
        }
    }

    public void removeEventListeners(DorrarexVideoADListener... listeners) {
        for (DorrarexVideoADListener listener : listeners) {
            getVideoADListeners().remove(listener);
        }
        if (networkListening) {
            NetworkUtils.unregisterConnectivityListener(appContext);
            networkListening = false;
        }
        if (downloadReceiver != null && receiverRegistered) {
            try {
                appContext.unregisterReceiver(downloadReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            receiverRegistered = false;
        }
        currentActivity = null;
        if (splashView != null) {
            splashView.setActive(false);
        }
    }

    /**
     * Stores the end time and marks a session as pending without reporting it. The next
     * recordSession call reports this end and opens a new session.
     */
    void endSessionTracking() {
        try {
            sessionPending = true;
            getPrefsStore().putLong2("sessionEnd",
                    System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDebugCallBack(DebugLogCallBack log) {
        debugLogCallBack = log;
    }


    public void setDebugEnable(boolean enabled) {
        this.debugEnabled = enabled;
    }

    public void setFirstLoadCallback(Runnable callback) {
        firstLoadCallback = callback;
    }

    public void setWXAPIObject(Object shareObject) {
        if (shareManager == null)
            shareManager = new WeixinManager();
        shareManager.setWeixinApi(shareObject);
    }

    /**
     * On the first call with an activity, the SDK is marked initialized before setup so that later
     * checks see it. The flag is rolled back and the lifecycle callbacks are unregistered when the
     * cache directory does not exist. Later calls skip setup, clear the play state, request a
     * preload list, queue a preload check if an ad is already cached, and repeat the first-launch
     * decision when the network is available.
     */
    public boolean startWithAppID(Activity activity, String appId,
                                  String ifRemind) {
        if (!sdkInitialized) {
            if (activity == null) {
                notifyShowFail(new AD_PlayError(PlayErrorCode.ERROR_EXCEPTION,
                        ErrorCode.SDK_ERROR_INVAILD_NO_ACTIVITY.getMessage()));
                return false;
            }
            sdkInitialized = true;
            appContext = activity.getApplicationContext();
            registerLifecycle(activity);
            // The handler, preference store and device info must be built in this order, because
            // device info reads the stored id and the click headers read the preference store.
            initApiHandler(appContext);
            initPrefsAndAdId(appContext);
            initAppInfo(appContext, getPrefsStore().getStoredId(), appId,
                    ifRemind);
            reportClickHeaders(getPrefsStore());

            if (!FileCache.getCacheDir().exists()) {
                sdkInitialized = false;
                activity.getApplication().unregisterActivityLifecycleCallbacks(
                        lifecycleCallbacks);
                Logger.error(TAG, ErrorCode.SDK_ERROR_CODE_NO_STORAGE_PATH.toString());
                return false;
            }
            // Caps the log store at 30 * 1024 * 1024 = 31457280 bytes and places it in a
            // dorrarex_log folder under the cache directory.
            LogManager
                    .getInstance()
                    .setMaxSize(30 * 1024 * 1024)
                    .setLogPath(appContext,
                            AdUtils2.getCacheDirPath(appContext) + "/"
                                    + "dorrarex_log").setEnabled(true)
                    .setCrashReporter(new CrashLogReporter(appContext))
                    .init(appContext);
            PinningTrustManager.init();
            SdkConfig.getInstance().init(appContext);

            if (!networkListening) {
                startNetworkListener();
            }
            // Saved for flushFirstLoadTime, which reports it once as the launch event.
            firstLoadTime = System.currentTimeMillis();

            ConnectivityMonitor.getInstance().start();

            // 注册下载完成的reciever
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.intent.action.DOWNLOAD_COMPLETE");

                downloadReceiver = new DownLoadCompleteReceiver(
                        sharedInstance());
                this.getContext().registerReceiver(downloadReceiver,
                        intentFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Restores the persisted exceed degree, so a block set in an earlier run applies
            // again.
            exceedDegree = getPrefsStore()
                    .getInt("ifExceed", 0);

            return true;
        } else {
            if (activity == null) {
                notifyShowFail(new AD_PlayError(PlayErrorCode.ERROR_EXCEPTION,
                        ErrorCode.SDK_ERROR_INVAILD_NO_ACTIVITY.getMessage()));
                return false;
            }
            if (appContext == null) {
                appContext = activity.getApplicationContext();
            }

            resetPlayState();
            startPlayerLoader();
            if (isAdPreloaded()) {// 广告视频已缓存
                sendPreloadCheck();
            }
            if (NetworkUtils.isNetworkAvailable(appContext)) {
                try {
                    checkFirstLaunch();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        return true;
    }

    /**
     * Runs only while a session is pending. It reports the stored start and end when an end was
     * recorded, then records now as the new session start and clears the flag. For example, a
     * start of 1000 and an end of 5000 are reported, and sessionStart becomes the current time.
     */
    protected void recordSession() {

        if (sessionPending) {
            long endtime = getPrefsStore().getLong(
                    "sessionEnd", 0L);
            long starttime = getPrefsStore().getLong(
                    "sessionStart", 0L);
            if (endtime > 0) {
                getEventReporter().reportSession(
                        new SessionEvent(starttime, endtime));
            }
            sessionPending = false;
            long startTime = System.currentTimeMillis();
            getPrefsStore().putLong2("sessionStart", startTime);
        }
    }

    /**
     * Loads all stored bury-point rows. Rows with a null info are uploaded as they are, rows whose
     * info string parses as JSON are uploaded with the parsed map, and rows whose info fails to
     * parse are dropped from the upload.
     */
    protected void uploadBuryPoints() {
        DbManager.getInstance(sharedInstance().getContext()).findAll(
                BuryPointDataItem.class, new ResultCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Object obj) {
                        List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) obj;
                        if (list != null && list.size() > 0) {
                            List<HashMap<String, Object>> logs = new ArrayList<HashMap<String, Object>>();
                            for (HashMap<String, Object> map : list) {
                                if (map.get("info") == null) {
                                    logs.add(map);
                                } else {
                                    try {
                                        map.put(
                                                "info",
                                                (HashMap) AdUtils2.jsonToMap((String) map
                                                        .get("info")));
                                        logs.add(map);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            LogManager.getInstance().upload((ArrayList) logs);
                        }
                    }

                    @Override
                    public void onError(Error error) {

                    }
                }, false);

    }

    /**
     * The impression tracker is built once, with the current ad and request id at that moment, and
     * reused for later clicks. Each click passes the splash view's current request id and slot.
     */
    void reportImpression() {
        if (impressionTracker == null && getCurrentAd() != null) {
            impressionTracker = new ClickSplashManager(instance,
                    getCurrentAd(), splashView.getRequestId());
        }
        impressionTracker.clickSplash(sharedInstance(), splashView.getRequestId(), splashView.getSlotId());
    }

    void startPreloadManager() {
        if (preloadManager == null) {
            preloadManager = new SplashAdModel(instance);
        }
        preloadManager.requestSplashAd();
    }

    /**
     * The request includes whether sharing is available in this app context and the orientation
     * code from getPlaybackOrientation.
     */
    void startPlayerLoader() {
        if (adPlayerLoader == null) {
            adPlayerLoader = new PreloadAdApiModel(instance);
        }
        if (shareManager == null)
            shareManager = new WeixinManager();
        int orientation = getPlaybackOrientation();
        adPlayerLoader.requestPreloadList(shareManager.isAvailable(appContext), orientation);
    }

    /**
     * Creates the report model if needed and asks it to send its report. The network refill and
     * notifyVideoClosed both call this.
     */
    void releaseVideoController() {
        if (videoController == null) {
            videoController = new ReportModel(instance);
        }
        videoController.requestReport();
    }

    /**
     * Creates the session report model once and passes it the preference store on each call.
     */
    protected void startEventReporting() {
        if (sessionRecorder == null) {
            sessionRecorder = new SessionReportModel();
        }
        sessionRecorder.report(getPrefsStore());
    }

    /**
     * Registered in startWithAppID; only the pause callback does any work.
     */
    Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (!sdkInitialized) {
                Logger.error(TAG,
                        ErrorCode.SDK_ERROR_CODE_SDK_NOT_INITIATED.toString());
                return;
            }
            LogManager.getInstance().flush();
            if (splashView != null) {
                splashView.setResumed(false);
            }

            // Pausing with no ad on screen ends the session now and reports it. Pausing while an
            // ad shows clears the pending flag, so recordSession reports nothing and no new
            // session starts.
            if (!adShowing) {
                sessionPending = true;
                getPrefsStore().putLong2("sessionEnd", System.currentTimeMillis
                        ());
            } else {
                sessionPending = false;
            }
            recordSession();

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }
    };
}
