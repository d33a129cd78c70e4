/*
 * Static helpers for the ad SDK. They convert units, load assets and files, hash and hex-encode,
 * create ids, build and parse URLs, launch view intents and check the network policy. The class
 * has no fields, so the only state involved is what the SDK singletons read here hold:
 * AdInfoManager, Dorrarex and SdkConfig. md5 and toHexString feed id creation, tracking
 * placeholders and request signatures. Files are written and read in pairs: writeObjectToFile with
 * readObjectFromFile, and writeJsonToFile with readJsonFromFile, which wrap a Base64 string inside
 * Java serialization. closeQuietly is the shared cleanup step.
 */
package com.dorrarex.SDK;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method is static, and results depend only on the arguments plus the SDK singletons that
 * buildTrackingUrl and isNetworkAllowed read.
 */
public class AdUtils2 {

    /**
     * dip 转设备像素值 尺寸适配
     */
    public static int convertDpToPx(Activity activity, double dip) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The cast applies to the product before the integer division by 160, so the result
        // truncates. For example, 10 dip at 480 dpi gives 4800 / 160 = 30, and 1.5 dip at 240 dpi
        // gives 360 / 160 = 2.
        return (int) (dip * metrics.densityDpi) / DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * 从assets加载Bitmap
     */
    public static Bitmap loadAssetBitmap(Activity activity, String name) {
        InputStream is = null;
        try {
            is = activity.getAssets().open(name);
            // Returns null when the asset can't be opened, and decodeStream also yields null for
            // data it can't decode, so callers must handle null either way.
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(is);
        }
    }

