// Stand-in for the ad networks' servers and ad screens, shared by the ad SDK stand-ins in stubs/ (GDT, Toutiao,
// Mobvista, InMobi, Vungle, Oneway, Kingsoft, Uniplay, Lmjoy): an ad request is a GET of adnet/<network>/<slot> on
// the stand-in server (an empty answer or any but 200 is no fill), a tracking event is a GET of .../<slot>/<event>, and a shown
// ad is a plain dialog with the served title (tap: click) and a Close button; it ends by itself after "duration" ms.
package standin;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

public final class StandInAd {
    private static final String TAG = "StandInAd";

    public interface LoadCallback {
        void onLoaded(JSONObject ad);

        void onFailed(int code, String message);
    }

    /** What a shown ad reports; a video completes when its duration ends before the user closes it. */
    public static class Events {
        public void onShown() {}

        public void onClicked() {}

        public void onCompleted() {}

        public void onClosed() {}
    }

    private StandInAd() {}

    /** Requests one ad on a worker thread; the callback runs on the main thread. */
    public static void load(final String network, final String slot, final LoadCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        final String base = StandInServer.start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String body;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(base + path(network, slot)).openConnection();
                    code = c.getResponseCode();
                    body = code == 200 ? read(c.getInputStream()) : "";
                } catch (IOException e) {
                    code = -1;
                    body = e.toString();
                }
                JSONObject ad = null;
                if (code == 200 && body.trim().isEmpty()) {
                    code = 204;
                } else if (code == 200) {
                    try {
                        ad = absolute(new JSONObject(body), base).put("source", network + "/" + slot);
                    } catch (JSONException e) {
                        body = "bad ad data: " + e.getMessage();
                    }
                }
                final JSONObject loaded = ad;
                final int status = code;
                final String message = code == 200 ? body : code < 0 ? body : "no fill (HTTP " + code + ")";
                Log.i(TAG, network + "/" + slot + (loaded != null ? ": ad loaded" : ": " + message));
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded != null) {
                            callback.onLoaded(loaded);
                        } else {
                            callback.onFailed(status, message);
                        }
                    }
                });
            }
        }, "standin-ad-" + network).start();
    }

    /** Sends a tracking event (exposure, click) of a loaded ad to the stand-in server. */
    public static void track(final String network, final String slot, final String event) {
        final String base = StandInServer.start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(base + path(network, slot) + "/" + event).openConnection();
                    c.getResponseCode();
                    c.disconnect();
                } catch (IOException ignored) {
                }
            }
        }, "standin-track-" + network).start();
    }

    /** Shows a loaded ad as a dialog on the context (an activity, or the application for SDKs that open their own screen). */
    public static Dialog show(Context context, JSONObject ad, final boolean video, final Events events) {
        final String source = ad.optString("source");
        Log.i(TAG, source + ": ad shown");
        final Handler main = new Handler(Looper.getMainLooper());
        final Dialog dialog = new Dialog(context);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(ad.optString("title"));
        title.setOnClickListener(v -> {
            Log.i(TAG, source + ": ad clicked");
            events.onClicked();
        });
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        box.addView(title);
        box.addView(close);
        dialog.setContentView(box);
        final boolean[] closed = {false};
        final Runnable end = () -> {
            if (!closed[0]) {
                if (video) {
                    Log.i(TAG, source + ": video completed");
                    events.onCompleted();
                }
                dialog.dismiss();
            }
        };
        dialog.setOnDismissListener(d -> {
            if (!closed[0]) {
                closed[0] = true;
                main.removeCallbacks(end);
                Log.i(TAG, source + ": ad closed");
                events.onClosed();
            }
        });
        dialog.show();
        events.onShown();
        main.postDelayed(end, ad.optLong("duration", 5000));
        return dialog;
    }

    private static String path(String network, String slot) {
        try {
            return "adnet/" + network + "/" + URLEncoder.encode(slot == null ? "" : slot, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Served URLs may be relative to the server: they are made absolute. */
    private static JSONObject absolute(JSONObject json, String base) throws JSONException {
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                absolute((JSONObject) value, base);
            } else if (key.toLowerCase().endsWith("url") && value instanceof String
                    && !((String) value).isEmpty() && !((String) value).startsWith("http")) {
                json.put(key, base + value);
            }
        }
        return json;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
