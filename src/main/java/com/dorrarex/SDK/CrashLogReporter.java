package com.dorrarex.SDK;

import android.content.Context;
import android.util.Log;

import com.dorrarex.SDK.orm.BuryPointDataItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Writes an uncaught exception to a file under the cache's "crashLog" folder before the previous
 * handler runs, and sends those files to the exception endpoint, deleting each one only once the
 * server took it. Also sends the stored analytics points to the log endpoint.
 */
class CrashLogReporter extends AdModule implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler previous;
    private File sending;

    CrashLogReporter(Context context) {
        super(null);
    }

    @Override
    public void initHandler(Context context) {
    }

    @Override
    public ApiCallback createCallback() {
        final File file = sending;
        return new ApiCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                if (file != null) {
                    file.delete();
                } else {
                    DbManager.getInstance(context).deleteAll(BuryPointDataItem.class, null);
                }
            }

            @Override
            public void onError(Error error) {
                Logger.warn("Dorrarex", "log upload failed, kept for the next try");
            }
        };
    }

    void install() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    static File getCrashDir() {
        return new File(FileCache.getCachePath(), "crashLog");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (ex == null) {
            Logger.error("Dorrarex", ErrorCode.LOGREPORT_ERROR_CRASH_THREAD_NULL.toString());
        } else {
            File dir = getCrashDir();
            dir.mkdirs();
            AdUtils2.writeObjectToFile(new File(dir, System.currentTimeMillis() + ".log").getAbsolutePath(),
                    thread.getName() + "\n" + Log.getStackTraceString(ex));
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }

    void sendStored() {
        File[] files = getCrashDir().listFiles();
        if (files == null || Endpoints.exceptionEndpoint.isEmpty()) {
            return;
        }
        for (File file : files) {
            Object text = AdUtils2.readObjectFromFile(file.getAbsolutePath());
            if (text == null) {
                continue;
            }
            sending = file;
            sendRequest(Endpoints.exceptionEndpoint, body("crash", text));
        }
        sending = null;
    }

    void sendLogs(ArrayList<HashMap<String, Object>> logs) {
        if (Endpoints.logEndpoint.isEmpty()) {
            return;
        }
        JSONArray array = new JSONArray();
        for (HashMap<String, Object> log : logs) {
            array.put(new JSONObject(log));
        }
        sending = null;
        sendRequest(Endpoints.logEndpoint, body("logs", array));
    }

    private static BaseRequest body(final String key, final Object value) {
        return new BaseRequest() {
            @Override
            public JSONObject buildRequest(ApiClient client, ApiCallback callback) {
                try {
                    return withRequest(client, new JSONObject().put(key, value));
                } catch (JSONException e) {
                    return withRequest(client, new JSONObject());
                }
            }
        };
    }
}