    /**
     * 创建唯一id
     */
    public static String createUniqueId() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        UUID uuid = UUID.randomUUID();
        // The result is a 14-digit timestamp in the Asia/Shanghai zone followed by the 32 hex
        // characters of an MD5 over a random UUID, 46 characters in all.
        String uniqueId = dateFormat.format(date) + md5(uuid.toString());
        return uniqueId;
    }

    /**
     * 获取缓存路径
     */
    public static String getCacheDirPath(Context context) {
        String cacheDirPath = context.getCacheDir().getPath();
        Logger.debug("Dorrarex", "defaultConfigDocPath" + cacheDirPath);
        return cacheDirPath;
    }

    /**
     * 获取文件md5值
     */
    public static String fileMd5(File file) {
        // Directories and missing paths return null without opening anything.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[2048];
        int len;
        try {
            digest = MessageDigest.getInstance("md5");
            in = new FileInputStream(file);
            // Reads at most 1024 bytes per pass, whatever the buffer size. The loop ends when read
            // returns -1 at end of file.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
        // An MD5 digest is always 16 bytes, so toHexString returns 32 lowercase hex characters
        // here, never its null case.
        return toHexString(digest.digest());
    }

    /**
     * 转为UTF8编码
     */
    public static String toUtf8(String str) {
        String result = null;
        try {
            // Encodes to UTF-8 and decodes straight back, so well-formed text comes out equal to
            // the input. A null input throws a NullPointerException rather than returning null.
            result = new String(str.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * 构建追踪链接
     */
    public static String buildTrackingUrl(String url, String impressionId, long impressionTime,
                                          String clickId, long clickTime, String campaignId,
                                          String creativeId) {

        if (url == null) {
            return null;
        }

        // Only absolute http(s) URLs that already carry a query string get placeholders filled;
        // any other URL is returned unchanged.
        if (url.toLowerCase().startsWith("http") && url.contains("?")) {
            // 补充参数
            Map<String, Object> paramsMap = new HashMap<>();
            // Device lookups use the context held by the Dorrarex singleton, so that instance must
            // be set up before tracking URLs are built.
            Context context = Dorrarex.sharedInstance().getContext();
            if (!TextUtils.isEmpty(clickId)) {
                paramsMap.put("clickid", clickId);
            }
            if (!TextUtils.isEmpty(impressionId)) {
                paramsMap.put("impressionid", impressionId);
            }
            paramsMap.put("appid", Dorrarex.sharedInstance().getAppId());
            paramsMap.put("campaignid", campaignId);
            paramsMap.put("creativeid", creativeId);

            // Android ID
            String androidID = null;
            // For each identifier, a value set in AdInfoManager's ad params wins, and DeviceInfo
            // is asked only when that value is null. Empty results are left out of the map
            // entirely, hashed variant included.
            if (AdInfoManager.getInstance().getAdParams().getAndroidId() != null) {
                androidID = AdInfoManager.getInstance().getAdParams().getAndroidId();
            } else {
                androidID = DeviceInfo.getAndroidId(context);
            }
            if (androidID != null && androidID.length() > 0) {
                paramsMap.put("androidid", androidID);
                paramsMap.put("androididmd5", md5(androidID));
            }

            // IMEI
            String imeiStr = null;
            if (AdInfoManager.getInstance().getAdParams().getImei() != null) {
                imeiStr = AdInfoManager.getInstance().getAdParams().getImei();
            } else {
                imeiStr = DeviceInfo.resolveDeviceId(Dorrarex.sharedInstance().getContext());
            }
            if (imeiStr != null && imeiStr.length() > 0) {
                paramsMap.put("imei", imeiStr);
                paramsMap.put("imeimd5", md5(imeiStr));
            }

            // Mac
            String macaddress = null;
            if (AdInfoManager.getInstance().getAdParams().getMac() != null) {
                macaddress = AdInfoManager.getInstance().getAdParams().getMac();
            } else {
                macaddress = DeviceInfo.getMacAddress2(context);
            }
            if (macaddress != null && macaddress.length() > 0) {
                paramsMap.put("mac", macaddress);
                paramsMap.put("macmd5", md5(macaddress));
            }

            // 其余
            if (AdInfoManager.getInstance().getAdParams().getModel() != null) {
                paramsMap.put("model", AdInfoManager.getInstance().getAdParams().getModel());
            } else {
                paramsMap.put("model", DeviceInfo.getDeviceModel());
            }
            paramsMap.put("language", DeviceInfo.getLanguage2());
            paramsMap.put("bundleid", DeviceInfo.getPackageName(context));

            // 获取adv_id
            String glAdvID = null;
            // Any failure while fetching the advertising id is only logged, and the gaid and
            // gaidmd5 keys are then left out.
            try {
                AdIdProvider.AdIdInfo advertisingIdInfo = AdIdProvider.getAdIdInfo(Dorrarex.sharedInstance().getContext());
                if (advertisingIdInfo != null) {
                    glAdvID = advertisingIdInfo.getId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (glAdvID != null && glAdvID.length() > 0) {
                paramsMap.put("gaid", glAdvID);
                paramsMap.put("gaidmd5", md5(glAdvID));
            }

            String mcStr = null;
            if (AdInfoManager.getInstance().getAdParams().getMc() != null) {
                mcStr = AdInfoManager.getInstance().getAdParams().getMc();
            } else {
                mcStr = DeviceInfo.getMc(context);
            }
            if (mcStr != null && mcStr.length() > 0) {
                paramsMap.put("mc", mcStr);
            }

            paramsMap.put("country", Locale.getDefault().getCountry());
            // The two times are boxed longs, so {clicktime} and {impressiontime} always resolve,
            // even to 0. A null campaignid, creativeid or osversion is stored as a null value and
            // counts as absent below.
            paramsMap.put("clicktime", clickTime);
            paramsMap.put("osversion", AdInfoManager.getInstance().getAdParams().getOsVersion());
            paramsMap.put("impressiontime", impressionTime);

            // 替换 {参数} 占位符, 无值时保留参数名
            while (url.contains("{") && url.contains("}")) {
                // Takes the text between the first "{" and the first "}" as the key, so the loop
                // works left to right, one placeholder per pass.
                String param = url.substring(url.indexOf("{") + 1, url.indexOf("}"));
                if (null != paramsMap.get(param)) {
                    url = url.replaceFirst("\\{((?!(\\{|\\})).)*\\}", String.valueOf(paramsMap.get(param)));
                } else {
                    url = url.replace("{" + param + "}", param);
                }
            }
        }

        return url;
    }

    /**
     * md5 拼接md5
     */
    public static String md5Joined(String s1, String s2, String s3, String s4) {
        // Joins the four parts with "-" before hashing, so ("a","b","c","d") hashes "a-b-c-d". A
        // null part is joined as the text "null".
        return md5(s1 + "-" + s2 + "-" + s3 + "-" + s4);
    }

    /**
     * 创建id从Date
     */
    public static String createIdFromDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        UUID uuid = UUID.randomUUID();
        String uniqueId = dateFormat.format(date) + md5(uuid.toString());
        // Same format as createUniqueId, but the timestamp comes from the given date; the random
        // UUID still makes each call's result different.
        return uniqueId;
    }

    /**
     * 构建请求链接
     */
    public static String buildRequestUrl(JSONObject jsonObject,
                                         String connMethod, String url, String baseUrl, String endpoint, String token) {
        String queryToUrl = null;
        // connMethod must not be null, because a switch on a null String throws a
        // NullPointerException.
        switch (connMethod) {
            case "GET":
                if (jsonObject != null) {
                    HashMap<String, Object> dataMap = null;
                    try {
                        // The cast holds because jsonToMap builds a HashMap. Only top-level keys
                        // are used, and nested objects are appended in their JSON text form.
                        dataMap = (HashMap<String, Object>) jsonToMap(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    StringBuilder sb = new StringBuilder(url);
                    sb.append("?");
                    if (dataMap != null) {
                        for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
                            // Keys and values are appended as their toString text, without
                            // encoding, in HashMap order, which is unspecified.
                            sb.append(entry.getKey()).append("=").append(entry.getValue().toString()).append("&");
                        }
                    }
                    url = sb.toString().substring(0, sb.toString().length() - 1);
                }
                queryToUrl = url;
                break;
            case "POST":
                String json = null;
                if (jsonObject != null) {
                    json = toUtf8(jsonObject.toString());
                }
                if (!url.startsWith("http")) {
                    url = baseUrl + url + "/" + endpoint;
                } else {
                    url = url + "/" + endpoint;
                }
                long timestamp = System.currentTimeMillis();
                // The signature covers the method, the full URL before its query, the JSON body
                // (or the text "null" when absent), the token and the millisecond timestamp. The
                // query is added only afterwards, so the same base can be rebuilt to check the
                // signature.
                String signature = md5(toUtf8(
                        "POST" + url + json + token + timestamp));
                url += "?timestamp=" + timestamp + "&sign=" + signature;
                queryToUrl = url;
                break;
            default:
                // Methods other than GET and POST return the url untouched.
                queryToUrl = url;
                break;
        }
        return queryToUrl;
    }

    /**
     * 字节数组转为16进制字符串
     */
    public static String toHexString(byte b[]) {
        StringBuilder sb = new StringBuilder("");
        if (b == null || b.length <= 0) {
            // Null and empty arrays both give null, not an empty string.
            return null;
        }
        for (int i = 0; i < b.length; i++) {
            int v = b[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Pads single-digit values so each byte takes two characters. For example, 0x0A
            // becomes "0a", and the byte -1 is masked to 0xFF and becomes "ff".
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();
    }

    /**
     * 广告配置转json
     */
    public static JSONObject adConfigToJson(AdConfig config) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The two boolean options are always written; each string option below is written only
        // when it is non-empty.
        jsonObject.putOpt("ShowADOptionKeyOnlyPreload", config.isOnlyPreload());
        jsonObject.putOpt("ShowADOptionKeyInterstitialAD", config.isInterstitialAD());
        if (!TextUtils.isEmpty(config.getDorrarexOrientations())) {
            jsonObject.putOpt("optionKeyOrientations", config.getDorrarexOrientations());
        }
        if (!TextUtils.isEmpty(config.getOptionKeyUser())) {
            jsonObject.putOpt("optionKeyUser", config.getOptionKeyUser());
        }
        if (!TextUtils.isEmpty(config.getPlaydOptionKeyExtraInfoDictionary())) {
            jsonObject.putOpt("playdOptionKeyExtraInfoDictionary", config.getPlaydOptionKeyExtraInfoDictionary());
        }
        if (!TextUtils.isEmpty(config.getOptionKeyExtra1())) {
            jsonObject.putOpt("optionKeyExtra1", config.getOptionKeyExtra1());
        }
        if (!TextUtils.isEmpty(config.getOptionKeyExtra2())) {
            jsonObject.putOpt("optionKeyExtra2", config.getOptionKeyExtra2());
        }
        if (!TextUtils.isEmpty(config.getOptionKeyExtra3())) {
            jsonObject.putOpt("optionKeyExtra3", config.getOptionKeyExtra3());
        }

        if (!TextUtils.isEmpty(config.getOptionKeyExtra4())) {
            jsonObject.putOpt("optionKeyExtra4", config.getOptionKeyExtra4());
        }
        if (!TextUtils.isEmpty(config.getOptionKeyExtra5())) {
            jsonObject.putOpt("optionKeyExtra5", config.getOptionKeyExtra5());
        }
        if (!TextUtils.isEmpty(config.getOptionKeyExtra6())) {
            jsonObject.putOpt("optionKeyExtra6", config.getOptionKeyExtra6());
        }
        if (!TextUtils.isEmpty(config.getOptionKeyExtra7())) {
            jsonObject.putOpt("optionKeyExtra7", config.getOptionKeyExtra7());
        }
        if (!TextUtils.isEmpty(config.getOptionKeyExtra8())) {
            jsonObject.putOpt("optionKeyExtra8", config.getOptionKeyExtra8());
        }
        // Bundle entries are written after the named options, so a bundle key with the same name
        // replaces that option's value.
        if (config.getBundle() != null) {
            for (String key : config.getBundle().keySet()) {
                if (config.getBundle().get(key) instanceof Collection<?>) {
                    String valueString = "";
                    Object[] valueArr = ((Collection<?>) config.getBundle().get(key)).toArray();
                    for (int i = 0, arrLen = valueArr.length; i < arrLen; i++) {
                        // Joins the elements' toString values with commas and no trailing comma,
                        // so a list of "a", "b", "c" becomes "a,b,c" and an empty collection
                        // becomes "".
                        valueString += i != arrLen - 1 ? valueArr[i].toString() + "," : valueArr[i].toString();
                    }
                    jsonObject.putOpt(key, valueString);
                } else {
                    String value = "";
                    // Null values are skipped, so their keys never reach the JSON.
                    if (config.getBundle().get(key) == null) {
                        continue;
                    }
                    // Arrays are read through java.lang.reflect.Array, which also covers primitive
                    // arrays. For example, an int[] of 1 and 2 becomes "1,2".
                    if (config.getBundle().get(key).getClass().isArray()) {
                        Object array = config.getBundle().get(key);
                        for (int i = 0, len = Array.getLength(array); i < len; i++) {
                            value += i != len - 1 ? Array.get(array, i).toString() + "," : Array.get(array, i).toString();
                        }
                    } else {
                        value = config.getBundle().get(key).toString();
                    }
                    jsonObject.putOpt(key, value);
                }
            }
        }
        return jsonObject;

    }

    /**
     * 打开URL
     */
    public static void openUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // FLAG_ACTIVITY_NEW_TASK lets the launch work from a context that isn't an Activity. The
        // intent is started only when some activity can handle it, so an unhandled URL is silently
        // ignored.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * 打开URL从包名
     */
    protected static void openUrlWithPackage(Context context, String url, String pkg) {

        boolean isGooglePlayInstalled = false;
        // Without a package name the intent goes to any matching app. With one, it is pinned to
        // that package only when that package is installed.
        if (!TextUtils.isEmpty(pkg)) {
            isGooglePlayInstalled = isPackageInstalled(context, pkg);
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (isGooglePlayInstalled) {
                intent.setPackage(pkg);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException activityNotFound) {
            // No handler shows a toast and logs the error instead of throwing.
            Toast.makeText(context, "can't find the target page", Toast.LENGTH_LONG).show();
            activityNotFound.printStackTrace();
        }
    }

    /**
     * 写对象到文件
     */
    public static void writeObjectToFile(String filePath, Object obj) {
        // 事先删除
        File file = new File(filePath);
        // The old file is removed before the null check, so passing null clears any saved object.
        if (file.exists()) {
            file.delete();
        }
        if (null == obj) {
            return;
        }

        // 写入文件
        ObjectOutputStream objOut;
        FileOutputStream fileOut = null;
        try {
            fileOut = new FileOutputStream(file);
            objOut = new ObjectOutputStream(fileOut);
            objOut.writeObject(obj);
            objOut.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write, including one for an object that isn't Serializable, closes the
            // stream and deletes the partial file, so a later read finds no file.
            closeQuietly(fileOut);
            file.delete();
        }
    }

    /**
     * 写json到文件
     */
    public static void writeJsonToFile(String filePath, JSONObject json) {
        // Unlike writeObjectToFile, a null json returns before touching anything and leaves any
        // existing file in place.
        if (null == json) {
            return;
        }
        // 写入文件
        ObjectOutputStream objOut;
        FileOutputStream fileOut = null;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }

            fileOut = new FileOutputStream(file);
            objOut = new ObjectOutputStream(fileOut);
            // The JSON text is stored as one serialized String holding its UTF-8 bytes in NO_WRAP
            // Base64; readJsonFromFile undoes both layers in reverse order.
            String b64String = Base64.encodeToString(json.toString().getBytes("UTF-8"), Base64.NO_WRAP);
            objOut.writeObject(b64String);
            objOut.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write closes the stream but leaves whatever was written on disk.
            closeQuietly(fileOut);
        }
    }

    /**
     * bitmap转换字节数组
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // Recycling must come after compress has read the pixels; after it, the caller can no
            // longer use the bitmap.
            bitmap.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 编码链接参数值中的特殊字符
     */
    public static String encodeUrlQuery(String url) {
        StringBuilder sb = new StringBuilder();
        int q = url.indexOf("?");
        // The prefix runs up to and including the first "?". Without a "?", q is -1, the prefix is
        // empty and the whole string is treated as parameters.
        String query = url.substring(0, q + 1);

        sb.append(query);
        String params = url.substring(q + 1);
        String[] pars = params.split("&");
        for (String p : pars) {
            int st = p.indexOf("=");
            // Each name and its first "=" are copied as is; a part with no "=" is treated entirely
            // as a value.
            String pp = p.substring(0, st + 1);
            sb.append(pp);
            String key = p.substring(st + 1);
            String[] val = key.split("");
            for (String s : val) {
                // Only the listed characters in values are percent-encoded; letters, digits, "%"
                // and non-ASCII text pass through unchanged. Because of the split on "&", a
                // literal "&" inside a value has already become a separator by this point.
                if (" \"'<>#&={}".contains(s)) {
                    String strUrl = null; // 默认值
                    try {
                        strUrl = URLEncoder.encode(s, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (strUrl == null) {
                        continue;
                    }
                    s = strUrl;
                }
                sb.append(s);
            }
            sb.append("&");
        }
        String cc = sb.toString().replaceAll("\\+", "%20");
        // Removes the "&" added after the last parameter.
        String ss = cc.substring(0, cc.length() - 1);
        return ss;
    }

    /**
     * 检测网络环境是否支持
     */
    public static boolean isNetworkAllowed(Context context) {
        boolean ret = false;
        NetworkType net = NetworkType.fromValue(SdkConfig.getInstance().getNetworkSetting());
        switch (net) {
            case MOBILE:
                // Mobile data is allowed; without it, Wi-Fi still is.
                if (NetworkUtils.isMobileAvailable(context)) {
                    ret = true;
                    break;
                }
                // 继续执行 WIFI 检查
            case WIFI:
                if (!NetworkUtils.isWifiAvailable(context)) {
                    ret = false;
                    break;
                }
                ret = true;
                break;
            // Network settings other than MOBILE and WIFI put no limit on the connection type.
            default:
                ret = true;
                break;
        }
        return ret;
    }

    /**
     * 是否已经安装包
     */
    static boolean isPackageInstalled(Context context, String packagename) {
        try {
            // Any exception, usually an unknown package name, counts as not installed. The flag
            // also matches apps removed but whose data was kept.
            context.getPackageManager().getApplicationInfo(packagename, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * md5转换
     */
    public static String md5(String string) {
        if (string == null) {
            return null;
        }
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            byte[] bytes = string.getBytes("UTF-8");
            MessageDigest messageDigest = MessageDigest
                    .getInstance("md5");
            messageDigest.update(bytes);
            byte[] bb = messageDigest.digest();

            char str[] = new char[bb.length * 2];
            int k = 0;
            for (byte b : bb) {
                // The byte is widened to a sign-extended int, so the mask keeps only the high
                // nibble. For example, (byte) 0xA5 shifts to 0x0FFFFFFA, which masks to 0xA and
                // gives 'a', and the low nibble gives '5', so the byte becomes "a5".
                str[k++] = hexDigits[b >>> 4 & 0xf];
                str[k++] = hexDigits[b & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 从文件读取对象
     */
    public static Object readObjectFromFile(String filePath) {
        Object obj = null;
        ObjectInputStream objIn = null;
        FileInputStream fileIn = null;
        try {
            File file = new File(filePath);
            // A missing file returns null without any exception.
            if (file.exists()) {
                fileIn = new FileInputStream(file);
                objIn = new ObjectInputStream(fileIn);
                obj = objIn.readObject();

                // 读取到空对象时删除文件
                if (obj == null) {
                    file.delete();
                }
                objIn.close();
            }
        } catch (EOFException e) {
            e.printStackTrace();
            if (null != objIn) {
                try {
                    objIn.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            if (null != objIn) {
                try {
                    objIn.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            try {
                if (null != objIn) {
                    objIn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            closeQuietly(fileIn);
        }
        return obj;
    }

    /**
     * 从文件读取json
     */
    public static JSONObject readJsonFromFile(String filePath) {
        JSONObject json = null;
        ObjectInputStream objIn = null;
        FileInputStream fileIn = null;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                fileIn = new FileInputStream(file);
                objIn = new ObjectInputStream(fileIn);
                // Expects the single String written by writeJsonToFile; any other stored type ends
                // in a ClassCastException, which is caught below.
                String b64String = (String) objIn.readObject();
                // An empty stored string leaves json null, and so does text that fails to parse as
                // JSON.
                if (b64String.length() > 0) {
                    try {
                        byte[] data = Base64.decode(b64String.getBytes("UTF-8"), Base64.NO_WRAP);
                        json = new JSONObject(new String(data, "UTF-8"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                objIn.close();
            }
        } catch (IOException | ClassNotFoundException | ClassCastException | IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fileIn);
        }
        return json;
    }

    /**
     * 解析URL参数
     */
    public static Map parseQueryString(String query) {
        if (query != null) {
            Map<String, String> queryMap = new HashMap<String, String>();
            // Splits on "&" only when it appears after the first character; otherwise the whole
            // string is read as one pair.
            if (query.indexOf('&') > 0) {
                String[] queryArr = query.split("&");
                for (String itemKeyValue : queryArr) {
                    // The limit of 2 keeps later "=" signs in the value, so "t=a=b" maps "t" to
                    // "a=b". Parts without "=" are dropped, and for a repeated key the last value
                    // wins.
                    String[] item = itemKeyValue.split("=", 2);
                    // 参数值需要 URL 解码
                    if (item.length > 1) {
                        try {
                            String value = java.net.URLDecoder.decode(item[1], "utf-8");
                            if (value != null) {
                                queryMap.put(item[0], value);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                String[] item = query.split("=", 2);

                try {
                    // URLDecoder turns "+" into a space and decodes %xx sequences. For example,
                    // "a=1&b=x%20y&c" gives {a=1, b=x y}, with "c" dropped.
                    String value = item.length > 1 ? java.net.URLDecoder.decode(item[1], "utf-8") : null;
                    if (value != null) {
                        queryMap.put(item[0], value);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return queryMap;
        }
        // A null query gives an empty map, so callers never receive null.
        return new HashMap<String, String>();
    }

    /**
     * 读取文件
     */
    public static byte[] readFileBytes(String path) {
        FileInputStream inputStream = null;
        try {
            File file = new File(path);
            inputStream = new FileInputStream(file);

            ByteArrayOutputStream output = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int len;
            // Copies the file in 1024-byte chunks until read returns -1.
            while ((len = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }

            inputStream.close();
            output.close();

            return output.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(inputStream);
        }
        // Reached only after a missing file or a read error, so null means the file couldn't be
        // read.
        return null;
    }

    /**
     * json 转为 Map
     */
    public static Map<String, Object> jsonToMap(String content) throws JSONException {
        JSONObject jsonObj = new JSONObject(content);
        Map<String, Object> result = new HashMap<String, Object>();
        for (Iterator<?> iterator = jsonObj.keys(); iterator.hasNext(); ) {
            String key = (String) iterator.next();
            // Only top-level keys are copied. Nested values stay as JSONObject or JSONArray, and
            // JSON null stays as JSONObject.NULL.
            result.put(key, jsonObj.get(key));
        }
        return result;
    }

    /**
     * Accepts null, and logs an IOException from close instead of throwing it, so cleanup in
     * finally blocks never fails.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
