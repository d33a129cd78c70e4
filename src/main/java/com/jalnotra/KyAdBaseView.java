package com.jalnotra;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.jalnotra.interfaces.OnAdViewListener;
import com.jalnotra.mraid.listener.MraidNativeFeatureListener;
import com.jalnotra.mraid.listener.MraidStateListener;
import com.jalnotra.obj.AdBean;
import com.jalnotra.obj.AdRequest;
import com.jalnotra.obj.AdResponse;
import com.jalnotra.util.AdNetworkUtil;
import com.jalnotra.util.HttpRequestTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Base of the banner, splash and interstitial views: the request task that parses the answer into
 * adsBean and hands it to handleAdMessage on the main thread (what 0 ad, 1 failure with a message
 * in obj), click and url handling, colours and the display and click reports.
 */
public abstract class KyAdBaseView extends RelativeLayout {
    public enum SpreadSettleType {
        CPC, CPM
    }

    public static int batteryLevel = 100;
    public static ScheduledExecutorService reqScheduler = Executors.newScheduledThreadPool(1);
    protected static SpreadSettleType spreadSettleType = SpreadSettleType.CPC;
    private static boolean batteryRegistered;
    private static final String[][] COLOR_SETS = {
            // parent, icon, title, subtitle, behave, keyword
            {"#1E3A5F", "#2B4F7E", "#FFFFFF", "#C8D6E5", "#F39C12", "#F1C40F"},
            {"#FFFFFF", "#ECF0F1", "#2C3E50", "#7F8C8D", "#27AE60", "#E74C3C"},
            {"#2D3436", "#636E72", "#FFFFFF", "#DFE6E9", "#0984E3", "#74B9FF"},
            {"#FDF6E3", "#EEE8D5", "#073642", "#586E75", "#CB4B16", "#D33682"},
            {"#0B3D2E", "#145A43", "#FFFFFF", "#B8E0D2", "#E67E22", "#F7DC6F"},
            {"#4A148C", "#6A1B9A", "#FFFFFF", "#E1BEE7", "#00BFA5", "#FFD54F"}};

