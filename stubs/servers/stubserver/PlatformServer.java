// Stand-in for the platform server: every URL the platform SDK calls (SMS code and login, one-key
// login, sign-in, withdrawal, share, exchange records, real-name status, mail code, pay report, the
// more-games list with its APKs and icons, logo, agreement pages, the two real-name form calls),
// answering from what it is sent. HTTP on 127.0.0.1:18080, HTTPS on 127.0.0.1:443 (games.sdk.example).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PlatformServer {

    /** Where game icons and APKs are served (the rows' icon/down point here). */
    public static final String BASE = "http://127.0.0.1:18080";
    private static final int HTTP_PORT = 18080;
    private static final int HTTPS_PORT = 443;
    private static final String GAMES_FILE = "stubs/servers/games.json";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /** The token the one-key login stand-in issues: "SY" + the phone. */
    private static final Pattern SY_TOKEN = Pattern.compile("^SY(1\\d{10})$");
    private static final Pattern GAME_FILE = Pattern.compile("^/games/([A-Za-z0-9_.-]+)\\.(apk|png)$");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** One received request: its path and its decoded parameters (query, form or Base64 JSON). */
    public static final class Request {
        public final String path;
        public final Map<String, String> params;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = Collections.unmodifiableMap(new LinkedHashMap<String, String>(params));
        }

        @Override
        public String toString() {
            return path + " " + params;
        }
    }

    /** An answer: status, type, bytes, and how it is printed. */
    private static final class Answer {
        final int status;
        final String type;
        final byte[] body;
        final String shown;

        Answer(int status, String type, byte[] body, String shown) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.shown = shown;
        }
    }

    private static boolean started;
    private static final List<Request> requests = new CopyOnWriteArrayList<Request>();
    private static final Object lock = new Object();
    // All below guarded by lock.
    private static final Map<String, String> smsCodes = new HashMap<String, String>();
    private static final Map<String, String> userIds = new HashMap<String, String>();
    private static int nextUserId = 1001;
    private static final Map<String, Integer> signedDays = new HashMap<String, Integer>();
    private static final Map<String, Integer> points = new HashMap<String, Integer>();
    private static final Map<String, Integer> shares = new HashMap<String, Integer>();
    private static final Map<String, List<JsonObject>> exchanges = new HashMap<String, List<JsonObject>>();
    private static final Set<String> realNamed = new HashSet<String>();
    private static final Set<String> reportedOrders = new HashSet<String>();
    private static int nextExchangeId = 1;

    private PlatformServer() {
    }

    /** Starts the servers once per JVM; later calls do nothing. */
    public static synchronized void start() {
        Class<?> home = StubHttp.home(PlatformServer.class);
        if (home != null) {
            StubHttp.call(home, "start");
            return;
        }
        if (started) {
            return;
        }
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        };
        ExecutorService executor = StubHttp.executor("platform-server");
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(StubHttp.loopback(), HTTP_PORT), 0);
            http.createContext("/", handler);
            http.setExecutor(executor);
            StubHttp.startDaemon(http);
        } catch (IOException e) {
            throw new IllegalStateException("platform server: cannot bind 127.0.0.1:" + HTTP_PORT + ": " + e, e);
        }
        started = true;
        System.out.println("[platform] HTTP on " + BASE);
        String keyStore = System.getProperty("stub.keystore");
        if (keyStore == null || keyStore.isEmpty()) {
            System.out.println("[platform] no HTTPS: system property stub.keystore is not set");
            return;
        }
        try {
            char[] password = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("JKS");
            InputStream in = new FileInputStream(keyStore);
            try {
                ks.load(in, password);
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(StubHttp.loopback(), HTTPS_PORT), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", handler);
            https.setExecutor(executor);
            StubHttp.startDaemon(https);
            System.out.println("[platform] HTTPS on 127.0.0.1:" + HTTPS_PORT + " (key store " + keyStore + ")");
        } catch (Exception e) {
            System.out.println("[platform] no HTTPS on 127.0.0.1:" + HTTPS_PORT + ": " + e);
        }
    }

    /** The last SMS code sent to that phone, or null. */
    public static String lastCode(String phone) {
        Class<?> home = StubHttp.home(PlatformServer.class);
        if (home != null) {
            return (String) StubHttp.call(home, "lastCode", phone);
        }
        synchronized (lock) {
            return smsCodes.get(phone);
        }
    }

    /** The 6-digit mail code the server derives from the e-mail address. */
    public static String mailCode(String email) {
        byte[] h = sha256(String.valueOf(email).trim().toLowerCase(Locale.ROOT));
        int n = ((h[0] & 0x7f) << 24) | ((h[1] & 0xff) << 16) | ((h[2] & 0xff) << 8) | (h[3] & 0xff);
        return String.format(Locale.ROOT, "%06d", n % 1000000);
    }

    /** The requests received so far, oldest first. */
    public static List<Request> requests() {
        Class<?> home = StubHttp.home(PlatformServer.class);
        if (home == null) {
            return new ArrayList<Request>(requests);
        }
        List<Request> list = new ArrayList<Request>();
        for (Object[] raw : castRaw(StubHttp.call(home, "rawRequests"))) {
            list.add(new Request((String) raw[0], castMap(raw[1])));
        }
        return list;
    }

    /** Forgets the requests and all that was learnt from them (codes, users, sign-ins...). */
    public static void clear() {
        Class<?> home = StubHttp.home(PlatformServer.class);
        if (home != null) {
            StubHttp.call(home, "clear");
            return;
        }
        requests.clear();
        synchronized (lock) {
            smsCodes.clear();
            userIds.clear();
            signedDays.clear();
            points.clear();
            shares.clear();
            exchanges.clear();
            realNamed.clear();
            reportedOrders.clear();
        }
    }

    /** requests() in JDK types, for copies of this class in other class loaders. */
    private static List<Object[]> rawRequests() {
        List<Object[]> list = new ArrayList<Object[]>();
        for (Request r : requests) {
            list.add(new Object[]{r.path, new LinkedHashMap<String, String>(r.params)});
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private static List<Object[]> castRaw(Object o) {
        return (List<Object[]>) o;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> castMap(Object o) {
        return (Map<String, String>) o;
    }

    // ---- handling ----

    private static void serve(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath();
        Map<String, String> params = new LinkedHashMap<String, String>();
        Answer answer;
        try {
            params.putAll(StubHttp.parseForm(uri.getRawQuery()));
            params.putAll(bodyParams(ex, StubHttp.readBody(ex)));
            requests.add(new Request(path, params));
            answer = route(path, params);
        } catch (Exception e) {
            e.printStackTrace(System.out);
            answer = text(500, "text/plain; charset=utf-8", "error: " + e);
        }
        System.out.println("[platform] " + ex.getRequestMethod() + " " + uri + " " + params
                + " -> " + answer.status + " " + answer.shown);
        StubHttp.send(ex, answer.status, answer.type, answer.body);
    }

    /** A form body, or Base64 of a JSON object (what the xUtils-based calls send). */
    private static Map<String, String> bodyParams(HttpExchange ex, byte[] body) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return map;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("x-www-form-urlencoded")) {
            try {
                String json = new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
                JsonObject object = JsonParser.parseString(json).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : object.entrySet()) {
                    JsonElement v = e.getValue();
                    map.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
                return map;
            } catch (RuntimeException notBase64Json) {
                // falls through to a form
            }
        }
        map.putAll(StubHttp.parseForm(text));
        return map;
    }

    private static Answer route(String path, Map<String, String> p) throws IOException {
        if ("/sdk/user/send_sms".equals(path)) {
            return encoded(sendSms(p));
        } else if ("/sdk/user/sms_login".equals(path)) {
            return encoded(smsLogin(p));
        } else if ("/sdk/user/secret_free_login".equals(path)) {
            return encoded(secretFreeLogin(p));
        } else if ("/sdk/user/sign_in".equals(path) || "/sdk/user/sign_detail".equals(path)
                || "/sdk/user/withdraw".equals(path) || "/sdk/user/share".equals(path)
                || "/sdk/point/exchange_record".equals(path) || "/sdk/user/real_name_status".equals(path)) {
            return encoded(userCall(path, p));
        } else if ("/sdk/user/check_mail_code".equals(path)) {
            return encoded(checkMailCode(p));
        } else if ("/sdk/pay/payReport".equals(path)) {
            boolean first;
            synchronized (lock) {
                first = !isEmpty(p.get("pay_order")) && reportedOrders.add(p.get("pay_order"));
            }
            // an empty or already reported order is refused
            return encoded(first ? result(200, "订单上传成功") : result(500, "订单号为空或已上报"));
        } else if ("/api/more_games/game_list".equals(path)) {
            return json(gameList());
        } else if ("/sdk/logo.png".equals(path)) {
            return png("logo");
        } else if ("/mobile/user/protocol".equals(path)) {
            return html("用户协议", "使用本平台的游戏与服务，即表示您同意本协议。");
        } else if ("/mobile/user/privacy".equals(path)) {
            return html("隐私政策", "我们只收集提供服务所需的信息，并妥善保管。");
        } else if ("/flash/demo/mobileValidate/limit".equals(path)) {
            return json(mobileValidate(p));
        } else if ("/flash/demo/mobileQuery/limit".equals(path)) {
            return json(mobileQuery(p));
        }
        Matcher m = GAME_FILE.matcher(path);
        if (m.matches()) {
            return "apk".equals(m.group(2)) ? apk(m.group(1)) : png(m.group(1));
        }
        return text(404, "text/plain; charset=utf-8", "not found: " + path);
    }

    private static JsonObject sendSms(Map<String, String> p) {
        String phone = p.get("phone");
        if (phone == null || !PHONE.matcher(phone).matches()) {
            return result(1002, "手机号格式错误");
        }
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        synchronized (lock) {
            smsCodes.put(phone, code);
        }
        // No message goes to the phone. The code is only printed and kept in smsCodes, where
        // smsLogin and lastCode read it.
        System.out.println("[platform] SMS code for " + phone + ": " + code);
        return result(200, "验证码已发送");
    }

    private static JsonObject smsLogin(Map<String, String> p) {
        String phone = p.get("phone");
        String code = p.get("code");
        boolean ok;
        synchronized (lock) {
            ok = phone != null && !isEmpty(code) && code.equals(smsCodes.get(phone));
        }
        if (!ok) {
            return result(1003, "验证码错误");
        }
        JsonObject answer = result(200, "登录成功");
        answer.add("data", loginData(phone));
        return answer;
    }

    private static JsonObject secretFreeLogin(Map<String, String> p) {
        Matcher m = SY_TOKEN.matcher(String.valueOf(p.get("token")));
        if (!m.matches()) {
            return result(1004, "token无效");
        }
        JsonObject answer = result(200, "ok");
        answer.add("data", loginData(m.group(1)));
        return answer;
    }

    /** The user of that phone (a new id the first time: register 1). */
    private static JsonObject loginData(String phone) {
        String userId;
        boolean first;
        synchronized (lock) {
            userId = userIds.get(phone);
            first = userId == null;
            if (first) {
                userId = String.valueOf(nextUserId++);
                userIds.put(phone, userId);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("user_id", userId);
        data.addProperty("nickname", phone);
        data.addProperty("password", "");
        data.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        data.addProperty("register", first ? 1 : 0);
        data.addProperty("extra_param", "");
        data.addProperty("age_status", 0);
        data.addProperty("birthday", "");
        data.addProperty("is_open_small_account", 0);
        data.add("small_list", new JsonArray());
        return data;
    }

    /**
     * The logged-in user's calls: data echoes what was sent plus the result. Each sign-in earns 10
     * points; a withdrawal takes them all and is listed in the exchange records (10 a page).
     */
    private static JsonObject userCall(String path, Map<String, String> p) {
        String userId = p.get("user_id");
        String gameId = p.get("game_id");
        if (isEmpty(userId) || isEmpty(gameId)) {
            return result(1005, "参数错误");
        }
        String key = userId + "|" + gameId;
        JsonObject data = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) {
            data.addProperty(e.getKey(), e.getValue());
        }
        String msg = "ok";
        synchronized (lock) {
            if (path.endsWith("/sign_in")) {
                signedDays.put(key, count(signedDays, key) + 1);
                points.put(key, count(points, key) + 10);
                data.addProperty("signed_days", count(signedDays, key));
                data.addProperty("points", count(points, key));
                msg = "签到成功";
            } else if (path.endsWith("/sign_detail")) {
                data.addProperty("signed_days", count(signedDays, key));
                data.addProperty("points", count(points, key));
            } else if (path.endsWith("/withdraw")) {
                int amount = count(points, key);
                points.remove(key);
                if (amount > 0) {
                    JsonObject record = new JsonObject();
                    record.addProperty("id", nextExchangeId++);
                    record.addProperty("points", amount);
                    record.addProperty("money", String.format(Locale.ROOT, "%.2f", amount / 100.0));
                    record.addProperty("create_time", System.currentTimeMillis() / 1000);
                    if (!exchanges.containsKey(key)) {
                        exchanges.put(key, new ArrayList<JsonObject>());
                    }
                    exchanges.get(key).add(record);
                }
                data.addProperty("points", amount);
                data.addProperty("money", String.format(Locale.ROOT, "%.2f", amount / 100.0));
                msg = amount > 0 ? "提现成功" : "没有可提现的积分";
            } else if (path.endsWith("/share")) {
                shares.put(key, count(shares, key) + 1);
                data.addProperty("share_times", count(shares, key));
                msg = "分享成功";
            } else if (path.endsWith("/exchange_record")) {
                int page = 1;
                try {
                    page = Math.max(1, Integer.parseInt(String.valueOf(p.get("p")).trim()));
                } catch (NumberFormatException e) {
                    page = 1;
                }
                List<JsonObject> all = exchanges.containsKey(key) ? exchanges.get(key) : new ArrayList<JsonObject>();
                JsonArray list = new JsonArray();
                for (int i = (page - 1) * 10; i < all.size() && i < page * 10; i++) {
                    list.add(all.get(i));
                }
                data.addProperty("p", String.valueOf(page));
                data.addProperty("total", all.size());
                data.add("list", list);
            } else {
                String phone = null;
                for (Map.Entry<String, String> e : userIds.entrySet()) {
                    if (e.getValue().equals(userId)) {
                        phone = e.getKey();
                    }
                }
                data.addProperty("real_name_status", phone != null && realNamed.contains(phone) ? 1 : 0);
            }
        }
        JsonObject answer = result(200, msg);
        answer.add("data", data);
        return answer;
    }

    private static JsonObject checkMailCode(Map<String, String> p) {
        String email = p.get("email");
        if (isEmpty(email)) {
            return result(1006, "验证码错误");
        }
        String expected = mailCode(email);
        System.out.println("[platform] mail code for " + email + ": " + expected);
        return expected.equals(p.get("code")) ? result(200, "验证成功") : result(1006, "验证码错误");
    }

    /** "一致" when the name is given, the 18-character ID card's check character is right and the mobile is valid. */
    private static JsonObject mobileValidate(Map<String, String> p) {
        String mobile = p.get("mobile");
        // Only the form of each field is checked: a non-empty name, an ID card whose check
        // character matches, and a valid mobile. Nothing checks that the three belong to the same
        // person, as a real-name check would.
        boolean ok = !isEmpty(p.get("name")) && validIdCard(p.get("id_card"))
                && mobile != null && PHONE.matcher(mobile).matches();
        if (ok) {
            synchronized (lock) {
                realNamed.add(mobile);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("result", ok ? "一致" : "不一致");
        return answer;
    }

    private static JsonObject mobileQuery(Map<String, String> p) {
        Matcher m = SY_TOKEN.matcher(String.valueOf(p.get("token")));
        if (!m.matches()) {
            return result(1004, "token无效");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("mobile", m.group(1));
        return answer;
    }

    private static boolean validIdCard(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** The game list from the data file (or the one system property stub.games names), icon and down put on BASE. */
    private static JsonObject gameList() throws IOException {
        String text = new String(Files.readAllBytes(new File(System.getProperty("stub.games", GAMES_FILE)).toPath()), StandardCharsets.UTF_8);
        JsonArray rows = JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("data");
        JsonArray out = new JsonArray();
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            for (String field : new String[]{"icon", "down"}) {
                if (row.has(field)) {
                    row.addProperty(field, onBase(row.get(field).getAsString()));
                }
            }
            out.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "200");
        answer.add("data", out);
        return answer;
    }

    /** "" stays ""; any other URL or path keeps its path, on BASE. */
    private static String onBase(String url) {
        if (url.isEmpty()) {
            return url;
        }
        String path = url.startsWith("/") ? url : URI.create(url).getPath();
        return BASE + path;
    }

    /** A few KB made from the name alone. */
    private static Answer apk(String name) {
        // The body is a run of SHA-256 blocks, not a ZIP archive, so unlike a real APK it cannot
        // be installed. The same name always gives the same bytes, and the length runs from 3072 +
        // 0 to 3072 + 2047 = 5119.
        byte[] seed = sha256("apk:" + name);
        int length = 3072 + (((seed[0] & 0xff) << 8 | (seed[1] & 0xff)) % 2048);
        byte[] bytes = new byte[length];
        for (int block = 0; block * 32 < length; block++) {
            byte[] chunk = sha256("apk:" + name + ":" + block);
            System.arraycopy(chunk, 0, bytes, block * 32, Math.min(32, length - block * 32));
        }
        return new Answer(200, "application/vnd.android.package-archive", bytes, "APK " + length + " bytes");
    }

    /** A 48x48 PNG of one colour made from the name. */
    private static Answer png(String name) throws IOException {
        byte[] h = sha256("png:" + name);
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(h[0] & 0xff, h[1] & 0xff, h[2] & 0xff).getRGB();
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        byte[] bytes = out.toByteArray();
        return new Answer(200, "image/png", bytes, "PNG " + bytes.length + " bytes");
    }

    private static Answer html(String title, String body) {
        return text(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body><h1>" + title + "</h1><p>" + body + "</p></body></html>");
    }

    private static JsonObject result(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    /** Base64 of the UTF-8 JSON, as the platform answers. */
    private static Answer encoded(JsonObject o) {
        String json = GSON.toJson(o);
        byte[] body = Base64.getEncoder().encode(json.getBytes(StandardCharsets.UTF_8));
        return new Answer(200, "text/plain; charset=utf-8", body, "Base64 of " + json);
    }

    private static Answer json(JsonObject o) {
        return text(200, "application/json; charset=utf-8", GSON.toJson(o));
    }

    private static Answer text(int status, String type, String text) {
        return new Answer(status, type, text.getBytes(StandardCharsets.UTF_8), text);
    }

    private static int count(Map<String, Integer> map, String key) {
        Integer n = map.get(key);
        return n == null ? 0 : n;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
