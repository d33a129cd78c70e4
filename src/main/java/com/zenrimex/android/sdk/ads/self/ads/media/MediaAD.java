/*
 * Requests a rewarded video ad from the ad server, downloads its media file to local storage, and
 * opens a full-screen activity to play it. requestAd builds a JSON request off the UI thread,
 * sends it, parses the reply into currentAd, and posts a handler message that starts the download.
 * When the download completes, status becomes STATUS_DOWNLOADED, and isReady and show both require
 * that state. A wake time kept in shared preferences blocks requests after the server reports a
 * request limit. Playback, click and reward events arrive as local broadcasts and go to the
 * MediaListener; destroy unregisters the receiver and stops further requests.
 */
package com.zenrimex.android.sdk.ads.self.ads.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.zenrimex.android.sdk.ads.constants.YumiConstants;
import com.zenrimex.android.sdk.ads.self.activity.YumiFullScreenActivity;
import com.zenrimex.android.sdk.ads.self.config.AdServer;
import com.zenrimex.android.sdk.ads.self.net.http.ResponseCallback;
import com.zenrimex.android.sdk.ads.self.net.http.AdReporter;
import com.zenrimex.android.sdk.ads.self.net.http.AdRequestTask;
import com.zenrimex.android.sdk.ads.self.net.RequestBuilder;
import com.zenrimex.android.sdk.ads.self.net.ResponseParser;
import com.zenrimex.android.sdk.ads.self.entity.AdInfo;
import com.zenrimex.android.sdk.ads.self.entity.AdRequest;
import com.zenrimex.android.sdk.ads.utils.ZplayDebug;
import com.zenrimex.android.sdk.ads.utils.device.ScreenUtils;
import com.zenrimex.android.sdk.ads.utils.file.StorageUtils;
import com.zenrimex.android.sdk.ads.utils.prefs.SharedPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaAD {
    /**
     * Activity用于操作一些view，这个是必须的
     */
    private Activity activity;
    /**
     * Receives every outward notification; the notify methods and the receiver check it for null,
     * but the download completion calls onExpose on it directly, so a download that finishes needs
     * a non-null listener.
     */
    private MediaListener listener;

    /**
     * Epoch milliseconds of the last request that passed the sleep and activity checks; show hands
     * it to the full-screen activity as last_request_time.
     */
    private long lastRequestTime;
    /**
     * Reset to false by requestAd and read by the download thread after each read; when true the
     * loop stops and the partial file is deleted instead of reported.
     */
    private boolean cancelDownload;
    private final String TAG = "MediaAD";
    /**
     * Fallback sleep length for a 1007 response from which no ad could be parsed: 1800 seconds, so
     * the next request is allowed 30 minutes later.
     */
    private final int requestIntervalSeconds = 1800;
    private String appId;
    /**
     * Ad parsed from the latest server response; replaced on every parsed response, and the
     * finished download writes its local media path into its bid.
     */
    private AdInfo currentAd;
    /**
     * Snapshot of currentAd taken by show, so the activity receives the same ad that passed the
     * readiness checks.
     */
    private AdInfo pendingAd;
    private String adLocationId;

    private RewardReceiver rewardReceiver;
    /**
     * 广告请求状态
     */
    private enum Status { STATUS_NULL, STATUS_REQUESTED, STATUS_PLAYING, STATUS_PLAYCOMPLETE, STATUS_DOWNLOADED}
    /**
     * Goes from STATUS_NULL to STATUS_REQUESTED on a filled response and to STATUS_DOWNLOADED once
     * the media file is saved; only STATUS_DOWNLOADED makes isReady true and lets show launch.
     */
    private Status status;
    /**
     * Set by destroy and never cleared, so a destroyed instance cannot be reused.
     */
    private boolean destroyed = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs MediaAD, so
     * construction must happen on a thread with a Looper, and downloadCurrentAd then runs on that
     * thread.
     */
    @SuppressLint("HandlerLeak")
    final private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is sent by a filled ad response and starts the media download; any other
            // value is ignored.
            switch (msg.what) {
                case 1:
                    downloadCurrentAd();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * @param activity activity
     * @param adLocationId 广告位置
     * @param appId app id
     * @param listener 回调函数
     */
    public MediaAD(Activity activity, String adLocationId, String appId, MediaListener listener) {
        this.appId = appId;
        this.activity = activity;
        this.adLocationId = adLocationId;

        this.listener = listener;

        ZplayDebug.v_s(TAG, "视频Create",true);


        //注册广播: in-app only, so no other app can send a reward
        rewardReceiver = new RewardReceiver();
        // Both actions go to the same receiver, which dispatches on the action; it stays
        // registered until destroy is called.
        IntentFilter rewardIntentFilter = new IntentFilter();
        rewardIntentFilter.addAction("com.zplay.android.action.REWARD");
        rewardIntentFilter.addAction("com.zplay.android.action.LISTENER");
        LocalBroadcastManager.getInstance(this.activity).registerReceiver(rewardReceiver,rewardIntentFilter);

    }



    /**
     * 请求广告
     */
    public void requestAd() {

        if (destroyed) {
            return;
        }

        // Requests are refused until the wake time stored after a 1007 response has passed; for
        // example, a stored wake time 600000 ms ahead blocks requests for ten more minutes.
        long currentTime = System.currentTimeMillis();
        long wakeTime = SharedPrefs.getLong(activity, "mediawaketime");

        if (currentTime < wakeTime) {
            notifyError("睡眠");
            return;
        }

        // Resetting here makes isReady false until this request's media finishes downloading, even
        // if an earlier ad was already on disk.
        status = Status.STATUS_NULL;
        cancelDownload = false;

        if (destroyed) {
            return;
        }

        if (activity == null) {
            notifyError("");
            return;
        }

        // Recorded only for requests that get past the sleep and activity checks.
        lastRequestTime = currentTime;

        // The task is created on the calling thread; only its parameters are filled in the
        // background.
        final AdRequestTask requestTask = new AdRequestTask(AdServer.DEFAULT.getAddress(), activity);
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Device, app and screen data are gathered off the UI thread; any exception while
                // building the JSON yields false, which onPostExecute reports as a parameter
                // error.
                try {
                    JSONObject request = new JSONObject();
                    request.put("id", "0");
                    request.put("initBackData", new JSONObject("{}"));
                    request.put("adLocationID", adLocationId);
                    request.put("sdkVersion", YumiConstants.getSdkVersionName());
                    request.put("test", "0");

                    int[] windowSize = ScreenUtils.getScreenSize(activity);
                    request.put("imp", RequestBuilder.buildImp(activity, windowSize[0], windowSize[1]));
                    request.put("device", RequestBuilder.buildDevice(activity, false));
                    request.put("app", RequestBuilder.buildApp(activity, appId));
                    ZplayDebug.i_s(TAG, "request= " + request.toString(), true);
                    requestTask.setParams(request);
                } catch (Exception e) {
                    ZplayDebug.e_s(TAG, "参数获取错误", e,true);
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // onPostExecute runs on the UI thread and sends the request only if the parameters
                // were built.
                if(result) {
                    requestTask.request(new ResponseCallback() {
                        private int code;
                        private String seatBid;
                        @Override
                        @SuppressLint("SimpleDateFormat")
                        public void onResponse(String serverResponse, String message) {

                            // A null response means the server could not be reached; this check
                            // comes before the destroyed check, so a destroyed instance still
                            // reports this failure.
                            if (serverResponse == null) {
                                notifyError("");
                                ZplayDebug.v_s(TAG, "无法连接到服务器",true);
                                return;
                            }

                            // Responses that arrive after destroy are dropped without telling the
                            // listener.
                            if (destroyed) {
                                return;
                            }

                            try {
                                JSONObject resultObject = new JSONObject(serverResponse);
                                // code is required: a missing or non-integer value throws
                                // JSONException, which is caught below and reported as a request
                                // failure.
                                code = resultObject.getInt("code");
                                seatBid = resultObject.optString("seatbid");
                                currentAd = ResponseParser.parse(resultObject);
                                // Any nonzero code ends handling here: 1007 starts the sleep
                                // window, other codes forward the server's message field.
                                if (code != 0) {
                                    if (code == 1007) {
                                        long sleepSeconds = requestIntervalSeconds;
                                        if (currentAd != null) {
                                            sleepSeconds = currentAd.getBid().getSleepSeconds();
                                        }
                                        ZplayDebug.v_s(TAG, "睡眠时间:" + sleepSeconds + "秒",true);

                                        // With 1800 seconds and a current time of T ms, the stored
                                        // wake time is T + 1,800,000, which requestAd compares
                                        // against at its start.
                                        long wakeTime1 = System.currentTimeMillis() + sleepSeconds * 1000;
                                        SharedPrefs.putLong(activity, "mediawaketime", wakeTime1);

                                        String wakeTimePrint = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(wakeTime1));
                                        ZplayDebug.e_s(TAG, "达到请求上限,下次请求:"+wakeTimePrint,true);
                                        notifyError("达到请求上限,下次请求:"+wakeTimePrint);
                                    } else {
                                        // A reply without a message field throws here and is
                                        // reported through the JSONException branch instead.
                                        String errorMessage = resultObject.getString("message");
                                        notifyError(errorMessage);
                                    }

                                    return;
                                }

                                // Code 0 with a seatbid other than the literal text null counts as
                                // a fill: the ad is marked, the download is queued through the
                                // handler, and onLoaded fires before the media is on disk, so
                                // isReady stays false until the download completes.
                                if ((code == 0) && !"null".equals(seatBid)) {
                                    currentAd.setAppId(appId);
                                    currentAd.setStatus(1);
                                    status = MediaAD.Status.STATUS_REQUESTED;
                                    handler.sendEmptyMessage(1);
                                    notifyLoaded(message);
                                } else if ((code == 0 && "null".equals(seatBid)) || code < 0) {
                                    ZplayDebug.e_s(TAG, "激励视频无广告",true);
                                    notifyError("无填充");
                                }
                            } catch (JSONException e) {
                                notifyError("视频请求失败");
                                ZplayDebug.e_s(TAG, "视频请求失败",e,true);
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    notifyError("参数获取错误");
                }
                super.onPostExecute(result);
            }
        };


        task.execute();
    }

    /**
     * 广告是否已经加载好
     *
     * @return true:加载好
     */
    public boolean isReady() {

        if (destroyed) {
            return false;
        }

        // Only a finished download makes the ad ready; a filled response alone leaves status at
        // STATUS_REQUESTED.
        if (status != Status.STATUS_DOWNLOADED) {
            return false;
        }

        return true;
    }

    /**
     * 摧毁广告
     */
    public void destroy() {
        // Any exception from unregistering is swallowed so that destroyed is still set.
        try {
            if (rewardReceiver != null) {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(rewardReceiver);
            }
        } catch (Exception ignored) {

        }
        destroyed = true;
    }



    /**
     * Sends a show report for the given ad; with a null ad every id is empty and a fixed extra
     * JSON with blank fields is sent, and any exception while building or sending is logged so
     * show carries on.
     */
    public void reportShow(AdInfo containerAd) {

        try {

            AdRequest adRequest = new AdRequest(
                    containerAd == null ? "" : containerAd.getRequestId(),
                    containerAd == null ? "" : containerAd.getResponseId(),
                    containerAd == null ? "" : containerAd.getBid().getBidId(),
                    containerAd == null ? "" : containerAd.getBid().getImpressionId(),
                    10,
                    1,
                    9999,
                    1,
                    containerAd == null
                            ? "{\"adPrice\":\"\",\"adChannel\":\"\",\"sspId\":\"\",\"adType\":\"3\",\"adLocationID\":\"\"}"
                            : containerAd.getReportExtra(),
                    containerAd == null ? "" : containerAd.getBid().getCampaignId(),
                    containerAd == null ? "" : containerAd.getBid().getCreativeId(),
                    null,
                    null,
                    null,
                    0L,
                    0L,
                    0,
                    0,
                    containerAd == null ? null : containerAd.getTrackingData()
            );
            AdReporter.report(activity, adRequest);
        } catch (Exception e) {
            ZplayDebug.e_s(TAG, "onIntersititialCallShow report error", e, true);
        }

    }

    /**
     * 展示广告
     */
    public void show() {

        // The show is reported before the destroyed and readiness checks, so every call to show
        // sends a report even when nothing is launched.
        pendingAd = currentAd;
        reportShow(pendingAd);
        if (destroyed) {
            return;
        }

        // Needs a non-empty local media path and STATUS_DOWNLOADED; otherwise it logs and returns
        // without notifying the listener.
        if ((pendingAd == null) || (pendingAd.getBid().getMediaPath() == null)
                || (pendingAd.getBid().getMediaPath().length() == 0)
                || (status != Status.STATUS_DOWNLOADED)) {
            ZplayDebug.v_s(TAG, "视频还没有加载好",true);
            return;
        }

        String mediaPath = pendingAd.getBid().getMediaPath();

        // A file that has vanished since download aborts the launch; an exception from the check
        // itself is printed and the launch proceeds.
        try {
            File file = new File(mediaPath);
            if (!file.exists()) {
                ZplayDebug.v_s(TAG,"视频文件丢失了",true);
                return;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        Intent intent = new Intent();
        intent.setClass(activity, YumiFullScreenActivity.class);
        Bundle bundleActivity = new Bundle();
        // putSerializable requires AdInfo to be Serializable; the activity reads the ad under
        // adResponse and the request time under last_request_time.
        bundleActivity.putSerializable("adResponse", pendingAd);
        bundleActivity.putLong("last_request_time", lastRequestTime);
        intent.putExtras(bundleActivity);
        activity.startActivity(intent);
    }

    /**
     * Progress is an integer percent; downloadFile delivers both callbacks on the UI thread
     * through runOnUiThread.
     */
    public interface DownloadListener2 {
        void onProgress(int progress);
        void onComplete(String path);
    }

    /**
     * Runs on the handler's thread; notifyShown fires before the download starts, and completion
     * stores the local path on the current bid, calls onExpose, then marks the ad downloaded.
     */
    private void downloadCurrentAd() {

        if (currentAd != null) {
            notifyShown();
            downloadFile(currentAd.getBid().getMediaUrl(), new DownloadListener2() {

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onComplete(String path) {
                    currentAd.getBid().setMediaPath(path);
                    listener.onExpose();
                    status = Status.STATUS_DOWNLOADED;
                }
            });
        }
    }

    /**
     * Downloads on a new thread into the .zplay/zplayAD/media folder under the storage root,
     * naming the file by the current time in milliseconds, a dot, and the suffix StorageUtils
     * derives from the URL.
     */
    private void downloadFile(final String url, final DownloadListener2 listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String externalStorage = StorageUtils.getRootPath();
                String targetDirPath = externalStorage + "/.zplay/zplayAD/media/";

                File targetFile, targetDir = new File(targetDirPath);

                // Create downloads directory if needed
                if (!targetDir.exists() && !targetDir.mkdirs()) {
                    // Reached when the folder neither exists nor can be created; the download ends
                    // with a failure and no completion callback.
                    notifyError("下载失败");
                    return;
                }

                FileOutputStream output = null;
                InputStream input = null;
                HttpURLConnection c = null;

                String suffix = StorageUtils.getFileSuffix(url);

                targetFile = new File(targetDir + "/" + System.currentTimeMillis() + "." + suffix);

                try {
                    URL u = new URL(url);
                    c = (HttpURLConnection) u.openConnection();
                    // HttpURLConnection returns -1 when the server sends no length; the fraction
                    // is then negative, no progress is posted, but the file is still written and
                    // completed.
                    int fileLength = c.getContentLength();
                    input = c.getInputStream();


                    // Reads in 2048-byte chunks and checks cancelDownload after each read, so a
                    // cancel takes effect before the next chunk is written.
                    byte data[] = new byte[2048];
                    int count;

                    float fsize = 0;
                    int total = 0;
                    output = new FileOutputStream(targetFile);

                    while ((count = input.read(data)) != -1) {
                        if (cancelDownload) {
                            break;
                        }
                        output.write(data, 0, count);
                        float lastSize = fsize;
                        total += count;
                        // For example, with fileLength 10000 a first read of 2048 bytes gives
                        // 0.2048, or 20 percent against 0 before, so onProgress(20) is posted; a
                        // read that leaves the integer percent unchanged posts nothing.
                        fsize = ((float)total / (float)fileLength);
                        final int lastProgress = (int)(lastSize * 100);
                        final int currentProgress = (int)(fsize * 100);

                        // check if we should notify onProgress event
                        if (currentProgress > lastProgress) {
                            if ((listener != null) && (activity != null)) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 在这里更新 UI
                                        listener.onProgress(currentProgress);
                                    }
                                });
                            }
                        }
                    }

                    output.flush();

                    // A cancelled download deletes the partial file and skips onComplete, so
                    // status never reaches STATUS_DOWNLOADED.
                    if (cancelDownload && targetFile.exists()) {
                        targetFile.delete();
                    } else {
                        final String path = targetFile.getPath();
                        if ((listener != null) && (activity != null)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 在这里更新 UI
                                    listener.onComplete(path);
                                }
                            });
                        }
                    }
                }
                catch (MalformedURLException me)
                {
                    // notifyError here runs on the download thread, so the listener's onFailed is
                    // called off the UI thread.
                    me.printStackTrace();
                    notifyError("下载失败");
                }
                catch (IOException ioe)
                {
                    // Connection and stream errors are reported the same way as a bad URL, from
                    // the download thread.
                    ioe.printStackTrace();
                    notifyError("下载失败");
                }
                catch (ArithmeticException ae)
                {
                    ae.printStackTrace();
                } finally {
                    // Streams and connection are released on every path, including after a cancel
                    // or an error.
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (c != null) {
                        c.disconnect();
                    }
                }
            }
        }).start();
    }
    /**
     * Forwards the server's message to onLoaded when a listener is set; called after a fill,
     * before the media is downloaded.
     */
    public void notifyLoaded(String message) {
        if(listener != null)
            listener.onLoaded(message);
    }

    public void notifyError(String errorMessage) {
        if(listener != null)
            listener.onFailed(errorMessage);
    }

    /**
     * Called by downloadCurrentAd just before the media download begins, and forwards to the
     * listener's onClosed.
     */
    public void notifyShown() {
        if (listener != null) {
            listener.onClosed();
        }
    }

    /**
     * Called by RewardReceiver with the broadcast's extras, which are null when the sender left
     * them out, and passed on unchanged.
     */
    public void onReward(String orderId, String rewardCt, String rewardName) {
        ZplayDebug.i_s(TAG, "[奖励]:doderId=" +orderId + " rewardCt=" + rewardCt + " rewardName=" + rewardName, true);
        if (listener != null) {
            listener.onRewardGranted(orderId, rewardCt, rewardName);
        }
    }

    /**
     * Dispatches on the intent action: the reward action carries order, count and name extras, and
     * the listener action carries a numeric event code.
     */
    private class RewardReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zplay.android.action.REWARD".equals(intent.getAction())){
                String orderId = intent.getStringExtra("orderId");
                String rewardCt = intent.getStringExtra("rewardCt");
                String rewardName = intent.getStringExtra("rewardName");
                onReward(orderId, rewardCt, rewardName);

            } else if ("com.zplay.android.action.LISTENER".equals(intent.getAction())) {

                if (listener != null) {
                    // A missing number defaults to 0; only 1, 2 and 3 map to onPlay,
                    // onClicked("page close") and onDismiss, and other values are logged and
                    // ignored.
                    int number = intent.getIntExtra("number", 0);
                    ZplayDebug.d_s(TAG, "RewardReceiver ACTION_LISTENER number:" +number,true);
                    switch (number) {
                        case 1: {
                            listener.onPlay();
                            break;
                        }
                        case 2: {
                            listener.onClicked("page close");
                            break;
                        }
                        case 3: {
                            listener.onDismiss();
                            break;
                        }
                    }
                }


            }
        }
    }

}
