/*
 * Serialises native ad loads through one process-wide instance. Each init call queues a block id,
 * and a main-looper Handler loads the head of the queue with AdNative. It waits for the success or
 * failure callback before removing that id and loading the next. A received ad becomes a
 * NativeAdBean whose clickUrl holds the ad's index as text; its images are downloaded and the bean
 * is cached under the block id before the block's listener gets onCacheReady. show and click parse
 * clickUrl back into an int index for AdNative.
 */
package com.valretix.platform.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.NativeCacheManager;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.adx.download.NativeDownloadManager;
import com.valretix.bean.MotionEventWrapper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.listener.NativeDownloadListener;
import com.uniplay.adsdk.AdNative;
import com.uniplay.adsdk.AdNativeListener;
import com.uniplay.adsdk.NativeAdInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Uniplay信息流推广渠道的真正实现
 */

public class UniplayNativeRealize {
    public static final String NAME = "Uniplay";
    public static final String VERSION = "5.7.4";

    private static final String TAG = "ValretixAds_UniplayNativeRealize";
    /**
     * Synchronized map from block id to listener. Only the first listener per block is kept, and
     * callbacks look it up by the block id captured in loadAd.
     */
    private Map<String, InterstitialAdEventListener> mListenerMap;
    private Context mContext;
    /**
     * FIFO of block ids waiting to load. The head stays in the list while its load runs and is
     * removed only by the AdNative callback, which keeps loads one at a time. Guarded by
     * synchronizing on the list itself, a lock that also covers appidMap.
     */
    private LinkedList<String> mDownloadList;
    /**
     * Maps a block id to the adapterVersion given to init; loadAd passes that value to
     * AdNative.init as its app id. The first value stored per block wins.
     */
    private HashMap<String, String> appidMap;

    private Handler mHandler;
    private static final int DOWNLOAD_NEXTONE = 1;

    /**
     * 单例模式
     */
    private static UniplayNativeRealize sInstance;

    private UniplayNativeRealize() {
        mListenerMap = Collections.synchronizedMap(new HashMap<String, InterstitialAdEventListener>());
        mDownloadList = new LinkedList<>();
        appidMap = new HashMap<>();
        handler();
    }

    /**
     * Synchronized so concurrent first calls build only one instance and one Handler.
     */
    public static synchronized UniplayNativeRealize getInstance() {
        if (sInstance == null) {
            sInstance = new UniplayNativeRealize();
        }
        return sInstance;
    }

