/*
 * Writes SDK log lines under the tag "GWADsdk"; debug lines depend on a process-wide flag that
 * starts enabled, while warnings and errors are always written.
 */
package com.brineria.gameworks_adsdk.utils;

//简易的Log函数
public class GLog
{
    private static boolean show_debug = true;
    public static final String debug_tag = "GWADsdk";

    /**
     * Changes the shared flag for every later Log call in the process.
     */
    public static void EnableDebugOutput( boolean isDebug )
    {
        show_debug = isDebug;
    }

    public static void Log( String content )
    {
        if( show_debug )
        {
            android.util.Log.d( debug_tag, content );
        }
    }

    public static void LogWarning( String content )
    {
        android.util.Log.w( debug_tag, content );
    }

    public static void LogError( String content )
    {
        android.util.Log.e( debug_tag, content );
    }
}
