/*
 * Downloads the icon and image files of native ad beans into a local folder and reports each bean
 * to its listener once both files exist. download checks a bean, records it in a shared static
 * list and a listener map, then starts a background task for each icon URL and image URL that has
 * neither a local file nor a task already in its map. Each task's callback drops its map entry
 * under the manager's lock and posts the URL to a main-looper handler. The handler finds the
 * waiting beans with that URL, checks both of their files, reports success or failure, and drops
 * the bean from the list. getInstance must run before any download, because it creates the handler
 * that the callbacks post to.
 */
package com.valretix.adx.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.adx.listener.NativeDownloadTaskListener;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.ThreadPoolExecutorManager;
import com.valretix.common.utils.Utils;
import com.valretix.listener.NativeDownloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NativeDownloadManager {

    private static final String TAG = "ValretixAds_NativeDownloadManager";
    private static NativeDownloadManager sInstance;
    /**
     * Created by init on the main looper, so every result message and every listener call from it
     * runs on the main thread; it is null until getInstance has run.
     */
    private static Handler mHandler;
    /**
     * Set by the first download call only; later calls keep the first context, and every new task
     * receives it.
     */
    private Context mContext;

    /**
     * The what codes that task callbacks post: the two FINISHED codes lead to success reports and
     * the two FAILED codes lead to failure reports.
     */
    private static final int DOWNLOAD_ICON_FINISHED = 1;
    private static final int DOWNLOAD_IMAGE_FINISHED = 2;
    private static final int DOWNLOAD_ICON_FAILED = 3;
    private static final int DOWNLOAD_IMAGE_FAILED = 4;

    /**
     * Listeners keyed by an id string plus the bean's platform name. download stores under
     * customShowId, while every lookup uses the bean's ourBlockId; the first listener stored for a
     * key is kept and never replaced.
     */
    private static HashMap<String,NativeDownloadListener> mListenerHashMap = new HashMap<>();
    /**
     * Beans still waiting for their files. Download threads and the main-thread handler both touch
     * it, hence the synchronized wrapper; a bean leaves it once it is reported or found ready.
     */
    private static List<NativeAdBean> mList = Collections.synchronizedList(new ArrayList<NativeAdBean>());
    /**
     * Icon tasks keyed by remote icon URL. An entry lives from task start until that task's
     * callback, and while present it stops download from starting a second task for the same URL.
     */
    private HashMap<String, NativeDownloadTask> mIconHashMap = new HashMap<>();
    /**
     * Image tasks keyed by remote image URL, kept the same way as the icon map.
     */
    private HashMap<String, NativeDownloadTask> mImageHashMap = new HashMap<>();

    /**
     * Synchronized so that two first callers can't build two instances or two handlers.
     */
    public static synchronized NativeDownloadManager getInstance() {
        if (null == sInstance) {
            sInstance = new NativeDownloadManager();
            init();
        }
        return sInstance;
    }

    private NativeDownloadManager() {

    }

    /**
     * Builds the handler that turns task results into listener calls on the main thread.
     */
    private static void init() {
        mHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                Bundle data;
                String iconName;
                String imageName;
                List<NativeAdBean> list;
                NativeDownloadListener nativeDownloadListener;
                int len;
                NativeAdBean bean;
                switch (what) {
                    case DOWNLOAD_ICON_FINISHED:
                        data = msg.getData();
                        String iconUrl_finished = data.getString("iconUrl");

                        // Beans are matched by their remote URL, and each is checked against its
                        // own files. Success rewrites iconUrl and imageUrl to local paths, so a
                        // delivered bean stops matching later messages. The returned list is a
                        // copy, so removing from mList inside the loop is allowed.
                        list = getBeanByIconUrl(iconUrl_finished, mList);
                        // null means the URL was empty or no waiting bean still carries that
                        // remote icon URL.
                        if (null != list) {
                            len = list.size();
                            for (int i = 0; i < len; i++) {
                                bean = list.get(i);
                                iconName = localIconName(bean.iconUrl);
                                imageName = localImageName(bean.imageUrl);

                                // Both files must exist, so when the first of a bean's two
                                // downloads finishes nothing is delivered; the message from the
                                // second one delivers the bean.
                                if (localFileIsReady(iconName, imageName)) {
                                    // With no listener under this key the bean is still removed
                                    // below, so it is dropped without any report.
                                    nativeDownloadListener = mListenerHashMap.get(bean.ourBlockId + bean.platformName);
                                    if (nativeDownloadListener != null) {
                                        // From here on the bean holds local paths, which keeps
                                        // later messages for the same remote URL from matching it
                                        // again.
                                        bean.iconUrl = ValretixAdsConfig.AD_NATIVE_PLATFORM_PATH + iconName;
                                        bean.imageUrl = ValretixAdsConfig.AD_NATIVE_PLATFORM_PATH + imageName;
                                        nativeDownloadListener.onDownloadSucceeded(bean);
                                    }
                                    if (mList.contains(bean)) {
                                        mList.remove(bean);
                                    }
                                }
                            }
                        }
                        break;
                    // Mirrors the icon case, but matches waiting beans by their image URL.
                    case DOWNLOAD_IMAGE_FINISHED:
                        data = msg.getData();
                        String imageUrl_Finished = data.getString("imageUrl");

                        list = getBeanByImageUrl(imageUrl_Finished, mList);
                        if (null != list) {
                            len = list.size();
                            for (int i = 0; i < len; i++) {
                                bean = list.get(i);
                                iconName = localIconName(bean.iconUrl);
                                imageName = localImageName(bean.imageUrl);

                                if (localFileIsReady(iconName, imageName)) {
                                    nativeDownloadListener = mListenerHashMap.get(bean.ourBlockId + bean.platformName);
                                    if (nativeDownloadListener != null) {
                                        bean.iconUrl = ValretixAdsConfig.AD_NATIVE_PLATFORM_PATH + iconName;
                                        bean.imageUrl = ValretixAdsConfig.AD_NATIVE_PLATFORM_PATH + imageName;
                                        nativeDownloadListener.onDownloadSucceeded(bean);
                                    }
                                    if (mList.contains(bean)) {
                                        mList.remove(bean);
                                    }
                                }
                            }
                        }
                        break;
                    // A failed icon fails only the beans whose two files are not both present; a
                    // bean whose files already exist, for example from another task for the same
                    // URLs, is left for a finished message.
                    case DOWNLOAD_ICON_FAILED:
                        data = msg.getData();
                        String iconUrl_failed = data.getString("iconUrl");

                        list = getBeanByIconUrl(iconUrl_failed, mList);
                        if (null != list) {
                            len = list.size();
                            for (int i = 0; i < len; i++) {
                                bean = list.get(i);
                                iconName = localIconName(bean.iconUrl);
                                imageName = localImageName(bean.imageUrl);

                                // The image download for this bean may still be running; the bean
                                // is reported failed and removed anyway, so that later image
                                // result finds nothing to match.
                                if (!localFileIsReady(iconName, imageName)) {
                                    nativeDownloadListener = mListenerHashMap.get(bean.ourBlockId + bean.platformName);
                                    if (nativeDownloadListener != null) {
                                        nativeDownloadListener.onDownloadFailed(bean);
                                    }
                                    if (mList.contains(bean)) {
                                        mList.remove(bean);
                                    }
                                }
                            }
                        }
                        break;
                    // Mirrors the icon failure case, matching beans by image URL.
                    case DOWNLOAD_IMAGE_FAILED:
                        data = msg.getData();
                        String imageUrl_Failed = data.getString("imageUrl");

                        list = getBeanByImageUrl(imageUrl_Failed, mList);
                        if (null != list) {
                            len = list.size();
                            for (int i = 0; i < len; i++) {
                                bean = list.get(i);
                                iconName = localIconName(bean.iconUrl);
                                imageName = localImageName(bean.imageUrl);

                                if (!localFileIsReady(iconName, imageName)) {
                                    nativeDownloadListener = mListenerHashMap.get(bean.ourBlockId + bean.platformName);
                                    if (nativeDownloadListener != null) {
                                        nativeDownloadListener.onDownloadFailed(bean);
                                    }
                                    if (mList.contains(bean)) {
                                        mList.remove(bean);
                                    }
                                }
                            }
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Only the singleton reference is cleared. The static bean list, listener map and handler
     * survive, and the next getInstance builds a new instance with empty task maps and a new
     * handler.
     */
    public void onDestory() {
        if (null != sInstance) {
            sInstance = null;
        }
    }

    /**
     * Rejects a null bean, an empty ourBlockId, or a bean with neither URL by calling
     * onDownloadFailed right away. Otherwise it either reports success at once from existing files
     * or starts the missing downloads, and the result then arrives later through the handler.
     */
    public synchronized void download(Context mContext, String customShowId, NativeAdBean bean, NativeDownloadListener listener) {
        if (null == this.mContext) {
            this.mContext = mContext;
        }
        if (null == bean) {
            if (null != listener) {
                listener.onDownloadFailed(null);
            }
            return;
        }

        if (TextUtils.isEmpty(bean.ourBlockId)) {
            if (null != listener) {
                listener.onDownloadFailed(bean);
            }
            return;
        }

        // When one URL is missing it is copied from the other. A bean with only imageUrl "u" gets
        // iconUrl "u", and the local names still differ because of the "icon" and "image"
        // suffixes, so the same URL is fetched into two separate files.
        if (TextUtils.isEmpty(bean.iconUrl) && TextUtils.isEmpty(bean.imageUrl)) {
            if (null != listener) {
                listener.onDownloadFailed(bean);
            }
            return;
        } else if (TextUtils.isEmpty(bean.iconUrl)) {
            bean.iconUrl = bean.imageUrl;
        } else if (TextUtils.isEmpty(bean.imageUrl)) {
            bean.imageUrl = bean.iconUrl;
        }

        // Removing and then adding keeps a single equal entry, moved to the end, and the list then
        // holds the newly passed object.
        if (mList.contains(bean)) {
            mList.remove(bean);
        }
        mList.add(bean);


        // Only the first listener is kept for a given customShowId and platform pair; a later
        // listener for the same pair is ignored.
        if (!mListenerHashMap.containsKey(customShowId + bean.platformName)) {
            mListenerHashMap.put(customShowId + bean.platformName, listener);
        }

        String iconUrl = bean.iconUrl;
        String imageUrl = bean.imageUrl;
        if (TextUtils.isEmpty(iconUrl) || TextUtils.isEmpty(imageUrl)) {
            if (null != listener) {
                listener.onDownloadFailed(bean);
            }
            return;
        }

        LogUtil.i(TAG, "iconUrl: " + iconUrl);
        LogUtil.i(TAG, "imageUrl: " + imageUrl);

        // Names come from the URLs alone, so beans that share a URL share its file, and the handler
        // can check each bean against its own two files.
        String iconName = localIconName(iconUrl);
        String imageName = localImageName(imageUrl);

        // Each task is given the .tmp path to write to, while readiness checks look only at the
        // name without .tmp.
        String iconTempFilePath = null;
        String imageTempFilePath = null;

        try {
            iconTempFilePath = ValretixAdsConfig.AD_NATIVE_PLATFORM_PATH + iconName + ".tmp";
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.w(TAG,"get icon path failed");
        }
        try {
            imageTempFilePath = ValretixAdsConfig.AD_NATIVE_PLATFORM_PATH + imageName + ".tmp";
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.w(TAG,"get image path failed");
        }

        // Fast path: both files already exist, so the bean is reported at once without starting
        // any task.
        if (localFileIsReady(iconName, imageName)) {
            LogUtil.d(TAG,"icon and image have been exist");

            // Clearing the task map entries here means a task that may still be running for these
            // URLs is no longer tracked, and a later call could start a new one.
            if (mList.contains(bean)) {
                mList.remove(bean);
            }
            if (mIconHashMap.containsKey(bean.iconUrl)) {
                mIconHashMap.remove(bean.iconUrl);
            }
            if (mImageHashMap.containsKey(bean.imageUrl)) {
                mImageHashMap.remove(bean.imageUrl);
            }

            // The listener is found by ourBlockId, not customShowId; the bean's URLs are rewritten
            // to local paths only when a listener is found.
            NativeDownloadListener nativeDownloadListener = mListenerHashMap.get(bean.ourBlockId + bean.platformName);
            if (nativeDownloadListener != null) {
                bean.iconUrl = ValretixAdsConfig.AD_NATIVE_PLATFORM_PATH + iconName;
                bean.imageUrl = ValretixAdsConfig.AD_NATIVE_PLATFORM_PATH + imageName;
                nativeDownloadListener.onDownloadSucceeded(bean);
            }
            return;
        }

        File iconFile = null;
        File imageFile = null;

        try {
            iconFile = new File(ValretixAdsConfig.AD_NATIVE_PLATFORM_PATH + iconName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            imageFile = new File(ValretixAdsConfig.AD_NATIVE_PLATFORM_PATH + imageName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        NativeDownloadTask iconDownloadTask = mIconHashMap.get(bean.iconUrl);
        // An existing icon file skips the icon download even when the image is still missing; that
        // bean then waits for the image task's message.
        if (null != iconFile && iconFile.exists()) {
            LogUtil.d(TAG,"icon has been exist");
        } else {
            // If a task for this URL already exists the bean simply waits, and it is matched by
            // URL when that task's message arrives.
            if (null == iconDownloadTask) {
                iconDownloadTask = new NativeDownloadTask(this.mContext, iconUrl,
                        iconTempFilePath, bean, iconName, imageName, new NativeDownloadTaskListener() {
                    @Override
                    public void onDownLoadSucceed(NativeAdBean bean,String iconName,String imageName) {
                        // Same lock as the synchronized download method, so removing the entry
                        // can't interleave with download checking or inserting it.
                        synchronized (NativeDownloadManager.this) {
                            if (mIconHashMap.containsKey(bean.iconUrl)) {
                                LogUtil.d(TAG,"Icon download success, remove icon download task");
                                mIconHashMap.remove(bean.iconUrl);
                            }
                        }

                        // The message carries only the URL; the handler matches it against every
                        // waiting bean, so one download can complete several beans.
                        Message message = new Message();
                        message.what = DOWNLOAD_ICON_FINISHED;
                        Bundle bundle = new Bundle();
                        bundle.putString("iconUrl", bean.iconUrl);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }
                    @Override
                    public void onDownLoadFailure(NativeAdBean bean,String iconName,String imageName) {
                        synchronized (NativeDownloadManager.this) {
                            if (mIconHashMap.containsKey(bean.iconUrl)) {
                                LogUtil.d(TAG,"Icon download failure, remove icon download task. " + iconName);
                                mIconHashMap.remove(bean.iconUrl);
                            }
                        }

                        Message message = new Message();
                        message.what = DOWNLOAD_ICON_FAILED;
                        Bundle bundle = new Bundle();
                        bundle.putString("iconUrl", bean.iconUrl);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }
                });
                // A new client for each task, with 10000 ms (10 second) connection and socket
                // timeouts.
                HttpParams params = new BasicHttpParams();
                int timeoutConection = 10000;
                HttpConnectionParams.setConnectionTimeout(params, timeoutConection);
                int timeoutSocket = 10000;
                HttpConnectionParams.setSoTimeout(params, timeoutSocket);
                iconDownloadTask.httpClient = new DefaultHttpClient(params);

                // The entry is stored before execute, and download still holds the manager lock,
                // so a callback that runs early blocks until the entry is in place and then
                // removes it.
                mIconHashMap.put(bean.iconUrl, iconDownloadTask);
                ThreadPoolExecutorManager.getInstance().getVideoExecutor().execute(iconDownloadTask);
            } else {
                LogUtil.w(TAG,"iconTask have been exist");
            }
        }

        // Same flow as the icon branch: skip if the file exists, reuse a running task, otherwise
        // start one keyed by the image URL.
        NativeDownloadTask imageDownloadTask = mImageHashMap.get(bean.imageUrl);
        if (null != imageFile && imageFile.exists()) {
            LogUtil.d(TAG,"image has been exist");
        } else {
            if (imageDownloadTask == null){
                imageDownloadTask = new NativeDownloadTask(this.mContext, imageUrl, imageTempFilePath, bean, iconName, imageName, new NativeDownloadTaskListener() {
                    @Override
                    public void onDownLoadSucceed(NativeAdBean bean,String iconName,String imageName) {
                        // Removes the image task entry under the manager lock before posting, so a
                        // new download call for this URL can start a fresh task afterwards.
                        synchronized (NativeDownloadManager.this) {
                            if (mImageHashMap.containsKey(bean.imageUrl)) {
                                LogUtil.d(TAG,"Image download success, remove image download task.");
                                mImageHashMap.remove(bean.imageUrl);
                            }
                        }

                        Message message = new Message();
                        message.what = DOWNLOAD_IMAGE_FINISHED;
                        Bundle bundle = new Bundle();
                        bundle.putString("imageUrl", bean.imageUrl);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }
                    @Override
                    public void onDownLoadFailure(NativeAdBean bean,String iconName,String imageName) {
                        synchronized (NativeDownloadManager.this) {
                            if (mImageHashMap.containsKey(bean.imageUrl)) {
                                LogUtil.d(TAG,"Image download failure, remove image download task. " + imageName);
                                mImageHashMap.remove(bean.imageUrl);
                            }
                        }

                        Message message = new Message();
                        message.what = DOWNLOAD_IMAGE_FAILED;
                        Bundle bundle = new Bundle();
                        bundle.putString("imageUrl", bean.imageUrl);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }
                });
                HttpParams params = new BasicHttpParams();
                int timeoutConection = 10000;
                HttpConnectionParams.setConnectionTimeout(params, timeoutConection);
                int timeoutSocket = 10000;
                HttpConnectionParams.setSoTimeout(params, timeoutSocket);
                imageDownloadTask.httpClient = new DefaultHttpClient(params);

                // Registered before execute for the same reason as the icon task.
                mImageHashMap.put(bean.imageUrl, imageDownloadTask);
                ThreadPoolExecutorManager.getInstance().getVideoExecutor().execute(imageDownloadTask);
            } else {
                LogUtil.w(TAG,"imageTask have been exist");
            }
        }
    }

    /** The local file name of an icon, from its URL alone. */
    private static String localIconName(String iconUrl) {
        return Utils.md5(iconUrl + "icon");
    }

    /** The local file name of an image, from its URL alone. */
    private static String localImageName(String imageUrl) {
        return Utils.md5(imageUrl + "image");
    }

    /**
     * True only when both names are non-empty and both final files exist in the native ad folder;
     * any exception counts as not ready.
     */
    private static boolean localFileIsReady(String localIconName,String localImageName) {
        if (TextUtils.isEmpty(localIconName) || TextUtils.isEmpty(localImageName)) {
            return false;
        }
        try {
            File iconFile = new File(ValretixAdsConfig.AD_NATIVE_PLATFORM_PATH+localIconName);
            File imageFile = new File(ValretixAdsConfig.AD_NATIVE_PLATFORM_PATH+localImageName);
            if (iconFile.exists() && imageFile.exists()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Returns a new list of the waiting beans whose iconUrl equals the given URL, or null when the
     * URL is empty, the list is empty, or nothing matches.
     */
    private static List<NativeAdBean> getBeanByIconUrl(String iconUrl, List<NativeAdBean> list) {
        if (TextUtils.isEmpty(iconUrl)) {
            return null;
        }
        if (list == null || list.size() < 1) {
            return null;
        }
        List<NativeAdBean> beansList = new ArrayList<>();
        // The loop runs under the list's own lock so that download threads can't add or remove
        // beans while it is being read.
        synchronized (list) {
            int len = list.size();
            NativeAdBean bean;
            for (int i = 0; i < len; i++) {
                bean = list.get(i);
                if (iconUrl.equals(bean.iconUrl)) {
                    beansList.add(bean);
                }
            }
        }
        // Callers test for null, never for an empty list, so an empty result becomes null.
        if (beansList.size() < 1) {
            beansList = null;
        }
        return beansList;
    }

    /**
     * Same as getBeanByIconUrl but compares imageUrl; the result is a copy, so the handler can
     * remove beans from mList while it loops over it.
     */
    private static List<NativeAdBean> getBeanByImageUrl(String imageUrl, List<NativeAdBean> list) {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        if (list == null || list.size() < 1) {
            return null;
        }
        List<NativeAdBean> beansList = new ArrayList<>();
        synchronized (list) {
            int len = list.size();
            NativeAdBean bean;
            for (int i = 0; i < len; i++) {
                bean = list.get(i);
                if (imageUrl.equals(bean.imageUrl)) {
                    beansList.add(bean);
                }
            }
        }
        if (beansList.size() < 1) {
            beansList = null;
        }
        return beansList;
    }

}
