package com.beldedor.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the analytics back end of com.beldedor.channel (HttpSender), a plain HTTP server on
 * 127.0.0.1:
 * GET /config serves the key config read from a file; GET /user makes a user id on a device's first
 * request (statusCode 200) and gives the same id later (statusCode 201); POST /data decodes and
 * keeps the event records, prints each and answers {"content":"ok","date":now}; POST /install
 * prints the install report and answers ok; GET /files/NAME serves a file of the --files folder.
 * Start: java -cp stubs/target/classes com.beldedor.backend.AnalyticsServer [port] [keys.json] [--files DIR]
 */
public class AnalyticsServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** Same key and encoding as the channel's Php2EncryptOperate: XOR with the key, then Base64. */
    private static final byte[] KEY = "beldedor-channel".getBytes(UTF8);
    private static final String FIELD_SPLIT = "\u0001";
    private static final String RECORD_SPLIT = "\n";

    /** One decoded event as received. */
    public static final class Event {
        public final String uid;
        public final int net;
        public final int type;
        public final long date;
        public final String key;
        public final String value;

        Event(String uid, int net, int type, long date, String key, String value) {
            this.uid = uid;
            this.net = net;
            this.type = type;
            this.date = date;
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString() {
            return "event uid=" + uid + " net=" + net + " type=" + type + " date=" + date + " key=" + key
                    + " value=" + value;
        }
    }

    private final HttpServer server;
    private volatile String keyConfig = "{\"config_ver\":\"0\",\"keys\":{}}";
    private volatile File filesDir;
    private final Map<String, String> users = new ConcurrentHashMap<String, String>();
    private final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    private AnalyticsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1:port (0 picks a free port). */
    public static AnalyticsServer start(int port) throws IOException {
        return new AnalyticsServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The key config served at /config. */
    public void setKeyConfig(String json) {
        keyConfig = json;
    }

    public void setFilesDir(File dir) {
        filesDir = dir;
    }

    /** Events received so far, oldest first. */
    public List<Event> events() {
        synchronized (events) {
            return new ArrayList<Event>(events);
        }
    }

    public void stop() {
        server.stop(0);
    }

    static String decode(String value) {
        byte[] data = Base64.getDecoder().decode(value);
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return new String(data, UTF8);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String body = read(ex.getRequestBody());
            if ("/config".equals(path)) {
                reply(ex, 200, keyConfig, "application/json");
            } else if ("/user".equals(path)) {
                String did = q.getOrDefault("did", "");
                String aid = q.getOrDefault("aid", "");
                String device = !did.isEmpty() ? "did:" + did : !aid.isEmpty() ? "aid:" + aid : null;
                String id = device == null ? null : users.get(device);
                int status = 201;
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    status = 200;
                    if (device != null) {
                        users.put(device, id);
                    }
                }
                System.out.println("user " + id + " status=" + status + " device=" + device);
                reply(ex, 200, "{\"success\":true,\"userId\":\"" + id + "\",\"statusCode\":" + status + "}",
                        "application/json");
            } else if ("/data".equals(path)) {
                for (String record : body.split(RECORD_SPLIT)) {
                    if (record.isEmpty()) {
                        continue;
                    }
                    String[] f = record.split(FIELD_SPLIT, -1);
                    Event e = new Event(q.getOrDefault("uid", ""), Integer.parseInt(f[0]), Integer.parseInt(f[1]),
                            Long.parseLong(f[2]), f[3], f[4].isEmpty() ? "" : decode(f[4]));
                    events.add(e);
                    System.out.println(e);
                }
                reply(ex, 200, "{\"content\":\"ok\",\"date\":" + System.currentTimeMillis() + "}",
                        "application/json");
            } else if ("/install".equals(path)) {
                System.out.println("install " + ex.getRequestURI().getRawQuery());
                reply(ex, 200, "ok", "text/plain");
            } else if (path.startsWith("/files/") && filesDir != null
                    && new File(filesDir, new File(path.substring(7)).getName()).isFile()) {
                File f = new File(filesDir, new File(path.substring(7)).getName());
                String type = URLConnection.guessContentTypeFromName(f.getName());
                send(ex, 200, Files.readAllBytes(f.toPath()), type == null ? "application/octet-stream" : type);
            } else {
                reply(ex, 404, "not found", "text/plain");
            }
        } catch (RuntimeException e) {
            System.out.println("bad request " + ex.getRequestURI() + ": " + e);
            reply(ex, 400, "bad request", "text/plain");
        }
    }

    /** Query parameters, URL-decoded. */
    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
                            URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), UTF8);
    }

    private static void reply(HttpExchange ex, int code, String text, String type) throws IOException {
        send(ex, code, text.getBytes(UTF8), type + "; charset=utf-8");
    }

    private static void send(HttpExchange ex, int code, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = 8900;
        String keys = null;
        String files = null;
        List<String> plain = new ArrayList<String>();
        for (int i = 0; i < args.length; i++) {
            if ("--files".equals(args[i]) && i + 1 < args.length) {
                files = args[++i];
            } else {
                plain.add(args[i]);
            }
        }
        if (plain.size() > 0) {
            port = Integer.parseInt(plain.get(0));
        }
        if (plain.size() > 1) {
            keys = plain.get(1);
        }
        AnalyticsServer s = start(port);
        if (keys != null) {
            s.setKeyConfig(new String(Files.readAllBytes(new File(keys).toPath()), UTF8));
        }
        if (files != null) {
            s.setFilesDir(new File(files));
        }
        System.out.println("analytics back end on http://127.0.0.1:" + s.getPort()
                + (keys != null ? ", key config " + keys : "") + (files != null ? ", files " + files : ""));
    }
}
