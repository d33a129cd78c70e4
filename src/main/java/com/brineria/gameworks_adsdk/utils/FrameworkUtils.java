/*
 * Static helpers shared by the SDK: numeric clamping, connectivity checks, stream reading, file
 * reading and writing in app-private storage and assets, Base64 and Gson JSON conversion, string
 * joining, CRC32 hashing, a device identifier built from build properties, and orientation and
 * debug-flag checks. The helpers stand alone except for the identifier chain, where getFakeIMEI
 * combines build fields and getCpuDevice into a UUID that GetDeviceCRC hashes again. Many helpers
 * catch their own exceptions and return a fallback such as null, an empty string or false.
 */
package com.brineria.gameworks_adsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.zip.CRC32;

//常用工具函数
public class FrameworkUtils
{
    //整型数取下限上限
    static public int MathClamp( int value, int min, int max )
    {
        // If min exceeds max, the result is min; with value 15 and range 0..10, min(10,15)=10,
        // then max(0,10)=10.
        return Math.max( min, Math.min(max,value) );
    }

    //浮点数小数取下限上限
    static public float MathClamp( float value, float min, float max )
    {
        return Math.max( min, Math.min(max, value) );
    }

    /**
     * Returns false for a null context, no active network, or any exception; otherwise it returns
     * the active network's isAvailable() flag.
     */
    static public boolean isNetworkConnected( Context context )
    {
        try {
            if (context != null) {
                ConnectivityManager manager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));

                NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
                if (activeNetwork != null)
                    return activeNetwork.isAvailable();
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return false;
    }

