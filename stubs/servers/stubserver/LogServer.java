// Stand-in for the log server: takes the log SDK's encrypted posts on 127.0.0.1:18081
// (/<channel>/<table>/encrypt_log.jsp and batch_encrypt_log.jsp), decrypts them with the app
// secret, keeps and prints each event, and answers 200 {"code":200} (503 while set down).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class LogServer {

    private static final int PORT = 18081;
    private static final String SECRET = "0123456789abcdef";
    private static final String SINGLE = "encrypt_log.jsp";
    private static final String BATCH = "batch_encrypt_log.jsp";

    /** One event received: its table, the path it came on (encrypt_log.jsp / batch_encrypt_log.jsp), its JSON. */
    public static final class Event {
        public final String table;
        public final String path;
        public final String json;

        Event(String table, String path, String json) {
            this.table = table;
            this.path = path;
            this.json = json;
        }

        @Override
        public String toString() {
            return table + " " + path + " " + json;
        }
    }

    private static boolean started;
    private static volatile boolean down;
    private static final List<Event> events = new CopyOnWriteArrayList<Event>();

    private LogServer() {
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() {
        Class<?> home = StubHttp.home(LogServer.class);
        if (home != null) {
            StubHttp.call(home, "start");
            return;
        }
        if (started) {
            return;
        }
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(StubHttp.loopback(), PORT), 0);
            http.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    serve(ex);
                }
            });
            http.setExecutor(StubHttp.executor("log-server"));
            StubHttp.startDaemon(http);
        } catch (IOException e) {
            throw new IllegalStateException("log server: cannot bind 127.0.0.1:" + PORT + ": " + e, e);
        }
        started = true;
        System.out.println("[log] HTTP on http://127.0.0.1:" + PORT);
    }

    /** The events kept so far, oldest first (a copy). */
    public static List<Event> events() {
        Class<?> home = StubHttp.home(LogServer.class);
        if (home == null) {
            return new ArrayList<Event>(events);
        }
        List<Event> list = new ArrayList<Event>();
        for (String[] raw : castRaw(StubHttp.call(home, "rawEvents"))) {
            list.add(new Event(raw[0], raw[1], raw[2]));
        }
        return list;
    }

    /** While down, every post is answered 503 and nothing is kept. */
    public static void setDown(boolean isDown) {
        Class<?> home = StubHttp.home(LogServer.class);
        if (home != null) {
            StubHttp.call(home, "setDown", isDown);
            return;
        }
        down = isDown;
    }

    /** Forgets the events and comes back up. */
    public static void clear() {
        Class<?> home = StubHttp.home(LogServer.class);
        if (home != null) {
            StubHttp.call(home, "clear");
            return;
        }
        events.clear();
        down = false;
    }

    /** events() in JDK types, for copies of this class in other class loaders. */
    private static List<String[]> rawEvents() {
        List<String[]> list = new ArrayList<String[]>();
        for (Event e : events) {
            list.add(new String[]{e.table, e.path, e.json});
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private static List<String[]> castRaw(Object o) {
        return (List<String[]>) o;
    }

    private static void serve(HttpExchange ex) throws IOException {
        String uri = ex.getRequestURI().getPath();
        byte[] body = StubHttp.readBody(ex);
        String head = "[log] " + ex.getRequestMethod() + " " + uri + " appKey="
                + ex.getRequestHeaders().getFirst("x-zeda-appKey") + " appToken="
                + ex.getRequestHeaders().getFirst("x-zeda-appToken");
        String[] parts = uri.split("/");
        // "", channel, table, path
        if (!"POST".equals(ex.getRequestMethod()) || parts.length != 4
                || !(SINGLE.equals(parts[3]) || BATCH.equals(parts[3]))) {
            answer(ex, head, 404, "{\"code\":404,\"msg\":\"not found\"}", "");
            return;
        }
        if (down) {
            answer(ex, head, 503, "{\"code\":503,\"msg\":\"down\"}", "");
            return;
        }
        String table = parts[2];
        List<String> got = new ArrayList<String>();
        try {
            String text = decrypt(new String(body, StandardCharsets.UTF_8).trim());
            JsonElement json = JsonParser.parseString(text);
            if (json.isJsonArray()) {
                for (JsonElement e : json.getAsJsonArray()) {
                    got.add(e.toString());
                }
            } else if (json.isJsonObject()) {
                got.add(json.toString());
            } else {
                throw new IllegalArgumentException("not a JSON object or array: " + text);
            }
        } catch (Exception e) {
            answer(ex, head, 400, "{\"code\":400,\"msg\":\"bad body\"}", " (" + e + ")");
            return;
        }
        for (String json : got) {
            events.add(new Event(table, parts[3], json));
            System.out.println("[log] event " + table + " " + parts[3] + " " + json);
        }
        answer(ex, head, 200, "{\"code\":200}", " (" + got.size() + " event(s))");
    }

    private static void answer(HttpExchange ex, String head, int status, String body, String note) throws IOException {
        System.out.println(head + " -> " + status + " " + body + note);
        StubHttp.send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** The inverse of the log SDK's body encryption: Base64, AES/CBC/PKCS5Padding, key = secret, IV = 16 zero bytes. */
    private static String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] key = Arrays.copyOf(SECRET.getBytes(StandardCharsets.UTF_8), 16);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(base64));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
