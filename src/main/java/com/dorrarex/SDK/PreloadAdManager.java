/*
 * Turns preloadVideos from a response into stored ads. It downloads up to a network-dependent
 * number of them and inserts each one into the AdItem table once its files are ready. After each
 * insert the table is trimmed to the configured maximum and read back, ordered by rank, into the
 * shared in-memory list. Rows that are removed also have their cached video and end card files
 * deleted, but only when no ADFileDataItem row refers to the same MD5. Readers iterate a copy of
 * the list because reloads replace it. The splash item is kept apart from the list and is
 * persisted by serializing it to a splashItem file in the cache directory.
 */
package com.dorrarex.SDK;

import android.content.Context;

import com.dorrarex.SDK.orm.ADFileDataItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that owns the in-memory preload list. The list mirrors the AdItem table, ordered by
 * score and then by createTime, both descending. It also owns the shared download manager and the
 * splash item.
 */
class PreloadAdManager {

    /**
     * Volatile because saveSplashItem reads it on a background thread, while loadSplashItem and
     * setSplashItem write it from the caller's thread.
     */
    private volatile AdItem splashItem;
    /**
     * Replaced as a whole by setPreloadAds on every reload rather than edited, although entries
     * get their play count changed in place.
     */
    private ArrayList<AdItem> preloadAds;
    private DownloadManager2 downloadManager;

    private PreloadAdManager() {
    }

    private static class SingletonHolder {
        /**
         * Created on the first getInstance call; the JVM's class initialization makes that
         * creation happen once even across threads.
         */
        static final PreloadAdManager INSTANCE = new PreloadAdManager();
    }

    public static PreloadAdManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Mobile is checked before Wi-Fi. The -1 returned when neither is connected means "no limit"
     * to startPreload; for example, on Wi-Fi with a Wi-Fi count of 3 the result is 3.
     */
    private int getPreloadLimit(Context context) {
        if (NetworkUtils.isMobileConnected(context)) {
            return SdkConfig.getInstance().getMobilePreloadCount();
        }
        if (NetworkUtils.isWifiConnected(context)) {
            return SdkConfig.getInstance().getWifiPreloadCount();
        }
        return -1;
    }

