/*
 * Reads device, app, network, storage, battery and locale facts through Android system services
 * and returns them as strings, numbers or small JSON objects for the SDK to report. All methods
 * are static and independent of each other. Many catch exceptions and fall back to "", 0, -1 or an
 * empty JSON object instead of throwing. resolveDeviceId and getAndroidId share state with the
 * Dorrarex preferences store: they return a cached value when one is present, and store a newly
 * read non-empty one. getNetworkTypeCode relies on getMobileNetworkGeneration, and getMacAddress2
 * relies on getWlan0MacAddress as a fallback.
 */
package com.dorrarex.SDK;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebSettings;

import java.io.File;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    /**
     * Parses a decimal string and returns 0 instead of throwing when it is null or not a number;
     * for example "26" gives 26 and "2a" gives 0.
     */
    private static int parseIntSafe(String str) {
        int result = 0;
        try {
            result = Integer.parseInt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getPlatformName() {
        return "Android";
    }

    /**
     * Returns the device ID cached in the preferences store if it is non-empty. Otherwise it asks
     * TelephonyManager.getDeviceId and caches that value only when it is non-empty. A telephony
     * failure is logged at debug level, and a failure reaching the store is logged as a warning.
     * In every case the last value read is returned, which can be null when the system returns
     * null.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String resolveDeviceId(final Context context) {
        String deviceId = "";
        try {
            deviceId = Dorrarex.sharedInstance().getPrefsStore()
                    .getDeviceId();
            if (deviceId != null && deviceId.length() > 0) {
                return deviceId;
            }
            try {
                //getDeviceId() will return the IMEI, MEID or ESN number. This is mainly used on GSM and CDMA phones to identify them.
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);

                deviceId = tm.getDeviceId();
                if (deviceId != null && deviceId.length() > 0) {
                    Dorrarex.sharedInstance().getPrefsStore()
                            .setDeviceId(deviceId);
                    return deviceId;
                }

            } catch (Exception e) {
                Logger.debug("Dorrarex", e.getMessage());
            }
        } catch (Throwable t) {
            Logger.warn("Dorrarex", "Device resolution cannot be determined");
        }
        return deviceId;
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;

    }

    /**
     * Returns an empty object when there is no telephony service, no cell location, or an
     * exception. A location that is neither GSM nor CDMA still gets all four keys, each set to 0.
     */
    public static JSONObject getCellInfo(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        JSONObject js = new JSONObject();
        try {
            if (null == telephonyManager) {
                return js;
            }

            int mcc = 0;
            int mnc = 0;
            int mcid = 0;
            int lac = 0;
            CellLocation cellLocation = telephonyManager.getCellLocation();
            if (null == cellLocation) {
                return js;
            }
            if (cellLocation instanceof GsmCellLocation) {
                GsmCellLocation gcl = (GsmCellLocation) cellLocation;
                lac = gcl.getLac();
                String operator = telephonyManager.getNetworkOperator();
                // The operator string starts with the three-digit country code, followed by the
                // network code. For example, "310260" gives mcc 310 and mnc 26, because only the
                // characters at positions 3 and 4 are read for the network code.
                if (null != operator && operator.length() >= 5) {
                    mcc = parseIntSafe(operator.substring(0, 3));
                    mnc = parseIntSafe(operator.substring(3, 5));
                }
                mcid = gcl.getCid();
            } else if (cellLocation instanceof CdmaCellLocation) {
                CdmaCellLocation ccl = (CdmaCellLocation) cellLocation;
                // For CDMA, the cell, area and network fields come from the base station, network
                // and system IDs; only the country code is taken from the operator string.
                mcid = ccl.getBaseStationId();
                lac = ccl.getNetworkId();
                mnc = ccl.getSystemId();
                String operator = telephonyManager.getNetworkOperator();
                if (null != operator && operator.length() >= 5) {
                    mcc = parseIntSafe(operator.substring(0, 3));
                }
            }
            try {
                js.put("mcc", mcc);
                js.put("mnc", mnc);
                js.put("mcid", mcid);
                js.put("lac", lac);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {

        }
        return js;
    }

    /**
     * Needs Dorrarex to already hold a context. On API 17 and later it uses the WebView default
     * user agent, and earlier it uses the "http.agent" system property. If the result is empty,
     * the pre-17 path builds "(os.name/os.version/os.arch;java.version)" from JVM properties.
     */
    public static String getUserAgent() {

        Context context = Dorrarex.sharedInstance().getContext();

        String userAgent="";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            userAgent = WebSettings.getDefaultUserAgent(context);
        } else {
            userAgent = System.getProperty("http.agent");
        }
        if (TextUtils.isEmpty(userAgent)){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                userAgent = WebSettings.getDefaultUserAgent(context);
            }else{
                StringBuffer sb = new StringBuffer();
                sb.append("(");
                sb.append(System.getProperty("os.name"));
                sb.append("/");
                sb.append(System.getProperty("os.version"));
                sb.append("/");
                sb.append(System.getProperty("os.arch"));
                sb.append(";");
                sb.append(System.getProperty("java.version"));
                sb.append(")");
                userAgent =  sb.toString();
            }
        }

        return userAgent;
    }

    /**
     * Returns "" only when the lookup throws; a null serial from the system is passed back
     * unchanged.
     */
    @SuppressLint("MissingPermission")
    public static String getSimSerial(final Context context) {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getSimSerialNumber();

        } catch (Exception e) {
            Logger.debug("Dorrarex", "Device resolution cannot be determined");
        }
        return deviceId;
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    /**
     * Static synchronized, so concurrent callers serialize on the class. It reads the Wi-Fi MAC
     * from WifiManager and trims it. When the value equals the placeholder, it uses the wlan0
     * interface instead, which can also yield null. Any exception, including a null connection
     * info or a null address, gives "".
     */
    public static synchronized String getMacAddress2(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wm.getConnectionInfo();
            String macAddress = wifiInfo.getMacAddress();

            // newer Android versions report a fixed placeholder address here
            if (macAddress.trim().equals("02:00:00:00:00:00")) {
                return getWlan0MacAddress();
            }

            return macAddress.trim();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    /**
     * Same caching pattern as resolveDeviceId, but the value comes from
     * Settings.Secure.ANDROID_ID. An exception is logged, and whatever was last read is returned.
     */
    public static String getAndroidId(final Context context) {
        String androidId = "";
        try {
            androidId = Dorrarex.sharedInstance().getPrefsStore().getAndroidId();
            if (androidId != null && androidId.length() > 0)
                return androidId;

            androidId = android.provider.Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);

            if (androidId != null && androidId.length() > 0) {
                Dorrarex.sharedInstance().getPrefsStore().setAndroidId(androidId);
            }


        } catch (Exception e) {
            Logger.debug("Dorrarex", "Device resolution cannot be determined");
        }
        return androidId;
    }

    public static String getProductName() {
        return android.os.Build.PRODUCT;
    }

    /**
     * Puts the display width and height in pixels. On API 17 and later, getRealMetrics reports the
     * full display, while getMetrics on older versions may leave out areas such as the navigation
     * bar. On failure, the returned object may be empty.
     */
    public static JSONObject getScreenInfo(Context context) {
        JSONObject jSONObject = new JSONObject();
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(
                    Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            } else {
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            }
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;
            jSONObject.put("width", screenWidth);
            jSONObject.put("height", screenHeight);
            return jSONObject;
        } catch (Throwable t) {
            Logger.debug("Dorrarex", "Device resolution cannot be determined");
        }
        return jSONObject;
    }

    /**
     * Returns the display density in dpi unchanged, whether or not it is one of the listed
     * standard values.
     */
    protected static int getDensityDpi(Context context) {
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        if (densityDpi != 120 && densityDpi != 160 && densityDpi != 213 && densityDpi != 240
                && densityDpi != 320 && densityDpi != 400 && densityDpi != 480 && densityDpi != 640) {
            // non-standard density; the value is still returned unchanged
            String densityText = "" + densityDpi;
        }
        return densityDpi;
    }

    /**
     * return available size of internal storage unit, the unit is byte.
     *
     * @return long
     */
    public static long getAvailableStorageSize() {
        // Free bytes on the data partition, computed as available blocks times block size in long
        // arithmetic. For example, 2,000,000 blocks of 4096 bytes give 8,192,000,000 without int
        // overflow.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * Returns 1 only when the state is exactly MEDIA_MOUNTED; a read-only mount or any other state
     * gives 0.
     */
    public static int getExternalStorageState() {
        int status = 0;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            status = 1;
        } else {
            status = 0;
        }
        return status;
    }

    /**
     * Returns 0 when there is no active network, the network is not connected, the type is not
     * listed, or an exception occurs. Wi-Fi gives 1. Mobile gives the generation from
     * getMobileNetworkGeneration (2, 3, 4, or 0 when unclassified), so Wi-Fi and mobile codes
     * never coincide.
     */
    public static Number getNetworkTypeCode(Context context) {
        Number networkType = 0;

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni == null) {
                return 0;
            }
            if (ni.isConnected()) {
                String type = ni.getTypeName();
                if (type.equalsIgnoreCase("WIFI")) {
                    return 1;
                } else if (type.equalsIgnoreCase("MOBILE")) {
                    networkType = getMobileNetworkGeneration(context);
                } else {
                    networkType = 0;
                }
            }
        } catch (Exception e) {
            return 0;
        }

        return networkType;
    }

    /**
     * Returns the total external storage in bytes.
     *
     * @return external storage in bytes
     */
    public static long getExternalStorageTotal() {
        // Counts total bytes only when external storage is mounted; for example, 10,000,000 blocks
        // of 4096 bytes give 40,960,000,000.
        if (getExternalStorageState() == 1) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            return 0;
        }
    }

    /**
     * Returns "" when there is no telephony service, the operator name is empty or null, or any
     * exception occurs.
     */
    public static String getCarrierName(final Context context) {
        String carrierName = "";
        try {
            TelephonyManager manager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                carrierName = manager.getNetworkOperatorName();
            }

            if (carrierName == null || carrierName.length() == 0) {
                try {
                    Logger.debug("Dorrarex", "No carrier found");
                } catch (Exception e) {
                }
                carrierName = "";
            }

        } catch (Exception e) {
        }

        return carrierName;
    }

    /**
     * Uppercases the default locale's language, so en_US gives "EN".
     */
    public static String getLanguage2() {
        return Locale.getDefault().getLanguage().toUpperCase();
    }

    /**
     * Returns the app's display label from its ApplicationInfo, or "" when the package info cannot
     * be found.
     */
    public static String getAppName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.loadLabel(context.getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("Dorrarex", ErrorCode.CONFIG_NO_PACKAGE_NAME_FOUND.toString(),
                    e.getMessage());
        }
        return "";
    }

    /**
     * Uppercases the default locale's country, so en_US gives "US".
     */
    public static String getCountry2() {
        return Locale.getDefault().getCountry().toUpperCase();
    }

    public static String getPackageName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("Dorrarex", ErrorCode.CONFIG_NO_PACKAGE_NAME_FOUND.toString(),
                    e.getMessage());
            return "";
        }
    }

    /**
     * Returns the manifest versionName, or "" when the package is not found; versionName itself
     * may be null if the manifest sets none.
     */
    public static String getAppVersion(Context context) {
        String appVersion = "";
        try {
            String packageName = context.getPackageName();

            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    packageName, 0);
            appVersion = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("Dorrarex", ErrorCode.CONFIG_ERROR_NO_APP_VERSION.toString(),
                    e.getMessage());
        }

        return appVersion;
    }

    /**
     * Returns true when an su binary exists at either of the two fixed paths; su installed
     * anywhere else is not detected.
     */
    public static boolean isRooted() {
        boolean ret = false;

        try {
            String suSbin = "/system/bin/su";
            String suXbin = "/system/xbin/su";

            File fbin = new File(suSbin);
            File fxbin = new File(suXbin);

            ret = false;

            if (fbin.exists()) {
                ret = true;
            }

            if (fxbin.exists()) {
                ret = true;
            }
        } catch (Exception e) {

            // if all else fails, assume no root access
            ret = false;
        }
        return ret;
    }

    /**
     * Finds the interface named wlan0 (case-insensitive) and formats its hardware address as
     * colon-separated uppercase hex pairs. Returns null if wlan0 has no hardware address, and ""
     * if there is no wlan0 or enumeration throws.
     */
    private static String getWlan0MacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections
                    .list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0"))
                    continue;
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) {
                    return null;
                }
                StringBuilder buf = new StringBuilder();
                for (byte b : mac) {
                    // %02X on a byte prints its unsigned value, so bytes 0x0A and 0xBC (-68) give
                    // "0A:BC:" rather than a sign-extended form.
                    buf.append(String.format("%02X:", b));
                }
                // Removes the trailing colon left after the last pair; the length guard covers an
                // empty address.
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString();
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Also reports muted when reading the volume throws, because getVolumePercent returns 0 in
     * that case.
     */
    public static boolean isVolumeMuted(Context context) {
        return getVolumePercent(context) == 0;
    }

    /**
     * Music stream level as a whole percentage of its maximum, truncated; for example, level 7 of
     * 15 is 46.67, returned as 46. Exceptions give 0.
     */
    public static int getVolumePercent(Context context) {
        try {
            final int ttsStream = AudioManager.STREAM_MUSIC;
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int volumeLevel = audioManager.getStreamVolume(ttsStream);
            int maxLevel = audioManager.getStreamMaxVolume(ttsStream);
            double percentage = (1.0 * volumeLevel) * 100 / (1.0 * maxLevel);
            return (int) percentage;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Ignores the context and returns the external storage total, which is 0 when external storage
     * is not mounted.
     */
    public static long getStorageTotal(Context context) {
        return getExternalStorageTotal();
    }

    /**
     * registerReceiver with a null receiver registers nothing and returns the last sticky
     * ACTION_BATTERY_CHANGED intent. A null intent makes getIntExtra throw; that is caught and
     * leaves the status at -1, so the result stays "UnKnow" for that case and for any status other
     * than the three checked.
     */
    public static String getBatteryStatus(final Context context) {
        String status = "UnKnow";

        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int batteryState = -1;
        try {
            batteryState = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        } catch (Exception e) {

        }


        // Are we charging / charged?
        boolean isCharging = (batteryState == 2);
        boolean isFull = (batteryState == BatteryManager.BATTERY_STATUS_FULL);
        boolean isUnplugged = (batteryState == BatteryManager.BATTERY_STATUS_DISCHARGING);

        if (isCharging)
            status = "Charging";
        else if (isFull)
            status = "Full";
        else if (isUnplugged)
            status = "Unplugged";

        return status;

    }

    /**
     * Returns a fraction of the scale, not a percentage; for example, level 45 with scale 100
     * gives 0.45. It stays -1 when the battery intent is unavailable.
     */
    public static float getBatteryLevel(final Context context) {
        float batteryLevel = -1;
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        try {
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            batteryLevel = level / (float) scale;
        } catch (Exception e) {
        }

        return batteryLevel;

    }

    /**
     * On API 23 and later, calls PowerManager.isPowerSaveMode by reflection and returns 1 when it
     * reports true. Returns 0 on older versions or if the reflective call fails.
     */
    public static int getPowerSaveMode(Context context) {
        int powerSaveMode = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean state = false;
            try {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                Method method = pm.getClass().getMethod("isPowerSaveMode");
                state = (Boolean) method.invoke(pm);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (state) {
                powerSaveMode = 1;
            }
        }

        return powerSaveMode;
    }

    public static String getBuildFingerprint(final Context context) {
        return SystemPropertyReader.getSystemProperty(context, "ro.build.fingerprint");
    }

    public static String getTimeZone(final Context context) {
        String timeZone = "";
        timeZone = SystemPropertyReader.getSystemProperty(context, "persist.sys.timezone");

        return timeZone;
    }

    /**
     * Maps the telephony network type to a generation number. GPRS, EDGE, CDMA, 1xRTT and iDEN
     * give 2. UMTS, EVDO 0/A/B, HSDPA, HSUPA, HSPA, eHRPD and HSPA+ give 3. LTE gives 4, and
     * UNKNOWN gives 0.
     */
    private static int getMobileNetworkGeneration(Context context) {
        int type = 0;

        try {

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int networkType = telephonyManager.getNetworkType();
            switch (networkType) {

                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    return 0;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return 2;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return 3;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return 2;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return 3;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return 2;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return 3;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return 2;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return 3;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return 4;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return 3;
            }

            // unlisted network types are classified by the active network's subtype name
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // A null active network throws here; that is caught, so the method returns 0, as it
            // does for any subtype other than the three names below.
            String subType = ni.getSubtypeName();
            if (subType.equalsIgnoreCase("TD-SCDMA")
                    || subType.equalsIgnoreCase("WCDMA")
                    || subType.equalsIgnoreCase("CDMA2000")) {
                return 3;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return type;
    }

    /**
     * The mobile country and network code of the current operator, e.g. "46000", or "".
     */
    public static String getMc(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm == null ? null : tm.getNetworkOperator();
            return operator == null ? "" : operator;
        } catch (Exception e) {
            return "";
        }
    }
}
