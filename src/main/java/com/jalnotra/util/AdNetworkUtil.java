package com.jalnotra.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.jalnotra.obj.AdRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * Device, network and request helpers of the SDK. All server addresses derive from SERVER_HOST,
 * which setServerHost changes.
 */
public class AdNetworkUtil {
    public static final String TAG = "AdViewSDK";
    public static final int SDK_VERSION = 342;
    public static final String sdkVersion = "3.4.2";
    public static final String CHANNEL = "";
    public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + ")";
    public static String SERVER_HOST;
    public static String VIDEO_REQUEST_URL;
    public static String adRequestUrl;
    public static String agentClickUrl;
    public static String agentDisplayUrl;
    private static String uuid;
    private static File resourceDir;

    static {
        setServerHost("https://bid.jalnotra.example");
    }

    /** Points every request and report of the SDK at host (scheme, host and path, no ending '/'). */
    public static void setServerHost(String host) {
        SERVER_HOST = host;
        VIDEO_REQUEST_URL = host + "/agent/getVideoAd";
        adRequestUrl = host + "/agent/getAd";
        agentClickUrl = host + "/agent/click";
        agentDisplayUrl = host + "/agent/display";
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        return label == null ? "" : label.toString();
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** Android id, else a random id kept for the life of the process. */
    public static String getDeviceId(Context context) {
        String id = getAndroidId(context);
        return TextUtils.isEmpty(id) ? getUuid(context) : id;
    }

    public static synchronized String getUuid(Context context) {
        if (uuid == null)
            uuid = UUID.randomUUID().toString().replace("-", "");
        return uuid;
    }

    public static String getUdid(Context context) {
        return getDeviceId(context);
    }

    public static String getDeviceSerial(Context context) {
        return Build.SERIAL;
    }

    public static String getImsi(Context context) {
        return "";
    }

    public static String getAdvertisingId() {
        return null;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getLanguage(Context context) {
        return getLanguage();
    }

    public static String getGd() {
        return "";
    }

    public static double getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** Width and height in pixels; with portrait true the smaller side comes first. */
    public static int[] getScreenSize(Context context, boolean portrait) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w = dm.widthPixels, h = dm.heightPixels;
        if (portrait && w > h)
            return new int[]{h, w};
        return new int[]{w, h};
    }

    public static int[] getDisplaySize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int[] getWindowSize(Context context) {
        if (context instanceof Activity && ((Activity) context).getWindow().getDecorView().getWidth() > 0)
            return new int[]{((Activity) context).getWindow().getDecorView().getWidth(),
                    ((Activity) context).getWindow().getDecorView().getHeight()};
        return getDisplaySize(context);
    }

    public static int getOrientationInfo(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /** Last known latitude and longitude as text, or null without a permitted fix. */
    public static String[] getLocation(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null)
                    return new String[]{String.valueOf(l.getLatitude()), String.valueOf(l.getLongitude())};
            }
        } catch (Exception e) {
            log("location unavailable: " + e);
        }
        return null;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null)
            return "unknown";
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "2g/3g/4g";
    }

    /** Carrier name and MCC+MNC code, or null without a SIM. */
    public static String[] getOperatorInfo(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null || TextUtils.isEmpty(tm.getNetworkOperator()))
            return null;
        return new String[]{tm.getNetworkOperatorName(), tm.getNetworkOperator()};
    }

    public static String getCarrierName(Context context) {
        String[] info = getOperatorInfo(context);
        return info == null ? "" : info[0];
    }

    public static String getCarrierCode(Context context) {
        String[] info = getOperatorInfo(context);
        return info == null ? "" : info[1];
    }

    public static String getOperator(Context context) {
        return getCarrierCode(context);
    }

    public static int getServiceProvider(Context context) {
        String code = getCarrierCode(context);
        if (code.startsWith("46000") || code.startsWith("46002") || code.startsWith("46007"))
            return 1;
        if (code.startsWith("46001"))
            return 2;
        if (code.startsWith("46003"))
            return 3;
        return 0;
    }

    public static String getMacAddress(Context context) {
        return "";
    }

    public static String getIpAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
                for (java.net.InetAddress a : Collections.list(ni.getInetAddresses()))
                    if (!a.isLoopbackAddress() && a instanceof java.net.Inet4Address)
                        return a.getHostAddress();
        } catch (Exception e) {
            log("ip unavailable: " + e);
        }
        return "";
    }

    public static String getInstalledPackages(Context context) {
        return "";
    }

    public static String getUserAgent() {
        return USER_AGENT;
    }

    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            return USER_AGENT;
        }
    }

    /** Browser name and user agent. */
    public static String[] getUserAgentInfo(Context context) {
        return new String[]{"webview", getUserAgent(context)};
    }

    public static boolean isScreenLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.inKeyguardRestrictedInputMode();
    }

    /** md5 over the fields that identify a request. */
    public static String makeBIDMd5Token(AdRequest request) {
        return SignUtil.sign("" + request.getBundleId() + request.getAppId() + request.getAdType()
                + request.getUuid() + request.getTime());
    }

    public static Rect makeRect(int left, int top, int right, int bottom) {
        return new Rect(left, top, right, bottom);
    }

    public static Spanned formatText(String text, String keyword, int color) {
        String html = TextUtils.htmlEncode(text);
        if (!TextUtils.isEmpty(keyword))
            html = html.replace(TextUtils.htmlEncode(keyword), "<font color=\"#"
                    + Integer.toHexString(color & 0xFFFFFF) + "\">" + TextUtils.htmlEncode(keyword) + "</font>");
        return Html.fromHtml(html);
    }

    public static void sendSms(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SENDTO,
                    Uri.parse("smsto:" + uri.getSchemeSpecificPart()));
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** GET url?params; the body, or null on a failure or a status other than 200. */
    public static String getResponse(String url, String params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(TextUtils.isEmpty(params) ? url : url + "?" + params).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != 200)
                return null;
            return new String(readAll(conn.getInputStream()), "UTF-8");
        } catch (Exception e) {
            log("request failed: " + url + " " + e);
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    public static String sendRequest(String url, String params) {
        return getResponse(url, params);
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** Downloads url into the cache dir once and returns the local path, or null. */
    public static Object cacheResource(Context context, String url, int type) {
        if (TextUtils.isEmpty(url))
            return null;
        File file = new File(resourceDir = context.getCacheDir(), "adview_" + SignUtil.sign(url));
        if (file.exists() && file.length() > 0)
            return file.getAbsolutePath();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != 200)
                return null;
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(readAll(conn.getInputStream()));
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            log("download failed: " + url + " " + e);
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    public static Object downloadAsset(Context context, String url, int type) {
        return cacheResource(context, url, type);
    }

    /** The file cacheResource keeps for url, or null before it fetched it. */
    public static File cachedFile(String url) {
        File file = resourceDir == null ? null : new File(resourceDir, "adview_" + SignUtil.sign(url));
        return file != null && file.isFile() ? file : null;
    }
}