    //文件流转文本流
    public static String StreamToString( InputStream input )
    {
        // Reads 1024-byte chunks until end of stream, closes the input, and decodes the bytes with
        // the platform default charset; any failure is logged and yields null.
        try
        {
            ByteArrayOutputStream outstr = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = input.read(buffer)) != -1) {
                outstr.write(buffer, 0, len);
            }
            outstr.close();
            input.close();
            byte[] data = outstr.toByteArray();
            return new String(data);
        }catch( Exception exception ){
            Log.e("Network",exception.toString() );
        }
        return null;
    }

    //读内部存储文件转成String
    public static String ReadTextFileFromInternalData(Context context,String path ) {

        // Every line is re-terminated with "\n", so a file ending without a newline gains one; on
        // IOException the result is "" even if some lines were read.
        String fileContents="";
        try {
            InputStream is = context.openFileInput(path);
            InputStreamReader inputStreamReader = new InputStreamReader( is, "UTF-8");
            BufferedReader br = new BufferedReader(inputStreamReader);
            String receiveString="";
            StringBuffer stringBuffer = new StringBuffer("");
            while ((receiveString = br.readLine()) != null ) {
                stringBuffer.append(receiveString);
                stringBuffer.append( "\n" );
            }
            fileContents = stringBuffer.toString();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileContents;
    }

    //String写入内部存储文件
    public static void WriteTextFileToInternalData( Context context,String path,String contents )
    {
        try
        {
            // MODE_PRIVATE creates the file or replaces its existing contents; failures are only
            // printed.
            FileOutputStream outputStream= context.openFileOutput(path, Context.MODE_PRIVATE);
            OutputStreamWriter writer = new OutputStreamWriter( outputStream, "UTF-8");
            writer.write( contents );
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //读assets文件，转换成String（注：路径中文件夹名字无需提供"/assets/"）
    public static String ReadTextFileFromAssets(Context context,String path ){
        String fileContents="";
        // try-with-resources closes the asset stream on both the return path and the exception
        // path; a missing asset yields "".
        try (InputStream is = context.getResources().getAssets().open(path)) {
            InputStreamReader inputStreamReader = new InputStreamReader( is, "UTF-8");
            BufferedReader br = new BufferedReader(inputStreamReader);
            String receiveString="";
            StringBuffer stringBuffer = new StringBuffer("");
            while ((receiveString = br.readLine()) != null) {
                stringBuffer.append(receiveString);
                stringBuffer.append( "\n" );
            }
            return stringBuffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileContents;
    }

    //base64编码
    public static String EncodeBase64( String text )
    {
        String base64Str = "";
        try {
            // Base64.DEFAULT wraps the output with line breaks, which postUrlRequest strips before
            // sending.
            base64Str = Base64.encodeToString(text.getBytes("UTF-8"),Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return base64Str;
    }

    //base64解码
    public static String DecodeBase64( String text )
    {
        // Turns the input into bytes with the platform default charset, then reads the decoded
        // bytes as UTF-8; malformed Base64 makes Base64.decode throw IllegalArgumentException,
        // which is not caught.
        byte[] base64decodeBytes= Base64.decode(text.getBytes(),Base64.DEFAULT);
        try {
            return new String( base64decodeBytes,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static HashMap<String,String> JsonMapConverter( String json )
    {
        // Any text not starting with "{", including text with leading whitespace or a JSON array,
        // yields an empty map; a null json throws NullPointerException.
        if( ! json.startsWith( "{" ) )
        {
            return new HashMap<String,String>();
        }
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.enableComplexMapKeySerialization().create();
        Type type = new TypeToken<HashMap<String,String>>(){}.getType();
        // Values must be JSON primitives to fit HashMap<String,String>; a nested object or array
        // as a value makes fromJson throw.
        HashMap<String,String> map = gson.fromJson( json, type );
        return map;
    }

    public static <T> T JsonDeserialize( String json, Class<T> type )
    {
        Gson gs = new Gson();
        return gs.fromJson( json,type );
    }

    public static String StringJoin(String separator, String[] strs ) {
        //使用StringBuffer
        //1.创建存放字符的StringBuffer
        StringBuffer sb = new StringBuffer();
        // The separator follows every element except the last, so {"a","b","c"} joined with ","
        // gives "a,b,c", and an empty array gives "".
        for (int index = 0; index < strs.length; index++) {
            if (index == strs.length - 1) {
                sb.append(strs[index]);
            } else {
                sb.append(strs[index]);
                sb.append(separator);
            }
        }
        String newS = new String(sb);
        return newS;
    }

    /**
     * A null list yields ""; otherwise the list is joined in the same way as the array version.
     */
    public static String StringJoin( String separator, List<String> strs ) {
        //使用StringBuffer
        if( strs == null )
        {
            String newS = new String("");
            return newS;
        }

        //1.创建存放字符的StringBuffer
        StringBuffer sb = new StringBuffer();
        for (int index = 0; index < strs.size(); index++) {
            if (index == strs.size() - 1) {
                sb.append(strs.get(index));
            } else {
                sb.append(strs.get(index));
                sb.append(separator);
            }
        }
        String newS = new String(sb);
        return newS;
    }

    public static String JsonSerialize( Object obj, Boolean pretty )
    {
        // pretty is a Boolean object, so null throws NullPointerException on unboxing. In both
        // branches, maps with object keys are written as arrays of key-value pairs, while
        // String-keyed maps stay plain JSON objects.
        if( pretty )
        {
            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting().setPrettyPrinting().create();
            String json = gson.toJson( obj ).toString();
            return json;
        }else{
            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
            String json = gson.toJson( obj ).toString();
            return json;
        }
    }

    //从内部存储文件读取byte[]
    public static byte[] LoadFromStorage(Context context,String key )
    {
        // Returns the whole file as bytes, or null on any failure, including a missing file, so
        // callers must check for null.
        FileInputStream inputStream = null;
        try {
            inputStream = context.openFileInput(key);

            ByteArrayOutputStream outstr = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outstr.write(buffer, 0, len);
            }
            byte[] data = outstr.toByteArray();
            outstr.close();
            inputStream.close();
            return data;
        }catch( Exception e )
        {
            return null;
        }
    }

    //保存byte[]到内部存储文件
    public static void SaveToStorage(Context context,byte[] data ,String key ) {
        try {
            // MODE_PRIVATE replaces any existing file under key; errors are printed and otherwise
            // ignored.
            FileOutputStream outputStream = context.openFileOutput(key, Context.MODE_PRIVATE);
            outputStream.write(data);
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取CPU型号
    private static String getCpuDevice()
    {
        String devid = Build.HARDWARE;
        // A Build.HARDWARE value shorter than two characters is replaced by "unknown".
        if( devid.length() < 2 )
        {
            devid = "unknown";
        }
        return devid;
    }

    //cpu serial
    private static String cpuSerial = "";

    //由设备信息生成假的设备标识
    private static String getFakeIMEI()
    {
        // Builds a UUID-form identifier from build properties alone, so repeated calls on the same
        // device and build return the same string.
        String FakeSerialId;
        String info0 = Build.BOARD,info1 = Build.BRAND,info2 = Build.DEVICE,info3 = Build.MANUFACTURER,info4 = Build.MODEL,info5 = Build.PRODUCT;

        // After the fixed prefix "35", each of the six build strings adds its length mod 10; a
        // brand of "google" (6 letters) adds the digit 6, giving eight characters in total.
        FakeSerialId = "35";
        FakeSerialId += info0.length() % 10;
        FakeSerialId += info1.length() % 10;
        FakeSerialId += info2.length() % 10;
        FakeSerialId += info3.length() % 10;
        FakeSerialId += info4.length() % 10;
        FakeSerialId += info5.length() % 10;

        try {
            // Build.SERIAL is read by reflection, so a missing field or a null value lands in the
            // catch below, which hashes the literal "serial" instead and does not append the
            // hardware name.
            String serial = Build.class.getField("SERIAL").get(null).toString();
            Log.d("FakeDevice", "got serial : " + serial);
            Log.d("FakeDevice", "got cpu : " + getCpuDevice() );
            Log.d("FakeDevice", "got devid : " + FakeSerialId );
            FakeSerialId += getCpuDevice();
            // Each UUID half holds a 32-bit CRC in a 64-bit field, so its upper 32 bits are zero;
            // a most-significant value of 0xabcdef01 prints as 00000000-abcd-ef01-...
            FakeSerialId = new UUID( getCRC32( FakeSerialId ), getCRC32( serial) ).toString() ;
            return FakeSerialId;
        } catch (Exception exception) {
            Log.d("FakeDevice", "no serial : " + "serial" );
            FakeSerialId = new UUID( getCRC32( FakeSerialId ), getCRC32( "serial") ).toString() ;
            return FakeSerialId;
        }
    }

    /**
     * Hashes the UUID string from getFakeIMEI once more with CRC32 and formats it as eight
     * lowercase hex digits, since a CRC32 value fits in 32 bits.
     */
    public static String GetDeviceCRC()
    {
        String did = getFakeIMEI();
        long ll = -1;
        try {
            ll = getCRC32( did.getBytes( "UTF-8" ) );
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return String.format( "%08x", ll );
    }

    /**
     * Hashes the UTF-8 bytes and formats the CRC as lowercase hex, zero-padded on the left to
     * eight digits.
     */
    public static String GetCRC32( String content )
    {
        long ll = -1;
        try {
            ll = getCRC32( content.getBytes( "UTF-8" ) );
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return String.format( "%08x", ll );
    }

    public static String GetCRC32( byte[] content )
    {
        return String.format( "%08x", getCRC32( content ) );
    }

    private static long getCRC32( String data )
    {
        byte[] content;
        try{
            content = data.getBytes( "UTF-8");
        }catch( Exception e ){
            content = new byte[8];
        }
        CRC32 crc = new CRC32();
        crc.update( content );
        return crc.getValue();
    }

    private static long getCRC32( byte[] data )
    {
        CRC32 crc = new CRC32();
        crc.update( data );
        return crc.getValue();
    }

    //是否横屏游戏
    public static boolean isLandscape( Activity activity )
    {
        // Reads the current configuration, so the answer reflects the orientation at call time;
        // portrait or undefined orientation counts as not landscape.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isDebugVersion( Context context )
    {
        try {
            // Any exception, such as one from a null context, is printed, and the method returns
            // false.
            if ((context.getApplicationInfo().flags & 2) != 0)
                return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
