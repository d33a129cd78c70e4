/*
 * Sends the preload list request and applies its response to the stored ads. requestPreloadList
 * sends nothing unless the network is allowed and the preload mode is not 0, and it reports the
 * ads that are currently online-ready. On success the response may set the exceed degree and name
 * campaigns to evict. Evicted campaigns without an end time are deleted from the AdItem table,
 * along with any cached files that no ADFileDataItem row still refers to, and the rest are synced;
 * the response's preloadVideos are parsed afterward. The success path then reloads the expose and
 * default track records, and so does the error path when its message parses.
 */
package com.dorrarex.SDK;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dorrarex.SDK.orm.ADFileDataItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class PreloadAdApiModel extends AdModule {

    PreloadAdApiModel(Dorrarex dorrarex) {
        super(dorrarex);
    }

    @Override
    public ApiCallback createCallback() {
        return new ApiCallback() {
            @Override
            public void onError(Error error) {
                // Errors with a null or empty message are ignored entirely: nothing is logged and
                // no records are reloaded.
                if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                    Logger.error("Dorrarex", ErrorCode.API_ERROR_CODE_PRELOAD.toString(), error.getMessage());
                    try {
                        JSONTokener jsonTokener = new JSONTokener(error.getMessage());
                        if (jsonTokener != null) {
                            // The parsed value is discarded. If nextValue throws a JSONException,
                            // the two record loads below are skipped.
                            jsonTokener.nextValue();
                        }
                        dorrarex.loadExposeRecords();
                        dorrarex.loadDefaultTrackRecords();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }

            @Override
            public void onSuccess(final JSONObject response) {
                try {
                    // ifExceed is optional. A non-integer value throws into the catch below, which
                    // still parses the preload videos.
                    if (response.has("ifExceed")) {
                        dorrarex.setExceedDegree(response.getInt("ifExceed"));
                    }
                    if (response.has("evictCampaignIds")) {
                        JSONArray evictArray = response.getJSONArray("evictCampaignIds");
                        evictCampaigns(evictArray, response);
                    } else {
                        // With no eviction list, the new preload videos are parsed straight away.
                        PreloadAdManager.getInstance().parsePreloadVideos(response);
                    }
                } catch (Exception e) {
                    // Any failure above, such as a non-array evictCampaignIds, falls back to
                    // parsing preloadVideos with no eviction.
                    PreloadAdManager.getInstance().parsePreloadVideos(response);
                    e.printStackTrace();
                }
                // These loads run as soon as the eviction work has been started, not after its
                // asynchronous database calls complete.
                dorrarex.loadExposeRecords();
                dorrarex.loadDefaultTrackRecords();
            }
        };
    }

    @Override
    public void initHandler(Context context) {
        // Bound to the main looper, so handleMessage runs on the main thread whichever thread
        // posts the message.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.what must be an DorrarexAPIModel ordinal. Any other value throws when the array is
                // indexed.
                DorrarexAPIModel model = DorrarexAPIModel.values()[msg.what];
                Logger.debug("Dorrarex", "DorrarexAPIModel :" + model);
                switch (model) {
                    case DORRAREX_API_MODEL_PRELOADADLIST:
                        // The plain preload list model has no follow-up action here.
                        break;
                    case DORRAREX_API_MODEL_PRELOADADLIST_LOW_ROW:
                        // Only the low-row preload list model starts the player loader.
                        dorrarex.startPlayerLoader();
                        break;
                    default:
                        Logger.debug("Dorrarex", "Default : unknow API Model");
                }
            }
        };
    }

    /**
     * Splits the evict list into campaigns to delete and campaigns to sync. It then deletes the
     * chosen rows and their cached files, and finally parses the response's preloadVideos. With a
     * null or empty array nothing happens, and preloadVideos are not parsed on that path.
     */
    private void evictCampaigns(final JSONArray array, final JSONObject response) {
        if (array != null && array.length() > 0) {
            int count = array.length();
            List<AdItem> list = new ArrayList();
            for (int i = 0; i < count; i++) {
                try {
                    // A non-object element throws ClassCastException, which this catch does not
                    // handle. It leaves the loop and reaches the catch in onSuccess, so entries
                    // already synced stay synced and parsing runs without any deletion.
                    JSONObject jobj = (JSONObject) array.get(i);
                    AdItem ad2 = AdItem.fromEvictJson(jobj);
                    // Campaigns without an end time are evicted unless they are the ad currently showing;
                    // all others are updated in place.
                    if (ad2.getEndTime() == 0) {
                        if (dorrarex.getCurrentAdItem() == null || !dorrarex.isAdShowing() ||
                                ad2.getCampaignId() != dorrarex.getCurrentAdItem().getCampaignId()) {
                            list.add(ad2);
                        } else {
                            // syncCampaign writes this JSON onto the stored row and reloads the
                            // list without sending a preload check.
                            PreloadAdManager.getInstance().syncCampaign(ad2.getCampaignId(), jobj);
                        }
                    } else {
                        PreloadAdManager.getInstance().syncCampaign(ad2.getCampaignId(), jobj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Entries matching the current ad item's campaign keep a null slot, whether or not
            // that ad is showing. For example, list [A, B] with B as the current ad gives cids
            // ["A", null].
            final int finalCount = list.size();
            if (list.size() > 0) {
                final String[] cids = new String[finalCount];

                for (int i = 0; i < finalCount; i++) {
                    if (Dorrarex.sharedInstance().getCurrentAdItem() != null) {
                        if (list.get(i).getCampaignId() != Dorrarex.sharedInstance().getCurrentAdItem().getCampaignId()) {
                            cids[i] = String.valueOf(list.get(i).getCampaignId());
                        }
                    } else {
                        cids[i] = String.valueOf(list.get(i).getCampaignId());
                    }
                }
                // All stored rows are loaded before the delete so that the video and end card
                // details of the evicted campaigns are still available for file cleanup.
                DbManager.getInstance(context).findAll(AdItem.class, new ResultCallback() {
                    @Override
                    public void onError(Error error) {
                        PreloadAdManager.getInstance().parsePreloadVideos(response);
                    }

                    @Override
                    public void onSuccess(Object object) {
                        List tempAds = (List) object;
                        List<AdItem> ads = new ArrayList<>();
                        if (tempAds != null && tempAds.size() > 0) {
                            for (Object object2 : tempAds) {
                                ads.add(AdItem.fromMap((HashMap) object2));
                            }
                            final Map<String, AdItem> map = new HashMap<>();
                            int count = ads.size();
                            // Builds a map from campaign id to its stored row. Null cid slots are
                            // skipped, and the break keeps only the first row found for each id.
                            for (int i = 0; i < finalCount; i++) {
                                for (int j = 0; j < count; j++) {
                                    if (cids[i] != null && cids[i].equals(String.valueOf(ads.get(j).getCampaignId()))) {
                                        try {
                                            map.put(String.valueOf(ads.get(j).getCampaignId()), ads.get(j));
                                            break;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            // If the delete fails, the preload videos are parsed anyway and no
                            // cached files are removed.
                            DbManager.getInstance(context).delete(AdItem.class, "campaignID", cids, new ResultCallback() {
                                @Override
                                public void onError(Error error) {
                                    PreloadAdManager.getInstance().parsePreloadVideos(response);
                                }

                                @Override
                                public void onSuccess(Object object) {
                                    // Reloads the in-memory list from the table and sends a
                                    // preload check before the file cleanup starts.
                                    PreloadAdManager.getInstance().reloadPreloadList(false, false);
                                    for (final Map.Entry<String, AdItem> entry : map.entrySet()) {
                                        final AdItem ad2 = entry.getValue();
                                        // The video directory is deleted only when no
                                        // ADFileDataItem row has the same videoMD5, so files
                                        // shared with another record are kept.
                                        DbManager.getInstance(context).findByColumn(ADFileDataItem.class, "videoMD5", ad2.getVideoMd5(), new ResultCallback() {
                                            @Override
                                            public void onError(Error error) {
                                            }

                                            @Override
                                            public void onSuccess(Object object) {
                                                List tempAds = (List) object;
                                                if (tempAds == null || tempAds.size() == 0) {
                                                    FileCache.getInstance().deleteDirAsync(ad2.getVideoFile().getAbsolutePath());
                                                }
                                            }
                                        }, false);
                                        DbManager.getInstance(context).findByColumn(ADFileDataItem.class, "endCardMD5", ad2.getEndCardMd5(), new ResultCallback() {
                                            @Override
                                            public void onError(Error error) {
                                            }

                                            @Override
                                            public void onSuccess(Object object) {
                                                List tempAds = (List) object;
                                                if (tempAds == null || tempAds.size() == 0) {
                                                    // Both the end card file's parent directory and the
                                                    // end card directory are removed, again only when no
                                                    // ADFileDataItem row has this endCardMD5.
                                                    FileCache.getInstance().deleteDirAsync(ad2.getEndCardFile().getParent());
                                                    FileCache.getInstance().deleteDirAsync(ad2.getEndCardDir().getAbsolutePath());
                                                }
                                            }
                                        }, false);
                                    }
                                    // Parsing is posted 500 ms later on the API handler. Nothing
                                    // here waits for the asynchronous file lookups above to
                                    // finish.
                                    dorrarex.getApiHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            PreloadAdManager.getInstance().parsePreloadVideos(response);
                                        }
                                    }, 500);
                                }
                            });
                        } else {
                            PreloadAdManager.getInstance().parsePreloadVideos(response);
                        }
                    }
                }, false);
            } else {
                PreloadAdManager.getInstance().parsePreloadVideos(response);
            }
        }
    }

    protected void requestPreloadList(boolean hasHighAdRow, int prefetchCount) {
        // Preload mode 0 turns preloading off. Both this case and a disallowed network return
        // after only a warning.
        if (!AdUtils2.isNetworkAllowed(context) || SdkConfig.getInstance().getPreloadMode() == 0) {
            Logger.warn("Dorrarex", "current network status not match config.");
            return;
        }
        PreloadListRequest request = new PreloadListRequest(dorrarex.getPrefsStore(),
                PreloadAdManager.getInstance().getOnlineReadyAds(), hasHighAdRow, prefetchCount);
        sendRequest(Endpoints.adsEndpoint, request);
    }
}
