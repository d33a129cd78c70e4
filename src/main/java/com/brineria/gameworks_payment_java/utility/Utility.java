/*
 * Static helpers shared by the payment code, with no state between calls. They cover a
 * network-presence check, reading streams and app-private files into memory, Gson-based JSON
 * conversion, string joining and price-to-cent conversion. Asset reading, Base64, CRC and device
 * values are delegated to GWCoreUtils, and the capitalized and lower-case names with the same
 * meaning call the same code.
 */
package com.brineria.gameworks_payment_java.utility;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.brineria.gwjniutils.gwcoreutils.GWCoreUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class Utility {
    /**
     * Returns true only when an active NetworkInfo exists; a null context or any exception gives
     * false, and whether that network is actually connected is not checked.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            try {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (mNetworkInfo != null) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Reads the whole stream in 1024-byte chunks, closes the stream and decodes the bytes with the
     * platform default charset; any read error is logged under "Network" and null is returned.
     */
    public static String StreamToString(InputStream is) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int i;
            // Read bytes from the input stream and write them to the array
            // output stream
            while ((i = is.read(buffer)) != -1) {
                bo.write(buffer, 0, i);
            }

            bo.close();
            is.close();

            byte[] arr = bo.toByteArray();
            String str = new String(arr);
            return str;
        }
        catch (Exception ex) {
            Log.e("Network", ex.toString());
        }
        return null;
    }

    public static String ReadTextFileFromAssets(Context context, String name){
        return readTextFileFromAssets(context, name);
    }

    public static String readTextFileFromAssets(Context context, String name){
        return GWCoreUtils.readTextFileFromAssets(context, name);
    }

    public static String encodeBase64(String keystr) {
        return GWCoreUtils.encodeBase64(keystr);
    }

    public static String EncodeBase64(String keystr) {
        return encodeBase64(keystr);
    }

    public static String decodeBase64(String keystr) {
        return GWCoreUtils.decodeBase64(keystr);
    }

    public static String DecodeBase64(String keystr) {
        return decodeBase64(keystr);
    }

    public static String ConvPriceToCent(String priceString) {
        // Null, blank and the exact text "0" short-circuit to "0"; other text that BigDecimal
        // cannot parse throws NumberFormatException to the caller.
        if (priceString == null || "".equals(priceString.trim()) || "0".equals(priceString)) {
            return "0";
        }

        if (priceString.indexOf(",") != -1) {
            // Commas are treated as thousands separators and removed, so "1,234.5" becomes
            // "1234.5".
            priceString = priceString.replace(",", "");
        }
        // The "0.00" pattern always yields two decimals, e.g. "1234.5" formats as "1234.50" with
        // the point at index 4 in a length-7 string, giving _pos_len 3 and the else branch, whose
        // result is 123450.
        DecimalFormat df = new DecimalFormat("0.00");
        BigDecimal bd = new BigDecimal(priceString);
        String text = df.format(bd);
        int pos = text.indexOf(".");
        StringBuffer _result = new StringBuffer();

        int _text_len = text.length();

        if (pos == -1) {
            _result.append(text);
            _result.append("00");
        } else {
            int _pos_len = _text_len - pos;
            if (_pos_len == 1) {
                // Long.parseLong drops leading zeros, so "0.50" becomes "050" and then 50.
                _result.append(Long.parseLong(text.replace(".", "")));
                _result.append("00");
            } else if (_pos_len == 2) {
                _result.append(Long.parseLong(text.replace(".", "")));
                _result.append("0");
            } else {
                _result.append(Long.parseLong(text.replace(".", "")));
            }
        }

        return _result.toString();
    }


    public static HashMap<String, String> JsonMapConverter(String data) {
        Gson gson = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .create();

        // The anonymous TypeToken subclass keeps the generic HashMap<String, String> type, which a
        // plain Class object cannot carry.
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        HashMap<String, String> result = gson.fromJson(data, type);

        return result;
    }

    public static <T> T JsonDeserialize(String data, Class<T> clazz) {

        Gson gson = new Gson();
        // Gson fills the fields of clazz by reflection, so nested generic fields follow their
        // declared types.
        T t = gson.fromJson(data, clazz);
        return t;
    }

    /**
     * Puts the delimiter between elements and not after the last, e.g. "," with {"a","b","c"}
     * gives "a,b,c"; an empty array gives an empty string.
     */
    public static String StringJoin(String delimiter, String[] args) {
        StringBuffer str_buffer = new StringBuffer();
        for (int i = 0; i < args.length; i++) {
            if (i == args.length - 1)
                str_buffer.append(args[i]);
            else {
                str_buffer.append(args[i]).append(delimiter);
            }
        }
        return new String(str_buffer);
    }

    public static String StringJoin(String delimiter, List<String> list) {
        // Unlike the array overload, a null list is accepted and gives an empty string.
        if (list == null)
            return new String("");
        StringBuffer str_buffer = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1)
                str_buffer.append(list.get(i));
            else {
                str_buffer.append(list.get(i)).append(delimiter);
            }
        }
        return new String(str_buffer);
    }

    public static String JsonSerialize(Object src, Boolean pretty_print) {
        if (pretty_print) {
            Gson gson = new GsonBuilder()
                    .enableComplexMapKeySerialization()
                    .setPrettyPrinting()
                    .setPrettyPrinting()
                    .create();
            return gson.toJson(src).toString();
        } else {
            Gson gson = new GsonBuilder()
                    .enableComplexMapKeySerialization()
                    .create();
            return gson.toJson(src).toString();
        }

    }

    public static byte[] LoadFromData(Context context, String file_name) {
        try {
            // Reads the named file from the app's private files directory; a missing file or any
            // read error returns null instead of throwing.
            FileInputStream fin = context.openFileInput(file_name);
            ByteArrayOutputStream byte_out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int i;
            // Read bytes from the input stream and write them to the array
            // output stream
            while ((i = fin.read(buffer)) != -1) {
                byte_out.write(buffer, 0, i);
            }
            byte[] arr = byte_out.toByteArray();
            byte_out.close();
            fin.close();
            return arr;
        } catch (Exception ex) {
            return null;
        }
    }

    public static void SaveToData(Context context, byte[] arr, String file_name) {
        try {
            // MODE_PRIVATE replaces any existing file of that name, so LoadFromData later returns
            // exactly these bytes; write errors are only printed, never reported to the caller.
            FileOutputStream fos = context.openFileOutput(file_name, Context.MODE_PRIVATE);
            fos.write(arr);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both device CRC names return the same GWCoreUtils value.
     */
    public static String GetFakeDeviceCRC() {
        return getDeviceCRC();
    }

    public static String getDeviceCRC() {
        return GWCoreUtils.getDeviceCRC();
    }

    public static long getCRC32(String str) {
        return GWCoreUtils.getCRC32(str);
    }

    public static long getCRC32(byte[] arr) {
        return GWCoreUtils.getCRC32(arr);
    }

    public static String GetAppName(Context context) {
        return GWCoreUtils.getAppName(context);
    }

    public static boolean isLandscape(Activity activity) {
        // Only ORIENTATION_LANDSCAPE counts; portrait and undefined orientations return false.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        }

        return false;
    }

    public static boolean isDebugVersion(Context context) {
        return GWCoreUtils.isDebugVersion(context);
    }
}
