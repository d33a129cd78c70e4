/*
 * Sends map payloads to a server as form-encoded HTTP POSTs on a background thread and reports the
 * outcome through INetworkEventCallback. sendJsonRequest serializes the map to compact JSON,
 * Base64-encodes it, switches the URL to plain HTTP when the app config says not to use HTTPS, and
 * hands it to postUrlRequest. postUrlRequest wraps the payload in a form body built by
 * getRequestData and runs the request on a new thread. Both layers answer with maps holding a
 * "result" and a "code" entry, and sendJsonRequest rewrites the lower-level outcome into its own
 * success and failure forms.
 */
package com.brineria.gameworks_adsdk.network;

import com.brineria.gameworks_adsdk.data.GWADAppConfig;
import com.brineria.gameworks_adsdk.utils.FrameworkUtils;
import com.brineria.gameworks_adsdk.utils.GLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class GWADNetwork
{
    // 发送json请求
    public static void sendJsonRequest( final Map<String,String> data, final String url, final INetworkEventCallback requestListener )
    {
        // Failures before the request starts, such as in serialization, reach requestListener on
        // the caller's thread with an empty result; all other outcomes arrive later on the request
        // thread.
        try
        {
            String alltext = FrameworkUtils.JsonSerialize( data, false );
            alltext = FrameworkUtils.EncodeBase64( alltext );
            String requestUrl = url;
            if( !GWADAppConfig.GetInstance().useHttps() )
            {
                requestUrl = requestUrl.replace( "https://", "http://" );
            }
            postUrlRequest( requestUrl, alltext, new INetworkEventCallback() {
                @Override
                public void OnSuccess(Map<String, String> data) {
                    // Success at the lower layer means HTTP 200 with a body; that body is passed
                    // on unchanged as "result", and a missing "result" entry is reported as a
                    // failure with result "unknown".
                    if( data.containsKey( "result" ) )
                    {
                        final String result = data.get( "result" );
                        requestListener.OnSuccess( new HashMap<String, String>()
                        {
                            {
                                put( "result", result );
                                put( "code", "success");
                            }
                        } );
                    }else{
                        requestListener.OnFail( new HashMap<String, String>()
                        {
                            {
                                put( "result", "unknown" );
                                put( "code", "fail");
                            }
                        } );
                    }
                }

                @Override
                public void OnFail(Map<String, String> data) {
                    // The HTTP status or "unknown" carried in data is not passed on; the caller
                    // always sees both result and code as "network_err".
                    requestListener.OnFail( new HashMap<String, String>()
                    {
                        {
                            put( "result", "network_err" );
                            put( "code", "network_err");
                        }
                    } );
                }
            } );
        }catch(Exception e){
            e.printStackTrace();
            requestListener.OnFail( new HashMap<String, String>()
            {
                {
                    put( "result", "" );
                    put( "code", "fail");
                }
            } );
        }
    }

    // 发送post请求
    public static void postUrlRequest( final String requestUrl, final String postdata, final INetworkEventCallback neventCallback )
    {
        // Base64.DEFAULT output contains line breaks, every 76 characters and at the end, which
        // are removed here so the parameter is one unbroken string before URL encoding.
        final String p = postdata.replace("\n", "");

        Map<String,String> subData = new HashMap<String,String>();
        subData.put( "params", p );
        subData.put( "state","post" );
        // The body is built once on the calling thread, so the worker thread only converts it to
        // UTF-8 bytes.
        final String postString = getRequestData( subData, "UTF-8").toString();
        // Each call starts its own new thread with no pool or limit, so the callbacks run on that
        // thread and not on the UI thread.
        final Runnable requestPostRunnable = new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    byte[] entitydata = postString.getBytes( "UTF-8" );
                    URL url = new URL( requestUrl );
                    conn = (HttpURLConnection) url.openConnection();
                    // Read timeout is 5000 ms and connect timeout is 6000 ms; exceeding either
                    // throws and ends in the catch below with result "unknown".
                    conn.setReadTimeout(5000);
                    conn.setConnectTimeout(6000 );
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setUseCaches(false);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // Content-Length is the byte count of the UTF-8 body, not its character count,
                    // which matches what is written below.
                    conn.setRequestProperty("Content-Length", String.valueOf(entitydata.length));

                    conn.connect();
                    //传递参数
                    OutputStream os = conn.getOutputStream();
                    os.write( entitydata );
                    os.close();
                    //请求结果
                    int code = conn.getResponseCode();
                    // Only status 200 counts as success; for example, a 404 calls OnFail with
                    // result "404" and code "network_err".
                    if (code == 200) {
                        InputStream is = conn.getInputStream();
                        // StreamToString closes the stream and returns null if reading fails, so
                        // result can be null here.
                        final String result = FrameworkUtils.StreamToString( is );
                        neventCallback.OnSuccess( new HashMap<String, String>()
                        {
                            {
                                put( "result", result );
                                put( "code", "success");
                            }
                        } );
                    } else {
                        GLog.LogError("post方式请求失败,错误http代码" + code );
                        final String resp = String.format( "%d", code );
                        neventCallback.OnFail( new HashMap<String, String>()
                        {
                            {
                                put( "result", resp );
                                put( "code", "network_err");
                            }
                        } );
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    neventCallback.OnFail( new HashMap<String, String>()
                    {
                        {
                            put( "result", "unknown" );
                            put( "code", "network_err");
                        }
                    } );
                } finally {
                    // Disconnect runs on every path, including exceptions after the connection was
                    // opened.
                    if( conn != null ) {
                        conn.disconnect();
                    }
                }
            }
        };
        //启动线程
        new Thread( requestPostRunnable ).start();
    }

    /**
     * Joins key=value pairs with "&", URL-encoding the values in the given charset and always
     * putting a fixed end=postend pair last. For example, params "ab+/=" with state "post" gives
     * params=ab%2B%2F%3D&state=post&end=postend, though the order of the first two follows HashMap
     * iteration.
     */
    private static StringBuffer getRequestData(Map<String, String> params, String encode) {
        StringBuffer stringBuffer = new StringBuffer();        //存储封装好的请求体信息
        try {
            for(Map.Entry<String, String> entry : params.entrySet()) {
                stringBuffer.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue(), encode))
                        .append("&");
            }

            stringBuffer.append( "end" ).append( "=" ).append( "postend" ).append( "&" );

            // The end pair is always appended, so the buffer is never empty when the trailing "&"
            // is deleted.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);    //删除最后的一个"&"
        } catch (Exception e) {
            // On an encoding error the partly built buffer is still returned.
            e.printStackTrace();
        }

        return stringBuffer;
    }
}