    /**
     * Synchronized so that concurrent first callers share one lazily created download manager.
     */
    private synchronized DownloadManager2 getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager2();
        }
        return downloadManager;
    }

    /**
     * Reads every AdItem row, highest score first and, for equal scores, newest createTime first.
     * An empty table or a failed query ends here without reloading the in-memory list.
     */
    private void refreshPreloadTable() {
        final DbManager dbManager = DbManager.getInstance(Dorrarex.sharedInstance().getContext());
        dbManager.find(AdItem.class, null, null, null,
                DbManager.buildOrderBy(
                        new String[]{"score", "createTime"},
                        new String[]{"desc", "desc"}),
                new ResultCallback() {
                    @Override
                    public void onError(Error error) {
                        Logger.debug("Dorrarex_Preload", "findAll TABLE_ADDOWNLOAD failed :    " + error.getMessage());
                    }

                    @Override
                    public void onSuccess(Object object) {
                        List tempAds = (List) object;
                        final List<AdItem> ads = new ArrayList<>();
                        if (tempAds != null && tempAds.size() > 0) {
                            for (Object object2 : tempAds) {
                                ads.add(AdItem.fromMap((HashMap) object2));
                            }
                            // For example, with a maximum of 5 and 8 rows, the loop drops the
                            // first 5 and ads keeps the 3 lowest-ranked rows, whose files are
                            // cleaned up below.
                            if (ads.size() > SdkConfig.getInstance().getMaxPreloadCount()) {
                                // Keep only the entries beyond the maximum; their records and cached files are removed.
                                for (int i = 0; i < SdkConfig.getInstance().getMaxPreloadCount(); i++) {
                                    ads.remove(0);
                                }
                                DbManager.getInstance(Dorrarex.sharedInstance().getContext())
                                        .deleteBeyondMaxCount(AdItem.class,
                                                "campaignID",
                                                new String[]{"score", "createTime"},
                                                new String[]{"desc", "desc"},
                                                String.valueOf(SdkConfig.getInstance().getMaxPreloadCount() + 100),
                                                String.valueOf(SdkConfig.getInstance().getMaxPreloadCount()),
                                                new ResultCallback() {
                                                    @Override
                                                    public void onError(Error error) {
                                                        Logger.info("Dorrarex_Preload", "deleteBeyondMaxCount TABLE_ADDOWNLOAD failed :    " + error.getMessage());
                                                    }

                                                    @Override
                                                    public void onSuccess(Object object) {
                                                        // The list is reloaded, with a preload check, only
                                                        // after the delete succeeds; on failure the
                                                        // in-memory list stays as it was.
                                                        reloadPreloadList(false, false);
                                                        int count = ads.size();
                                                        for (int i = 0; i < count; i++) {
                                                            // A final copy of the index is needed because the
                                                            // anonymous callbacks read it after the loop has
                                                            // moved on.
                                                            final int finalI = i;
                                                            DbManager.getInstance(Dorrarex.sharedInstance().getContext())
                                                                    .findByColumn(ADFileDataItem.class, "videoMD5",
                                                                            ads.get(i).getVideoMd5(), new ResultCallback() {
                                                                        @Override
                                                                        public void onError(Error error) {
                                                                        }

                                                                        @Override
                                                                        public void onSuccess(Object object) {
                                                                            List tempAds = (List) object;
                                                                            // The cached video is deleted only when no
                                                                            // ADFileDataItem row has the same videoMD5.
                                                                            if (tempAds == null || tempAds.size() == 0) {
                                                                                FileCache.getInstance().
                                                                                        deleteDirAsync(ads.get(finalI).getVideoFile().getAbsolutePath());
                                                                            }
                                                                        }
                                                                    }, false);

                                                            DbManager.getInstance(Dorrarex.sharedInstance().getContext())
                                                                    .findByColumn(ADFileDataItem.class, "endCardMD5",
                                                                            ads.get(i).getEndCardMd5(), new ResultCallback() {
                                                                        @Override
                                                                        public void onError(Error error) {
                                                                        }

                                                                        @Override
                                                                        public void onSuccess(Object object) {
                                                                            List tempAds = (List) object;
                                                                            if (tempAds == null || tempAds.size() == 0) {
                                                                                FileCache.getInstance().deleteDirAsync(ads.get(finalI).getEndCardFile().getParent());
                                                                                FileCache.getInstance().deleteDirAsync(ads.get(finalI).getEndCardDir().getAbsolutePath());
                                                                            }
                                                                        }
                                                                    }, false);
                                                        }
                                                    }
                                                });
                            } else {
                                reloadPreloadList(false, false);
                            }
                        }
                    }
                }, false);
    }

    /**
     * Writes every field of the campaign JSON onto the stored row with a matching campaignID. The
     * reload passes doUpdateCheck=true, so it refreshes the in-memory list without a preload
     * check.
     */
    void syncCampaign(long cid, JSONObject jsonObject) {
        Map<String, Object> values = null;
        try {
            values = AdUtils2.jsonToMap(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DbManager.getInstance(Dorrarex.sharedInstance().getContext())
                .update(AdItem.class, values, "campaignID", new String[]{String.valueOf(cid)}, new ResultCallback() {
                    @Override
                    public void onError(Error error) {
                    }

                    @Override
                    public void onSuccess(Object object) {
                        reloadPreloadList(false, true);
                    }
                });
    }

    /**
     * Removes the file that saveSplashItem writes. The deletion is asynchronous, so the file may
     * still exist when this returns.
     */
    public void clearSplashCache(Context context) {
        String cacheDir = AdUtils2.getCacheDirPath(context);
        File dir = new File(cacheDir + "/splashItem");

        if (dir.exists()) {
            FileCache.getInstance().deleteDirAsync(dir.getAbsolutePath());
        }
    }

    protected void setSplashItem(AdItem splashItem) {
        this.splashItem = splashItem;
    }

    /**
     * Only the first in-memory entry with the same campaign id is counted. refresh=false is passed
     * because that entry has already been incremented here, so only the database row is updated.
     */
    public void onAdPlayed(final AdItem item) {
        for (AdItem playable : new CopyOnWriteArrayList<>(getPreloadAds())) {
            if (playable.getCampaignId() == item.getCampaignId()) {
                playable.increasePlayCount();
                updatePlayCount(false, playable.getCampaignId(), playable.getPlayCount());
                break;
            }
        }
    }

    /**
     * On success the callback is handed to checkDownloaded. On failure the callback is not passed
     * on and only a log line is written.
     */
    public void downloadAdItem(final AdItem item, final Runnable callback) {
        getDownloadManager().requestVideo(item, new FileReadyListener() {
            @Override
            public void onFileReady(String filePath, FileAdType type, boolean success) {
                if (success) {
                    item.checkDownloaded(callback);
                    Logger.debug("Dorrarex_Preload", "download fininshed: " + filePath + "type= " + type);
                } else {
                    Logger.debug("Dorrarex_Preload", "download failed: " + filePath + "type= " + type);
                }
            }
        }, false);
    }

    /**
     * The callback runs whether or not the download succeeded, so it must be non-null and should
     * check the result itself.
     */
    public void downloadSplashItem(final Runnable callback) {
        getDownloadManager().requestSplash(splashItem, new FileReadyListener() {
            @Override
            public void onFileReady(String filePath, FileAdType type, boolean success) {
                Logger.debug("Dorrarex_Preload", "downloadSplashADItem:  onADItemDownloadChanged ");
                callback.run();
            }
        }, true);
    }

    /**
     * Deletes a stored campaign only when its end time is 0, then reloads the list and clears
     * cached files that no ADFileDataItem row still refers to. A row with an end time, no matching
     * row, or a failed delete instead leads straight to a preload check; a failed find does
     * nothing.
     */
    public void removeCampaign(final String cid) {
        DbManager.getInstance(Dorrarex.sharedInstance().getContext()).find(AdItem.class,
                null, "campaignID=?", new String[]{cid}, null, new ResultCallback() {
                    @Override
                    public void onError(Error error) {
                    }

                    @Override
                    public void onSuccess(Object object) {
                        List tempAds = (List) object;
                        if (tempAds != null && tempAds.size() > 0) {
                            for (Object object2 : tempAds) {
                                final AdItem item = AdItem.fromMap((HashMap) object2);

                                if (item.getEndTime() - 0 == 0) {
                                    DbManager.getInstance(Dorrarex.sharedInstance().getContext())
                                            .delete(AdItem.class, "campaignID", new String[]{cid}, new ResultCallback() {
                                                @Override
                                                public void onError(Error error) {
                                                    Dorrarex.sharedInstance().sendPreloadCheck();
                                                }

                                                @Override
                                                public void onSuccess(Object object) {
                                                    // This reload also sends a preload check, because
                                                    // doUpdateCheck is false.
                                                    reloadPreloadList(false, false);
                                                    DbManager.getInstance(Dorrarex.sharedInstance().getContext())
                                                            .findByColumn(ADFileDataItem.class, "videoMD5",
                                                                    item.getVideoMd5(), new ResultCallback() {
                                                                        @Override
                                                                        public void onError(Error error) {
                                                                        }

                                                                        @Override
                                                                        public void onSuccess(Object object) {
                                                                            List tempAds = (List) object;
                                                                            if (tempAds == null || tempAds.size() == 0) {
                                                                                FileCache.getInstance().
                                                                                        deleteDirAsync(item.getVideoFile().getAbsolutePath());
                                                                            }
                                                                        }
                                                                    }, false);
                                                    DbManager.getInstance(Dorrarex.sharedInstance().getContext())
                                                            .findByColumn(ADFileDataItem.class, "endCardMD5",
                                                                    item.getEndCardMd5(), new ResultCallback() {
                                                                        @Override
                                                                        public void onError(Error error) {
                                                                        }

                                                                        @Override
                                                                        public void onSuccess(Object object) {
                                                                            List tempAds = (List) object;
                                                                            if (tempAds == null || tempAds.size() == 0) {
                                                                                FileCache.getInstance().deleteDirAsync(item.getEndCardFile().getParent());
                                                                                FileCache.getInstance().deleteDirAsync(item.getEndCardDir().getAbsolutePath());
                                                                            }
                                                                        }
                                                                    }, false);
                                                }
                                            });
                                } else {
                                    Dorrarex.sharedInstance().sendPreloadCheck();
                                }
                            }
                        } else {
                            Dorrarex.sharedInstance().sendPreloadCheck();
                        }
                    }
                }, false);
    }

    /**
     * Uses the same lock as getPreloadAds, so the list is never swapped while a getter is creating
     * one.
     */
    public synchronized void setPreloadAds(ArrayList<AdItem> ads) {
        this.preloadAds = ads;
    }

    /**
     * With a negative limit every item is processed; otherwise only the first preloadLimit items
     * are, in response order. For example, a limit of 2 with 5 items handles items 0 and 1, and a
     * limit of 0 handles none. Items already downloaded are inserted at once. The rest are
     * inserted from the download callback, and only if they then report as downloaded.
     */
    public void startPreload(List<AdItem> items) {
        int preloadLimit = getPreloadLimit(Dorrarex.sharedInstance().getContext());
        if (preloadLimit < 0) {
            for (final AdItem item : items) {
                if (!item.isDownloaded()) {
                    downloadAdItem(item, new Runnable() {
                        @Override
                        public void run() {
                            if (item.isDownloaded()) {
                                insertAd(item);
                            } else {
                                Logger.debug("Dorrarex_Preload", "download Failed");
                            }
                        }
                    });
                } else {
                    insertAd(item);
                }
            }
        } else {
            for (int i = 0; i < preloadLimit && i < items.size(); i++) {
                final AdItem ad2 = items.get(i);
                if (!ad2.isDownloaded()) {
                    downloadAdItem(ad2, new Runnable() {
                        @Override
                        public void run() {
                            if (ad2.isDownloaded()) {
                                insertAd(ad2);
                            } else {
                                Logger.debug("Dorrarex_Preload", "download Failed");
                            }
                        }
                    });
                } else {
                    insertAd(ad2);
                }
            }
        }
    }

    /**
     * Copies the response's requestID onto each ad before it is built. Any exception stops parsing
     * before startPreload, so ads built before the failure are dropped too, and an empty array
     * does nothing.
     */
    public void parsePreloadVideos(JSONObject response) {
        List<AdItem> ads = new ArrayList<>();
        try {
            if (response.has("preloadVideos")) {
                JSONArray preloadVideos = response.getJSONArray("preloadVideos");
                int preloadsize = preloadVideos.length();
                if (preloadsize > 0) {
                    JSONObject adJsonObject;
                    for (int i = 0; i < preloadsize; i++) {
                        adJsonObject = preloadVideos.getJSONObject(i);
                        if (response.has("requestID")) {
                            adJsonObject.putOpt("requestID", response.getString("requestID"));
                        }
                        ads.add(AdItem.fromJson(adJsonObject));
                    }

                    startPreload(ads);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The database row is always the target. With refresh set, the first in-memory entry with this
     * campaign id also gets the new count, but only after the update succeeds.
     */
    public void updatePlayCount(final boolean refresh, final long cid, final int playCount) {
        Map<String, Object> values = new HashMap<>();
        values.put("playCount", playCount);
        DbManager.getInstance(Dorrarex.sharedInstance().getContext()).update(AdItem.class,
                values, "campaignID", new String[]{String.valueOf(cid)}, new ResultCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        if (refresh) {
                            int count = getPreloadAds().size();
                            for (int i = 0; i < count; i++) {
                                if (cid == PreloadAdManager.getInstance().getPreloadAds().get(i).getCampaignId()) {
                                    PreloadAdManager.getInstance().getPreloadAds().get(i).setPlayCount(playCount);
                                    return;
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Error error) {
                    }
                });
    }

    /**
     * Both paths replace the in-memory list, with an empty list if the query fails.
     * doUpdateCheck=true suppresses the preload check, and manul=true also starts the first
     * preload. For example, syncCampaign passes (false, true), which only replaces the list.
     */
    public void reloadPreloadList(final boolean manul, final boolean doUpdateCheck) {
        DbManager.getInstance(Dorrarex.sharedInstance().getContext()).find(AdItem.class, null, null, null,
                DbManager.buildOrderBy(
                        new String[]{"score", "createTime"},
                        new String[]{"desc", "desc"}),
                new ResultCallback() {
                    @Override
                    public void onError(Error error) {
                        Logger.debug("Dorrarex_Preload", "findAll TABLE_ADDOWNLOAD failed :    " + error.getMessage());
                        setPreloadAds(new ArrayList<AdItem>());
                        if (!doUpdateCheck) {
                            Dorrarex.sharedInstance().sendPreloadCheck();
                        }
                        if (manul) {
                            Dorrarex.sharedInstance().sendStartFirstPreload();
                        }
                    }

                    @Override
                    public void onSuccess(Object object) {
                        List tempAds = (List) object;
                        List<AdItem> ads = new ArrayList<>();
                        if (tempAds != null && tempAds.size() > 0) {
                            for (Object object2 : tempAds) {
                                ads.add(AdItem.fromMap((HashMap) object2));
                            }
                        }
                        setPreloadAds((ArrayList<AdItem>) ads);
                        if (!doUpdateCheck) {
                            Dorrarex.sharedInstance().sendPreloadCheck();
                        }
                        if (manul) {
                            Dorrarex.sharedInstance().sendStartFirstPreload();
                        }
                    }
                }, false);
    }

    protected void releaseSplash() {
        // A splash item must have been set or loaded first; with none, this throws
        // NullPointerException.
        splashItem.release();
    }

    /**
     * Each call starts a new thread that serializes the splash item current at that moment. With
     * no splash item, nothing is written and any earlier file stays.
     */
    public void saveSplashItem(final Context context) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Logger.warn("Dorrarex_Preload", "saveItembefore" + splashItem);
                String cacheDir = AdUtils2.getCacheDirPath(context);
                if (splashItem != null) {
                    Logger.warn("Dorrarex_Preload", "saveItem" + splashItem.toString());
                    AdUtils2.writeObjectToFile(cacheDir + "/splashItem", splashItem);
                }
            }
        }.start();
    }

    /**
     * Copies play count and last play time from an in-memory entry with the same campaign id, so
     * an ad that is inserted again keeps its play history. After the insert succeeds,
     * refreshPreloadTable trims the table and reloads the list.
     */
    public void insertAd(final AdItem playable) {
        for (AdItem playable1 : new CopyOnWriteArrayList<>(getPreloadAds())) {
            if (playable.getCampaignId() == playable1.getCampaignId()) {
                playable.setPlayCount(playable1.getPlayCount());
                playable.setLastPlayTime(playable1.getLastPlayTime());
                break;
            }
        }
        DbManager.getInstance(Dorrarex.sharedInstance().getContext()).insert(playable, new ResultCallback() {
            @Override
            public void onError(Error error) {
                Logger.debug("Dorrarex_Preload", "insert TABLE_ADDOWNLOAD failed :  " + error.getMessage());
            }

            @Override
            public void onSuccess(Object object) {
                refreshPreloadTable();
                Logger.debug("Dorrarex_Preload", "insert TABLE_ADDOWNLOAD success ");
            }
        });
    }

    public AdItem getSplashItem() {
        return splashItem;
    }

    public void loadSplashItem(Context context) {
        String cacheDir = AdUtils2.getCacheDirPath(context);
        // Reads the object that saveSplashItem wrote. A null result leaves the current splash item
        // unchanged.
        AdItem item = (AdItem) AdUtils2.readObjectFromFile(cacheDir + "/splashItem");

        if (item != null) {
            splashItem = item;
            PreloadAdManager.getInstance().setSplashItem(splashItem);
        }
    }

    /**
     * Returns a new list, in stored rank order, of the entries that report online-ready; this is
     * the list requestPreloadList sends.
     */
    public ArrayList<AdItem> getOnlineReadyAds() {
        ArrayList<AdItem> ads = new ArrayList<>();
        for (AdItem ad : getPreloadAds()) {
            if (ad.isOnlineReady()) {
                ads.add(ad);
            } else {
                Logger.debug("Dorrarex_Preload", "onlineReadyPreloadADList: " + ad.toString());
            }
        }
        return ads;
    }

    /**
     * Returns the first entry, in rank order, whose end time is non-zero and still in the future.
     * If there is none, it returns the top-ranked entry whatever its end time, and null when the
     * list is empty. For example, [A endTime 0, B expired, C future] gives C; without C it gives
     * A.
     */
    protected AdItem getNextAd() {
        long time = System.currentTimeMillis();
        CopyOnWriteArrayList<AdItem> adCopy = new CopyOnWriteArrayList<>(getPreloadAds());
        int count = adCopy.size();
        for (int i = 0; i < count; i++) {
            AdItem candidate = adCopy.get(i);
            if (candidate.getEndTime() - 0 != 0 && candidate.getEndTime() > time) {
                return candidate;
            }
        }
        if (adCopy.size() > 0) {
            return adCopy.get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns the live list rather than a copy. Callers in this class wrap it in a
     * CopyOnWriteArrayList before iterating.
     */
    public synchronized ArrayList<AdItem> getPreloadAds() {
        if (preloadAds == null) {
            preloadAds = new ArrayList<>();
        }
        return preloadAds;
    }

    /**
     * Loads the splash item saved by the last run.
     */
    void init(Context context) {
        loadSplashItem(context);
    }
}
