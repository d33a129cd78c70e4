// Stand-in for the servers the app talks to (ad config, ads, reports, tracker): not those servers,
// a plain HTTP server on 127.0.0.1 that answers from the data files in stubs/standin/data.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A request for /a/b is answered with the file data/a/b, else data/a/b.json, else the nearest
 * data/.../_default above it; anything else is 404. Range requests get 206. Every request is
 * recorded so that a run can show what reached the server.
 */
public final class StandInServer {

    /** One request as it reached the server. */
    public static final class Hit {
        public final String method, path, query, body;
        public final Map<String, List<String>> headers;

        Hit(String method, String path, String query, String body, Map<String, List<String>> headers) {
            this.method = method; this.path = path; this.query = query; this.body = body; this.headers = headers;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body);
        }
    }

    private static HttpServer server;
    private static final List<Hit> hits = new CopyOnWriteArrayList<>();
    private static final Map<String, String[]> overrides = new ConcurrentHashMap<>();
    private static final File data = new File(System.getProperty("standin.data", "stubs/standin/data"));

    private StandInServer() {}

    /** Starts the server once on a free port of 127.0.0.1 and returns its base URL, ending in '/'. */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", StandInServer::handle);
            server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        return url();
    }

    public static String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The requests received so far, oldest first. */
    public static List<Hit> hits() {
        return new ArrayList<>(hits);
    }

    public static List<Hit> hits(String pathPart) {
        List<Hit> found = new ArrayList<>();
        for (Hit h : hits) {
            if (h.path.contains(pathPart)) found.add(h);
        }
        return found;
    }

    /** Lets a test answer one path with a given status and body until {@link #reset()}. */
    public static void answer(String path, int status, String body) {
        overrides.put(path, new String[]{Integer.toString(status), body});
    }

    public static void reset() {
        overrides.clear();
        hits.clear();
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] in = readAll(ex.getRequestBody());
        hits.add(new Hit(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(),
                new String(in, StandardCharsets.UTF_8), ex.getRequestHeaders()));
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        ex.getResponseHeaders().set("Date", http.format(new Date()));
        String[] forced = overrides.get(path);
        if (forced != null) {
            send(ex, Integer.parseInt(forced[0]), "application/json", forced[1].getBytes(StandardCharsets.UTF_8));
            return;
        }
        File f = find(path, new String(in, StandardCharsets.UTF_8));
        if (f == null) {
            send(ex, 404, "text/plain", ("no data for " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = Files.readAllBytes(f.toPath());
        if (type(f.getName()).startsWith("application/json")) {
            // Data files name the server itself as "${standin}/", since its port is only known at run time.
            body = new String(body, StandardCharsets.UTF_8).replace("${standin}/", url()).getBytes(StandardCharsets.UTF_8);
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", -1);
            int start = Integer.parseInt(se[0].trim());
            int end = se.length > 1 && !se[1].trim().isEmpty() ? Integer.parseInt(se[1].trim()) : body.length - 1;
            end = Math.min(end, body.length - 1);
            if (start >= body.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            byte[] part = new byte[end - start + 1];
            System.arraycopy(body, start, part, 0, part.length);
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            send(ex, 206, type(f.getName()), part);
            return;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(ex, 200, type(f.getName()), body);
    }

    private static File find(String path, String body) {
        String rel = path.replaceAll("^/+", "");
        if (rel.contains("..")) return null;
        File f = new File(data, rel);
        // A folder of answers named "field=value[.json]" answers with the one whose field the JSON body holds.
        File[] variants = f.isDirectory() ? f.listFiles() : new File[0];
        for (File v : variants) {
            String[] kv = v.getName().replaceAll("\\.json$", "").split("=", 2);
            if (kv.length == 2 && java.util.regex.Pattern.compile("\"" + java.util.regex.Pattern.quote(kv[0])
                    + "\"\\s*:\\s*\"?" + java.util.regex.Pattern.quote(kv[1]) + "\"?\\s*[,}]").matcher(body).find()) return v;
        }
        if (f.isFile()) return f;
        File json = new File(data, rel + ".json");
        if (json.isFile()) return json;
        for (File dir = f.isDirectory() ? f : f.getParentFile(); dir != null && !dir.equals(data.getParentFile()); dir = dir.getParentFile()) {
            File d = new File(dir, "_default");
            if (d.isFile()) return d;
        }
        return null;
    }

    private static String type(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".zip")) return "application/zip";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".xml")) return "application/xml; charset=utf-8";
        return "application/json; charset=utf-8";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
