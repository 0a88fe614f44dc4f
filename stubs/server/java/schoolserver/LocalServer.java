package schoolserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the school's backend that the app calls: the REST API (api/...json and the older
 * *.honggu paths), the OAuth host, the Yunduo host and the Qiniu upload host, all served by one
 * in-memory HTTP server on the JDK's com.sun.net.httpserver. Replies are computed from what is
 * stored; errors come back with HTTP 200 as {"error":{"error_code":N,"error":"message"}}.
 * <p>
 * Tests and the start class run it in-process: {@code LocalServer.start(0)}, {@link #baseUrl()},
 * {@link #registerClient()}, the seed calls, {@link #stop()}. {@link #main} runs it alone.
 */
public final class LocalServer {
    static final int ERR_PARAM = 10000;
    static final int ERR_VERIFY_CODE = 10032;
    static final int ERR_NOT_FOUND = 10051;
    static final int ERR_FORBIDDEN = 20003;
    static final int ERR_TOKEN_EXPIRED = 20000;
    static final int ERR_TOKEN_INVALID = 21301;
    static final int ERR_LOGIN = 21316;
    static final int ERR_NOT_LOGGED_IN = 30001;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** An error the app reads from the envelope. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Raw bytes to send as they are (served files). */
    static final class Raw {
        final String contentType;
        final byte[] data;

        Raw(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** Who may call a route: anyone (the token is not looked at), any valid token or none, a logged-in user. */
    enum Access { OPEN, ANY, USER }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final String rank;
        final Access access;
        final Handler handler;

        Route(String method, String template, Access access, Handler handler) {
            this.method = method;
            this.access = access;
            this.handler = handler;
            StringBuilder regex = new StringBuilder();
            StringBuilder rank = new StringBuilder();
            Matcher slot = Pattern.compile("\\{(\\*?)(\\w+)}").matcher(template);
            int last = 0;
            while (slot.find()) {
                regex.append(Pattern.quote(template.substring(last, slot.start()))).append(slot.group(1).isEmpty() ? "([^/]+?)" : "(.+)");
                names.add(slot.group(2));
                last = slot.end();
            }
            regex.append(Pattern.quote(template.substring(last)));
            for (String segment : template.split("/")) {
                rank.append(segment.contains("{") ? '0' : '1');
            }
            this.pattern = Pattern.compile(regex.toString());
            this.rank = rank.toString();
        }
    }

    final Store store = new Store();
    final Map<String, Object> settings = new ConcurrentHashMap<>();
    final Accounts accounts = new Accounts(this);
    final Home home = new Home(this);
    final Uploads uploads = new Uploads(this);
    public final Circle circle = new Circle(this);
    public final Extras extras = new Extras(this);
    public final Chat chat = new Chat(this);
    public final Babies babies = new Babies(this);
    public final Contacts contacts = new Contacts(this);
    public final Classwork classwork = new Classwork(this);
    public final Mine mine = new Mine(this);
    public final HomeExtra homeExtra = new HomeExtra(this);
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final String baseUrl;

    private LocalServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort() + "/";
        settings.put("android_version_code", 1);
        settings.put("android_version", "1.0");
        settings.put("android_changelog", "");
        settings.put("android_update", 0);
        settings.put("android_download_url", "");
        settings.put("config_version", "1");
        accounts.routes();
        home.routes();
        uploads.routes();
        circle.routes();
        extras.routes();
        chat.routes();
        babies.routes();
        contacts.routes();
        classwork.routes();
        mine.routes();
        homeExtra.routes();
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on the loopback interface; port 0 picks a free one. */
    public static LocalServer start(int port) throws IOException {
        return new LocalServer(port);
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** Host name of the base URL (for the chat server name in the access config). */
    String host() {
        return URI.create(baseUrl).getHost();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    void route(String method, String template, Access access, Handler handler) {
        routes.add(new Route(method, template, access, handler));
    }

    // ---- what the start and the tests call -------------------------------------------------

    /** A registered app client; the start stores both values in the app's settings. */
    public static final class Client {
        public final String clientId;
        public final String clientSecret;

        Client(String clientId, String clientSecret) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
        }
    }

    public Client registerClient() {
        Map<String, Object> client = store.insert("client", 0, Map.of("client_id", Crypto.randomDigits(10), "client_secret", Crypto.randomHex(32)));
        return new Client((String) client.get("client_id"), (String) client.get("client_secret"));
    }

    /** A school (its id is the app_id) in a city; the school gets the default home modules. */
    public long seedSchool(String schoolName, String cityName, int areaNumber) {
        return home.createSchool(schoolName, cityName, areaNumber);
    }

    public long seedClass(long schoolId, String className) {
        return home.createClass(schoolId, className);
    }

    /** A teacher in charge of the class, who logs in with this phone and password; returns the uid. */
    public long seedTeacher(long classId, String mobile, String password, String realName) {
        long uid = accounts.createUser(mobile, password, realName);
        home.join(classId, uid, Home.TEACHER, 0);
        return uid;
    }

    /** A student of the class, with the baby record it stands for; returns the student id. */
    public long seedStudent(long classId, String studentName) {
        return home.createStudent(classId, studentName);
    }

    /** A parent of the student, who logs in with this phone and password; returns the uid. */
    public long seedParent(long studentId, String mobile, String password, String realName, String relativeName) {
        long uid = accounts.createUser(mobile, password, realName);
        home.addParent(studentId, uid, relativeName);
        return uid;
    }

    /** The SMS code last "sent" to this phone, or null. */
    public String lastSmsCode(String mobile) {
        return accounts.lastSmsCode(mobile);
    }

    /**
     * Offers a newer app version in api/app/commons.json and the home page; the package is served
     * by this server at the returned download URL.
     */
    public String offerVersion(int versionCode, String versionName, String changelog, boolean force, byte[] apk) {
        String key = "apk/app-" + versionCode + ".apk";
        uploads.put(key, "application/vnd.android.package-archive", apk);
        settings.put("android_version_code", versionCode);
        settings.put("android_version", versionName);
        settings.put("android_changelog", changelog);
        settings.put("android_update", force ? 1 : 0);
        settings.put("android_download_url", uploads.fileUrl(key));
        store.bump("settings");
        return uploads.fileUrl(key);
    }

    /** Changes a setting (android_version_code, config_version, token_ttl, ...). */
    public void setting(String key, Object value) {
        settings.put(key, value);
        store.bump("settings");
    }

    /** Lets every issued token run out, so the app's next call gets the "expired" code. */
    public void expireTokens() {
        accounts.expireAll();
    }

    /** Ends every session (tokens and refresh tokens), so the app's next call gets the "invalid token" code. */
    public void revokeTokens() {
        accounts.revokeAll();
    }

    /** A copy of a stored record (kinds: user, school, class, member, student, baby, module, file ...). */
    public Map<String, Object> record(String kind, long id) {
        return store.get(kind, id);
    }

    public List<Map<String, Object>> records(String kind, Object... fieldValuePairs) {
        return store.list(kind, fieldValuePairs);
    }

    // ---- serving ---------------------------------------------------------------------------

    private void serve(HttpExchange exchange) throws IOException {
        Object reply;
        int status = 200;
        try {
            Req req = new Req(exchange);
            Route route = match(req);
            if (route == null) {
                System.err.println("LocalServer: no route for " + req.method + " " + req.path);
                status = 404;
                reply = error(ERR_NOT_FOUND, "接口不存在");
            } else {
                if (route.access != Access.OPEN && req.tokenText() != null) {
                    req.token = accounts.resolve(req.tokenText());
                }
                if (route.access == Access.USER && req.uid() == 0) {
                    throw new ApiError(req.token == null ? ERR_TOKEN_INVALID : ERR_NOT_LOGGED_IN, "请先登录");
                }
                reply = route.handler.handle(req);
            }
        } catch (ApiError e) {
            reply = error(e.code, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(ERR_PARAM, "服务器错误: " + e);
        }
        byte[] body;
        String type;
        if (reply instanceof Raw) {
            body = ((Raw) reply).data;
            type = ((Raw) reply).contentType;
        } else {
            body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The matching route; where several match, the one with fixed words earliest wins. */
    private Route match(Req req) {
        Route best = null;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(req.path);
            if (route.method.equals(req.method) && m.matches() && (best == null || route.rank.compareTo(best.rank) > 0)) {
                best = route;
                req.slots.clear();
                for (int i = 0; i < route.names.size(); i++) {
                    req.slots.put(route.names.get(i), m.group(i + 1));
                }
            }
        }
        return best;
    }

    static Map<String, Object> error(int code, String message) {
        return map("error", map("error_code", code, "error", message));
    }

    /** A JSON object from key/value pairs, in order. */
    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            out.put((String) pairs[i], pairs[i + 1]);
        }
        return out;
    }

    /**
     * The update_time/is_sync protocol: a client whose update_time is at least the version gets
     * only {update_time, is_sync:0}; otherwise the full body with is_sync 1.
     */
    static Map<String, Object> sync(Req req, long version, java.util.function.Supplier<Map<String, Object>> body) {
        if (req.num("update_time", 0) >= version) {
            return map("update_time", version, "is_sync", 0);
        }
        Map<String, Object> out = body.get();
        out.put("update_time", version);
        out.put("is_sync", 1);
        return out;
    }

    static long asLong(Object value) {
        return value == null ? 0 : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    /** Runs the server alone with a sample school for manual runs: java schoolserver.LocalServer [port]. */
    public static void main(String[] args) throws Exception {
        LocalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8688);
        Client client = server.registerClient();
        long school = server.seedSchool("示例幼儿园", "杭州", 330100);
        long classId = server.seedClass(school, "大一班");
        long teacher = server.seedTeacher(classId, "13800000001", "123456", "王老师");
        long student = server.seedStudent(classId, "小明");
        long parent = server.seedParent(student, "13800000002", "123456", "小明妈妈", "妈妈");
        System.out.println("base_url=" + server.baseUrl());
        System.out.println("client_id=" + client.clientId + " client_secret=" + client.clientSecret);
        System.out.println("school=" + school + " class=" + classId + " teacher=" + teacher + " student=" + student + " parent=" + parent);
    }
}