    private void handler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {

                @Override
                public void dispatchMessage(Message msg) {
                    // Reads the head without removing it. An empty queue, e.g. after the last
                    // callback removed the final id, makes this a no-op. The load starts outside
                    // the lock.
                    if (msg.what == DOWNLOAD_NEXTONE) {
                        String blockId = null;
                        String appid = null;
                        synchronized (mDownloadList) {
                            if (!mDownloadList.isEmpty() && mDownloadList.size() > 0) {
                                blockId = mDownloadList.getFirst();
                                appid = appidMap.get(blockId);
                            }
                        }
                        if (!TextUtils.isEmpty(blockId)) {
                            loadAd(blockId, appid);
                        }
                    }
                    super.dispatchMessage(msg);
                }
            };
        }
    }

    /**
     * mContext is overwritten by every call and read only when a load runs, so ids queued earlier
     * still load with the newest context.
     */
    public void init(Context context, String adapterVersion, String ourBlockId,
                     InterstitialAdEventListener interstitialAdEventListener) {
        mContext = context;

        if(!mListenerMap.containsKey(ourBlockId)){
            mListenerMap.put(ourBlockId, interstitialAdEventListener);
        }

        synchronized (mDownloadList) {
            if(!appidMap.containsKey(ourBlockId)){
                appidMap.put(ourBlockId,adapterVersion);
            }

            // Duplicate ids are still appended, so the same block can be loaded more than once,
            // always reporting to its first listener.
            mDownloadList.add(ourBlockId);
            // Only the call that makes the queue non-empty starts loading. For example, with
            // init(A) then init(B), A's message loads A while B waits; A's callback then removes A
            // and sends the message that loads B.
            if (mDownloadList.size() == 1) {
                Message msg = new Message();
                msg.what = DOWNLOAD_NEXTONE;
                mHandler.sendMessage(msg);
            }
        }

    }

    private void loadAd(final String ourBlockId, String appid) {
        LogUtil.i(TAG, "loadAd:" + ourBlockId + "   " + appid);
        // The single AdNative instance is re-initialised with this block's app id before each
        // load, since it serves every queued block.
        AdNative.getInstance().init(mContext, appid);
        AdNative.getInstance().loadAdNativeData(new AdNativeListener() {
            @Override
            public void onAdRecieved(String s, NativeAdInfo nativeAdInfo) {
                LogUtil.d(TAG, "onAdRecieved");
                //更新下载列表
                synchronized (mDownloadList) {
                    // The queue advances before the ad is processed, so the next load can begin
                    // while this ad's images are still downloading.
                    if (!mDownloadList.isEmpty() && mDownloadList.size() > 0) {
                        mDownloadList.removeFirst();
                        Message msg = new Message();
                        msg.what = DOWNLOAD_NEXTONE;
                        mHandler.sendMessage(msg);
                    }
                }

                // A null ad info advances the queue but sends no callback, leaving that block's
                // caller with neither onCacheReady nor onAdFailed.
                if (nativeAdInfo != null) {
                    LogUtil.d(TAG, "icon："
                            + nativeAdInfo.getIcon_url()
                            + "   image:"
                            + nativeAdInfo.getImage_url()
                            + "   title:"
                            + nativeAdInfo.getTitle()
                            + "   desc:"
                            + nativeAdInfo.getDesc());

                    final NativeAdBean nativeAdBean = new NativeAdBean();
                    nativeAdBean.platformName = NAME;
                    nativeAdBean.iconUrl = nativeAdInfo.getIcon_url();
                    nativeAdBean.imageUrl = nativeAdInfo.getImage_url();
                    nativeAdBean.title = nativeAdInfo.getTitle();
                    nativeAdBean.desc = nativeAdInfo.getDesc();
                    nativeAdBean.adId = "";
                    // Stores the SDK's integer index as decimal text, e.g. index 2 becomes "2",
                    // which show and click parse back with Integer.valueOf.
                    nativeAdBean.clickUrl = String.valueOf(nativeAdInfo.getIndex());
                    nativeAdBean.ourBlockId = ourBlockId;

                    //开启下载任务，下载图片素材
                    NativeDownloadManager.getInstance().download(mContext, ourBlockId,
                            nativeAdBean, new NativeDownloadListener() {


                                @Override
                                public void onDownloadSucceeded(NativeAdBean nativeAdBean) {

                                    NativeCacheManager.getInstance().putNativeBean(ourBlockId, nativeAdBean);
                                    // 返回给广告位加载用户ready回调
                                    if (mListenerMap.containsKey(ourBlockId)) {
                                        InterstitialAdEventListener listener = mListenerMap.get(ourBlockId);
                                        listener.onCacheReady(ourBlockId);
                                    }
                                }

                                @Override
                                public void onDownloadFailed(NativeAdBean nativeAdBean) {
                                    // 返回给广告位加载用户Failed回调s
                                    if (mListenerMap.containsKey(ourBlockId)) {
                                        InterstitialAdEventListener listener = mListenerMap.get(ourBlockId);
                                        listener.onAdFailed(ourBlockId, ValretixAdsError.INTERNAL_ERROR, "NativeAdBean DownloadFailed");
                                    }
                                }
                            });


                }
            }

            @Override
            public void onAdFailed(String s) {
                LogUtil.d(TAG, "onAdFailed:" + s);
                //更新下载列表
                synchronized (mDownloadList) {
                    // Failure advances the queue just as success does, so one failing block does
                    // not stall those behind it.
                    if (!mDownloadList.isEmpty() && mDownloadList.size() > 0) {
                        mDownloadList.removeFirst();
                        Message msg = new Message();
                        msg.what = DOWNLOAD_NEXTONE;
                        mHandler.sendMessage(msg);
                    }
                }

                // 返回给广告位加载用户Failed回调s
                if (mListenerMap.containsKey(ourBlockId)) {
                    InterstitialAdEventListener listener = mListenerMap.get(ourBlockId);
                    listener.onAdFailed(ourBlockId, ValretixAdsError.INTERNAL_ERROR, s);
                }
            }
        });
    }

    //上报曝光
    public void show(String clickUrl) {
        LogUtil.i(TAG, "show:" + clickUrl);
        try {
            // A null or non-decimal clickUrl throws NumberFormatException, which is logged, and no
            // exposure is sent.
            AdNative.getInstance().onDisplay(Integer.valueOf(clickUrl));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    //上报点击
    @Deprecated
    public void click(String clickUrl) {
        LogUtil.i(TAG, "click:" + clickUrl);
        try {
            AdNative.getInstance().setOnClickListener(Integer.valueOf(clickUrl));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also passes the recorded touch-down and touch-up coordinates to the SDK. A null ev throws
     * inside the try and is logged by the general catch, so no click is sent.
     */
    public void click(String clickUrl, MotionEventWrapper ev) {
        LogUtil.i(TAG, "new click:" + clickUrl);
        try {
            AdNative.getInstance().setOnClickListener(Integer.valueOf(clickUrl),
                    ev.downX, ev.downY, ev.upX, ev.upY);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