    protected AdBean adsBean;
    protected final AdResponse adConfig = new AdResponse();
    protected final AdResponse adSetting = adConfig;
    protected OnAdViewListener onAdViewListener;
    protected OnAdViewListener onAdSpreadListener;
    protected OnAdViewListener spreadAdListener;
    protected int adSize;
    protected int width;
    protected int height;
    protected int adWidth;
    protected int adHeight;
    protected int screenWidth;
    protected int centerX;
    protected int centerY;
    protected int step;
    protected int isSupportHtml = 1;
    private final Handler adHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleAdMessage(msg);
        }
    };

    public KyAdBaseView(Context context) {
        super(context);
        screenWidth = AdNetworkUtil.getScreenSize(context, true)[0];
        registerBatteryReceiver(context);
    }

    /** Keeps batteryLevel current from the sticky battery broadcast; registers once. */
    public static synchronized void registerBatteryReceiver(Context context) {
        if (batteryRegistered)
            return;
        batteryRegistered = true;
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                batteryLevel = intent.getIntExtra("level", batteryLevel);
            }
        }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /** Pixel size of the banner for adSize; the other views fill the screen width. */
    protected void calcAdSize() {
        double density = AdNetworkUtil.getDensity(getContext());
        if (adSize == 2) {
            width = (int) (480 * density);
            height = (int) (75 * density);
        } else if (adSize == 3) {
            width = (int) (728 * density);
            height = (int) (90 * density);
        } else if (adSize == 5) {
            width = screenWidth;
            height = (int) (50 * density);
        } else {
            width = screenWidth;
            height = screenWidth * 5 / 32;
        }
        adWidth = width;
        adHeight = height;
    }

    /** The ad request address; the display types 996, 997 and 998 share it. */
    public static String getConfigUrl(int adType) {
        return AdNetworkUtil.SERVER_HOST + "/agent/getBidAd";
    }

    public static String makeBIDMd5Token(AdRequest request) {
        return AdNetworkUtil.makeBIDMd5Token(request);
    }

    public void setOnAdViewListener(OnAdViewListener listener) {
        onAdViewListener = listener;
    }

    public void setOnAdSpreadListener(OnAdViewListener listener) {
        onAdSpreadListener = listener;
    }

    /** Runs on the main thread with what the request task found. */
    protected abstract void handleAdMessage(Message msg);

    /** Gets what the ad needs before it shows (marks, background); false drops the ad. */
    protected boolean prepareAssets(Object ad) {
        return prepareAdData(ad);
    }

    protected boolean prepareAdData(Object ad) {
        return true;
    }

    /** Loads the ad's content (icon, image); false means there is nothing to show. */
    protected boolean loadTextContent(Object ad) {
        return hasAdContent(ad);
    }

    protected boolean hasAdContent(Object ad) {
        return true;
    }

    /** A click at (x, y) on the ad, or on a link of its page (url). */
    protected void handleClick(MotionEvent event, int x, int y, String url) {
        handleAdClick(event, x, y, url);
    }

    protected void handleAdClick(MotionEvent event, int x, int y, String url) {
    }

    /** True when the answer parses and its "res" is 1. */
    public static boolean isVaildAd(String response) {
        try {
            return new JSONObject(response).optInt("res", 0) == 1;
        } catch (Exception e) {
            return false;
        }
    }

    /** The server's message of a failed answer, else the answer itself. */
    public static String getAdMsg(String response) {
        try {
            return new JSONObject(response).optString("mg", response);
        } catch (Exception e) {
            return response;
        }
    }

    /** The "ad" array of an answer as JSON text, or null. */
    public static String getAds(String response) {
        try {
            JSONArray ads = new JSONObject(response).optJSONArray("ad");
            return ads == null ? null : ads.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Trackers of an ad: an object of delay (seconds) to urls becomes the display trackers, an
     * array of urls the click trackers, called at once.
     */
    public static AdBean parseExt(Object ext, AdBean bean) {
        try {
            if (ext instanceof JSONObject) {
                HashMap<String, String[]> events = new HashMap<String, String[]>();
                for (Iterator<String> keys = ((JSONObject) ext).keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    events.put(key, toStrings(((JSONObject) ext).getJSONArray(key)));
                }
                bean.setExtEvents(events);
            } else if (ext instanceof JSONArray) {
                HashMap<String, String[]> clicks = new HashMap<String, String[]>();
                clicks.put("0", toStrings((JSONArray) ext));
                bean.setExtClicks(clicks);
            }
        } catch (Exception e) {
            AdNetworkUtil.logInfo("bad trackers: " + e);
        }
        return bean;
    }

    private static String[] toStrings(JSONArray array) {
        String[] values = new String[array.length()];
        for (int i = 0; i < values.length; i++)
            values[i] = array.optString(i);
        return values;
    }

    /** The first ad of a successful answer, with the answer's settings put into config. */
    static AdBean parseAd(String response, AdResponse config) throws Exception {
        JSONObject json = new JSONObject(response);
        config.setResult(json.optInt("res"));
        config.setConfirmMode(json.optInt("cm", 0));
        JSONArray ads = json.optJSONArray("ad");
        if (ads == null || ads.length() == 0)
            return null;
        JSONObject ad = ads.getJSONObject(0);
        AdBean bean = new AdBean();
        bean.setAdi(ad.optString("adi", null));
        bean.setAt(ad.optInt("at", 0));
        bean.setAi(ad.optString("ai", null));
        bean.setAl(ad.optString("al", null));
        bean.setAic(ad.optString("aic", null));
        JSONArray images = ad.optJSONArray("api");
        bean.setApi(images == null ? null : TextUtils.join(",", toStrings(images)));
        bean.setAbi(ad.optString("abi", null));
        bean.setAbc(ad.optString("abc", null));
        bean.setAtc(ad.optString("atc", null));
        bean.setAti(ad.optString("ati", null));
        bean.setAst(ad.optString("ast", null));
        bean.setAte(ad.optString("ate", null));
        bean.setAct(ad.optInt("act", 1));
        bean.setAdl(ad.optString("adl", null));
        bean.setXs(ad.optString("xs", null));
        bean.setSrc(ad.optString("src", ""));
        bean.setUrlPrefix(ad.optString("urlPrefix", ""));
        bean.setLogoImageUrl(ad.optString("logoImageUrl", null));
        bean.setLeftMarkUrl(ad.optString("adIcon", null));
        bean.setRightMarkUrl(ad.optString("adLogo", null));
        bean.setBehaveBgColor(ad.optString("behaveBgColor", null));
        bean.setSubTitleColor(ad.optString("subTitleColor", null));
        bean.setLinkType(ad.optInt("linkType", 1));
        bean.setDisplaySeconds(ad.optInt("displaySeconds", 5));
        bean.setCountdownSeconds(ad.optInt("countdownSeconds", 0));
        bean.setLogoMode(ad.optInt("logoMode", 0));
        bean.setReportType(ad.optInt("reportType", 0));
        bean.setDisplayStyle(ad.optInt("displayStyle", 0));
        bean.setClickRect(ad.optString("clickRect", null));
        String size = ad.optString("as", "320x480");
        if (size.matches("\\d+x\\d+")) {
            bean.setRawWidth(Integer.parseInt(size.split("x")[0]));
            bean.setRawHeight(Integer.parseInt(size.split("x")[1]));
        }
        JSONArray monitors = ad.optJSONArray("mon");
        for (int i = 0; monitors != null && i < monitors.length(); i++) {
            JSONObject m = monitors.getJSONObject(i);
            if (m.has("s"))
                bean.setShowMonitorUrl(m.optString("s"));
            if (m.has("c"))
                bean.setClickMonitorUrl(m.optString("c"));
        }
        parseExt(ad.optJSONObject("es"), bean);
        parseExt(ad.optJSONArray("ec"), bean);
        return bean;
    }

    /**
     * Fetches an answer (or takes a cached one), parses its first ad into adsBean, prepares it
     * and posts the result. A splash (kind 4) keeps the fetched answer for a quick next start.
     */
    public class AdRequestTask implements Runnable {
        private String params;
        private String url;
        private String cached;
        private int kind;

        public AdRequestTask(String params, String url, int kind) {
            this.params = params;
            this.url = url;
            this.kind = kind;
        }

        public AdRequestTask(String cachedResponse, int kind) {
            this.cached = cachedResponse;
            this.kind = kind;
        }

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 1;
            try {
                String response = cached != null ? cached : AdNetworkUtil.sendRequest(url, params);
                if (response == null) {
                    msg.obj = "CONNECTION_ERROR";
                } else if (!isVaildAd(response)) {
                    msg.obj = getAdMsg(response);
                } else {
                    if (kind == 4 && cached == null)
                        getContext().getSharedPreferences("sp_spread_info", Context.MODE_PRIVATE).edit()
                                .putString("sp_cacheData", response)
                                .putLong("sp_cacheTime", System.currentTimeMillis() / 1000L).commit();
                    AdBean bean = parseAd(response, adConfig);
                    if (bean != null) {
                        adsBean = bean;
                        if (prepareAssets(bean) && loadTextContent(bean))
                            msg.what = 0;
                    }
                    if (msg.what != 0)
                        msg.obj = "NO_FILL";
                }
            } catch (Exception e) {
                msg.obj = e.toString();
            }
            adHandler.sendMessage(msg);
        }
    }

    public class FetchAdRunnable extends AdRequestTask {
        public FetchAdRunnable(String params, String url) {
            super(params, url, step);
        }
    }

    private static String reportParams(AdBean bean, AdRequest request) {
        return "adi=" + bean.getAdId() + "&ai=" + bean.getAi() + "&bi=" + request.getBundleId()
                + "&aid=" + request.getAppId() + "&ud=" + request.getUuid() + "&src=" + bean.getSrc()
                + "&ti=" + System.currentTimeMillis() / 1000L;
    }

    private static void callTrackers(HashMap<String, String[]> trackers) {
        if (trackers == null)
            return;
        for (String delay : trackers.keySet())
            for (String url : trackers.get(delay))
                if (!TextUtils.isEmpty(url))
                    reqScheduler.schedule(new HttpRequestTask("", url, "GET"), Long.parseLong(delay), TimeUnit.SECONDS);
    }

    /** Sends the display report and calls the display trackers; true once sent. */
    public static boolean reportImpression(AdBean bean, AdResponse config, AdRequest request, boolean shown) {
        if (bean == null || request == null || !shown)
            return false;
        reqScheduler.execute(new HttpRequestTask(reportParams(bean, request), AdNetworkUtil.agentDisplayUrl, "GET"));
        if (bean.getDisplayMonitorUrl() != null)
            reqScheduler.execute(new HttpRequestTask("", bean.getDisplayMonitorUrl(), "GET"));
        callTrackers(bean.getDisplayTrackMap());
        return true;
    }

    /** Sends the click report, with where the finger went down and up, and calls the click trackers. */
    public static void reportClick(MotionEvent event, int x, int y, AdRequest request, AdBean bean, AdResponse config) {
        reqScheduler.execute(new HttpRequestTask(reportParams(bean, request) + "&dx=" + bean.getDownX()
                + "&dy=" + bean.getDownY() + "&ux=" + x + "&uy=" + y, AdNetworkUtil.agentClickUrl, "GET"));
        if (bean.getClickMonitorUrl() != null)
            reqScheduler.execute(new HttpRequestTask("", bean.getClickMonitorUrl(), "GET"));
        callTrackers(bean.getClickTrackMap());
    }

    protected void trackClick(MotionEvent event, int x, int y, AdRequest request, AdBean bean, AdResponse config) {
        reportClick(event, x, y, request, bean, config);
    }

    /**
     * Opens what a click leads to: the ad's deeplink when an app takes it, else url (or the ad's
     * link) in the browser, or for a download ad (act 2) fetches the file, telling
     * AdViewNative's receiver through local broadcasts.
     */
    public static void clickEvent(final Context context, AdBean bean, String url) {
        final String target = TextUtils.isEmpty(url) ? bean.getLinkUrl() : url;
        if (!TextUtils.isEmpty(bean.getDeeplink())) {
            Intent deeplink = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getDeeplink()));
            deeplink.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (deeplink.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(deeplink);
                return;
            }
        }
        if (TextUtils.isEmpty(target))
            return;
        if (bean.getAct() != null && bean.getAct().intValue() == 2) {
            final LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
            broadcasts.sendBroadcast(new Intent("download_status_downloading"));
            reqScheduler.execute(new Runnable() {
                @Override
                public void run() {
                    Object file = AdNetworkUtil.cacheResource(context, target, 2);
                    broadcasts.sendBroadcast(new Intent(file != null ? "download_status_downloaded" : "download_status_status"));
                }
            });
            return;
        }
        try {
            Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
            browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(browser);
        } catch (Exception e) {
            AdNetworkUtil.logInfo("cannot open " + target + ": " + e);
        }
    }

    /** Asks before a click opens the ad (confirm mode 1). */
    protected void createConfirmDialog(Context context, final AdBean bean, final String url, boolean cancelable) {
        new AlertDialog.Builder(context).setMessage("是否打开此广告？").setCancelable(cancelable)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleClick(null, bean.getUpX() == null ? -1 : bean.getUpX(), bean.getUpY() == null ? -1 : bean.getUpY(), url);
                    }
                }).setNegativeButton("取消", null).show();
    }

    /** A link of the ad's page: a click on the ad that leads to url. */
    protected void handleUrl(String url, AdBean bean, AdRequest request, AdResponse config) {
        handleClick(null, -1, -1, url);
    }

    protected void openClickUrl(String url, AdBean bean, AdRequest request, AdResponse config) {
        handleUrl(url, bean, request, config);
    }

    /** Dispatches mraid://command?url=... to the device feature it names. */
    protected void handleMraidUrl(String url, MraidNativeFeatureListener listener) {
        Uri uri = Uri.parse(url);
        String command = uri.getHost();
        String target = uri.getQueryParameter("url");
        if ("open".equals(command))
            listener.mraidNativeFeatureOpenBrowser(target);
        else if ("download".equals(command))
            listener.mraidNativeFeatureDownload(target);
        else if ("tel".equals(command))
            listener.mraidNativeFeatureCallTel(target);
        else if ("sms".equals(command))
            listener.mraidNativeFeatureSendSms(target);
        else if ("openDeeplink".equals(command))
            listener.mraidNativeFeatureOpenDeeplink(url);
        else
            AdNetworkUtil.logInfo("mraid command not handled: " + url);
    }

    /** Serves the ad's images from the cache where they were fetched; else the web view loads them. */
    public static WebResourceResponse interceptRequest(String url, AdBean bean, AdRequest request) {
        try {
            File cached = AdNetworkUtil.cachedFile(url);
            if (cached != null)
                return new WebResourceResponse(null, null, new FileInputStream(cached));
        } catch (Exception e) {
            AdNetworkUtil.logInfo("cache read failed: " + e);
        }
        return null;
    }

    protected WebResourceResponse getInterceptResponse(String url, AdBean bean, AdRequest request) {
        return interceptRequest(url, bean, request);
    }

    /** The url a click on the page opens, with the click type, touch points and place added. */
    protected String buildClickUrl(String url, String type, String down, String up, String lat, String lon, String uuid) {
        return url + (url.contains("?") ? "&" : "?") + "ct=" + type + "&dn=" + down + "&up=" + up
                + "&lat=" + lat + "&lon=" + lon + "&ud=" + uuid;
    }

    /** The down or up point of the last touch in thousandths of the ad's size. */
    protected String getClickArea(AdBean bean, int width, int height, boolean down) {
        Integer x = down ? bean.getDownX() : bean.getUpX();
        Integer y = down ? bean.getDownY() : bean.getUpY();
        if (x == null || y == null || width <= 0 || height <= 0)
            return "-1,-1";
        return x * 1000 / width + "," + y * 1000 / height;
    }

    /** 1: the ad with a text bar under it; 0: the ad alone (full-screen style 1, or no text). */
    protected int getAdLayoutType(int displayStyle, int height, int hasText) {
        return hasText == 1 && displayStyle != 1 ? 1 : 0;
    }

    protected String getAdText(AdBean bean) {
        return TextUtils.isEmpty(bean.getDescription()) ? bean.getTitle() : bean.getDescription();
    }

    /** One of six colour sets, by keys parent, icon, title, subtitle, behave, keyword. */
    protected HashMap getColorSet(int region) {
        String[] colors = COLOR_SETS[Math.abs(region) % COLOR_SETS.length];
        String[] keys = {"parent", "icon", "title", "subtitle", "behave", "keyword"};
        HashMap<String, String> set = new HashMap<String, String>();
        for (int i = 0; i < keys.length; i++)
            set.put(keys[i], colors[i]);
        return set;
    }

    /** The button image of an action: 2 download, anything else a web page. */
    protected String getActIcon(int actionType) {
        return actionType == 2 ? "/assets/act_download.png" : "/assets/act_web.png";
    }

    /** Sends what a web page of the ad loads and opens to its owner. */
    public static class AdWebClient extends WebViewClient {
        private MraidStateListener listener;

        public AdWebClient(MraidStateListener listener, Context context, AdBean bean, AdResponse config,
                           AdRequest request, AdBean data) {
            this.listener = listener;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            listener.onShouldOverride(url);
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return listener.onShouldIntercept(url);
        }
    }

    public static class SpreadWebViewClient extends AdWebClient {
        public SpreadWebViewClient(Handler handler, Context context, AdBean bean, AdResponse config,
                                   AdRequest request, MraidStateListener owner) {
            super(owner, context, bean, config, request, bean);
        }
    }
}
