/*
 * Builds the app and device JSON objects sent with ad requests. Almost every field takes the value
 * set on AdInfoManager's ad params and falls back to a DeviceInfo lookup only when that value is
 * unset, so a host app can override what the SDK reports. buildDeviceInfo nests the result of
 * buildExtInfo, which goes through buildDorrarexInfo down to buildAndroidInfo. Each builder fills
 * a HashMap and converts it at the end, so key order in the JSON is not fixed.
 */
package com.dorrarex.SDK;

import android.content.Context;
import android.location.Location;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoBuilder {
        /**
         * App section. appID falls back to the ID from Dorrarex's app info, while name, bundle and
         * version fall back to values that DeviceInfo reads from the context. A null ad param
         * counts as unset; an empty string does not.
         */
        public static JSONObject buildAppInfo(Context context) {
            Map<String, Object> params = new HashMap<>();
            params.put("appID", AdInfoManager.getInstance().getAdParams().getAppId() != null ? AdInfoManager.getInstance().getAdParams().getAppId() : Dorrarex.sharedInstance().getAppInfo().getAppId());
            params.put("appName", AdInfoManager.getInstance().getAdParams().getAppName() != null ? AdInfoManager.getInstance().getAdParams().getAppName() : DeviceInfo.getAppName(context));
            params.put("bundle", AdInfoManager.getInstance().getAdParams().getBundle() != null ? AdInfoManager.getInstance().getAdParams().getBundle() : DeviceInfo.getPackageName(context));
            params.put("appVer", AdInfoManager.getInstance().getAdParams().getAppVersion() != null ? AdInfoManager.getInstance().getAdParams().getAppVersion() : DeviceInfo.getAppVersion(context));
            return new JSONObject(params);
        }

        /**
         * Device section. Unlike the string fields, diskSize treats any value of 0 or less as
         * unset, so a param of 0 reports DeviceInfo's total storage instead. os is always the
         * literal Android, and dpi is sent as a string.
         */
        public static JSONObject buildDeviceInfo(Context context) {
            Map<String, Object> device = new HashMap<>();
            device.put("make", AdInfoManager.getInstance().getAdParams().getMake() != null ? AdInfoManager.getInstance().getAdParams().getMake() : DeviceInfo.getManufacturer());
            device.put("model", AdInfoManager.getInstance().getAdParams().getModel() != null ? AdInfoManager.getInstance().getAdParams().getModel() : DeviceInfo.getDeviceModel());
            device.put("os", "Android");
            device.put("ua", DeviceInfo.getUserAgent());
            device.put("model", AdInfoManager.getInstance().getAdParams().getModel() != null ? AdInfoManager.getInstance().getAdParams().getModel() : DeviceInfo.getDeviceModel());
            device.put("product", DeviceInfo.getProductName());
            device.put("osv", AdInfoManager.getInstance().getAdParams().getOsVersion() != null ? AdInfoManager.getInstance().getAdParams().getOsVersion() : DeviceInfo.getOsVersion());
            device.put("dpi", String.valueOf(DeviceInfo.getDensityDpi(context)));
            device.put("isRoot", DeviceInfo.isRooted());
            device.put("diskSize", AdInfoManager.getInstance().getAdParams().getDiskSize() > 0L ? AdInfoManager.getInstance().getAdParams().getDiskSize() : DeviceInfo.getStorageTotal(context));
            device.put("screen", AdInfoManager.getInstance().getAdParams().getScreen() != null ? AdInfoManager.getInstance().getAdParams().getScreen() : DeviceInfo.getScreenInfo(context));
            device.put("screen", AdInfoManager.getInstance().getAdParams().getScreen() != null ? AdInfoManager.getInstance().getAdParams().getScreen() : DeviceInfo.getScreenInfo(context));
            device.put("ext", buildExtInfo(context));
            device.put("carrier", AdInfoManager.getInstance().getAdParams().getCarrier() != null ? AdInfoManager.getInstance().getAdParams().getCarrier() : DeviceInfo.getCarrierName(context));
            device.put("country", DeviceInfo.getCountry2());
            // Location comes only from the ad params, with no device fallback. When it is set it
            // is sent as one string: for example, latitude 31.2 and longitude 121.5 give
            // {31.2,121.5}. With no location the key is left out.
            Location location = AdInfoManager.getInstance().getAdParams().getLocation();
            if(location != null) {
                device.put("location", "{" + location.getLatitude() + "," + location.getLongitude() + "}");
            }
            device.put("cellInfo", AdInfoManager.getInstance().getAdParams().getCellInfo() != null ? AdInfoManager.getInstance().getAdParams().getCellInfo() : DeviceInfo.getCellInfo(context));
            // The SDK version name and code are fixed literals here, not read from the host app.
            device.put("sdkVer", "2.5.2");
            device.put("sdkVerCode", 387);
            return new JSONObject(device);
        }

        /**
         * Nests as {"dorrarex":{"android":{...}}}. A JSONException yields an empty object.
         */
        public static JSONObject buildExtInfo(Context context) {
            JSONObject postObj = new JSONObject();
            try {
                postObj.putOpt("dorrarex", buildDorrarexInfo(context));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return postObj;
        }

        /**
         * Wraps the Android details under the key android; a JSONException is printed and the
         * object stays empty.
         */
        public static JSONObject buildDorrarexInfo(Context context) {
            JSONObject postObj = new JSONObject();
            try {
                postObj.putOpt("android", buildAndroidInfo(context));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return postObj;
        }

        /**
         * Android section of ext. Overrides use the same null check as above, except volume, where
         * -1 marks the param as unset and DeviceInfo's volume percentage is used instead. sound is
         * always taken from the params with no fallback, and the battery, language, storage, SD
         * card and power save fields always come from DeviceInfo.
         */
        public static JSONObject buildAndroidInfo(Context context) {
            Map<String, Object> android = new HashMap<>();
            android.put("sound", AdInfoManager.getInstance().getAdParams().getSound());
            android.put("volume", AdInfoManager.getInstance().getAdParams().getVolume() != -1 ? AdInfoManager.getInstance().getAdParams().getVolume() : DeviceInfo.getVolumePercent(context));
            android.put("battery_state", DeviceInfo.getBatteryStatus(context));
            android.put("battery_level", DeviceInfo.getBatteryLevel(context));
            android.put("language", DeviceInfo.getLanguage2());
            android.put("network", AdInfoManager.getInstance().getAdParams().getNetwork() != null ? AdInfoManager.getInstance().getAdParams().getNetwork() : DeviceInfo.getNetworkTypeCode(context));
            android.put("storage_bytes_available", DeviceInfo.getAvailableStorageSize());
            android.put("sd_card_available", DeviceInfo.getExternalStorageState());
            android.put("battery_saver_enabled", DeviceInfo.getPowerSaveMode(context));
            android.put("imei", AdInfoManager.getInstance().getAdParams().getImei() != null ? AdInfoManager.getInstance().getAdParams().getImei() : DeviceInfo.resolveDeviceId(context));
            android.put("imsi", AdInfoManager.getInstance().getAdParams().getImsi() != null ? AdInfoManager.getInstance().getAdParams().getImsi() : DeviceInfo.getSimSerial(context));
            android.put("mac", AdInfoManager.getInstance().getAdParams().getMac() != null ? AdInfoManager.getInstance().getAdParams().getMac() : DeviceInfo.getMacAddress2(context));
            // gaid is filled only when the helper reports its ID as type ADVERTISING_ID; for any
            // other type the map gets a null value for gaid.
            android.put("gaid", (Dorrarex.sharedInstance().getAdvertisingIdHelper().getIdType() == AdvertisingIdHelper.IdType.ADVERTISING_ID) ? Dorrarex.sharedInstance().getAdvertisingIdHelper().getId() : null);
            android.put("android_id", AdInfoManager.getInstance().getAdParams().getAndroidId() != null ? AdInfoManager.getInstance().getAdParams().getAndroidId() : DeviceInfo.getAndroidId(context));
            android.put("os_name", AdInfoManager.getInstance().getAdParams().getOsName() != null ? AdInfoManager.getInstance().getAdParams().getOsName() : DeviceInfo.getBuildFingerprint(context));
            String timezone = AdInfoManager.getInstance().getAdParams().getTimeZone() != null ? AdInfoManager.getInstance().getAdParams().getTimeZone() : DeviceInfo.getTimeZone(context);
            android.put("time_zone", timezone);
            return new JSONObject(android);
        }
}
