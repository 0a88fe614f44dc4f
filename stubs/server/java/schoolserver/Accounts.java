package schoolserver;

import static schoolserver.LocalServer.Access.ANY;
import static schoolserver.LocalServer.Access.OPEN;
import static schoolserver.LocalServer.Access.USER;
import static schoolserver.LocalServer.map;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Users, tokens and the account endpoints: OAuth grants, SMS codes, registration, password and
 * phone changes, the encrypted access config, the user's own data. A user's password is kept as
 * the app's md5(phone + password); login names and passwords arrive encrypted with {@link #key}.
 */
final class Accounts {
    private final LocalServer server;
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** The text cipher password that api/app/commons.json hands out (Base64-encoded). */
    final String key = Crypto.randomHex(24);

    static final class Token {
        final String token = Crypto.randomHex(40);
        final String refresh = Crypto.randomHex(40);
        final long uid;
        final String clientId;
        volatile long expires;
        /** The token a refresh gave; a second refresh with the same refresh token (parallel requests) gets it again. */
        Token successor;

        Token(long uid, String clientId, long expires) {
            this.uid = uid;
            this.clientId = clientId;
            this.expires = expires;
        }
    }

    Accounts(LocalServer server) {
        this.server = server;
        server.store.scopes("user", "id");
    }

    void routes() {
        server.route("POST", "api/oauth2/access_authorize.json", OPEN, this::authorize);
        server.route("POST", "api/oauth2/refresh_token.json", OPEN, this::refresh);
        server.route("POST", "api/users/send_sms_verify_code.json", ANY, this::sendSmsCode);
        server.route("POST", "api/users/verify_sms_code.json", ANY, this::verifySmsCode);
        server.route("POST", "api/users/signin.json", USER, this::signIn);
        server.route("POST", "api/users/password.json", USER, this::changePassword);
        server.route("POST", "api/users/login_name.json", USER, this::changeLoginName);
        server.route("PUT", "api/users/logout.json", ANY, req -> {
            if (req.token != null) {
                tokens.remove(req.token.token);
            }
            return map("status", true);
        });
        server.route("POST", "api/users/config.json", ANY, this::config);
        server.route("POST", "api/users/init_config.json", USER, this::config);
        server.route("GET", "api/users/me.json", USER, req ->
                LocalServer.sync(req, server.store.version("user", "id", req.uid()), () -> map("user", contact(req.uid()))));
        server.route("GET", "api/users/classes.json", USER, req ->
                map("user", contact(req.uid()), "classes", server.home.classesOf(req.uid())));
        server.route("GET", "api/users/changes.json", USER, this::changes);
    }

    // ---- users and tokens ------------------------------------------------------------------

    /** The user with this phone (created when new); a given password replaces the stored one. */
    long createUser(String mobile, String password, String realName) {
        Map<String, Object> user = server.store.first("user", "mobile", mobile);
        if (user == null) {
            user = server.store.insert("user", 0, map("mobile", mobile, "login_name", mobile, "uuid", Crypto.randomHex(32),
                    "real_name", "", "password", null, "sign", "", "email", "", "gender", "", "birthdate", 0));
        }
        long uid = LocalServer.asLong(user.get("id"));
        Map<String, Object> change = map();
        if (password != null) {
            change.put("password", Crypto.md5(mobile + password));
        }
        if (realName != null) {
            change.put("real_name", realName);
        }
        if (!change.isEmpty()) {
            server.store.update("user", uid, change);
        }
        return uid;
    }

    Map<String, Object> user(long uid) {
        Map<String, Object> user = server.store.get("user", uid);
        if (user == null) {
            throw new LocalServer.ApiError(LocalServer.ERR_NOT_FOUND, "用户不存在");
        }
        return user;
    }

    /** A user as the app's Contact. */
    Map<String, Object> contact(long uid) {
        Map<String, Object> u = user(uid);
        String avatar = String.valueOf(u.getOrDefault("avatar", ""));
        return map("id", uid, "uuid", u.get("uuid"), "screen_name", u.get("real_name"), "real_name", u.get("real_name"),
                "login_name", u.get("login_name"), "telephone", u.get("mobile"), "avatar", map("small", avatar, "large", avatar),
                "sign", u.get("sign"), "email", u.get("email"), "gender", u.get("gender"), "birthdate", u.get("birthdate"),
                "background", u.getOrDefault("background", ""), "easemob_id", String.valueOf(uid));
    }

    Token issue(long uid, String clientId) {
        long ttl = LocalServer.asLong(server.settings.getOrDefault("token_ttl", 7 * 24 * 3600));
        Token token = new Token(uid, clientId, Store.now() + ttl);
        tokens.put(token.token, token);
        return token;
    }

    Token resolve(String text) {
        Token token = tokens.get(text);
        if (token == null) {
            throw new LocalServer.ApiError(LocalServer.ERR_TOKEN_INVALID, "access token 无效");
        }
        if (token.expires <= Store.now()) {
            throw new LocalServer.ApiError(LocalServer.ERR_TOKEN_EXPIRED, "access token 已过期");
        }
        return token;
    }

    void expireAll() {
        for (Token token : tokens.values()) {
            token.expires = 0;
        }
    }

    void revokeAll() {
        tokens.clear();
    }

    static Map<String, Object> tokenJson(Token token) {
        return map("oauth_token", map("oauth_token", token.token, "refresh_token", token.refresh, "uid", token.uid,
                "expires_in", Math.max(0, token.expires - Store.now())));
    }

    /** A value the app encrypted with the handed-out key, in plain text; a value that is no ciphertext as it came. */
    String plain(String value) {
        if (value == null) {
            return null;
        }
        String plain = Crypto.decrypt(key, value);
        return plain == null ? value : plain;
    }

    String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    private Map<String, Object> client(String clientId) {
        return clientId == null ? null : server.store.first("client", "client_id", clientId);
    }

    // ---- endpoints -------------------------------------------------------------------------

    private Object authorize(Req req) {
        String grant = req.need("grant_type");
        if (grant.equals("device")) {
            Map<String, Object> client = client(req.need("client_id"));
            if (client == null || !client.get("client_secret").equals(req.need("client_secret"))) {
                throw new LocalServer.ApiError(LocalServer.ERR_LOGIN, "客户端认证失败");
            }
            return tokenJson(issue(0, req.str("client_id")));
        }
        if (grant.equals("password")) {
            String mobile = plain(req.need("login_name"));
            Map<String, Object> user = server.store.first("user", "mobile", mobile);
            if (user == null || user.get("password") == null || !user.get("password").equals(plain(req.need("pass_word")))) {
                throw new LocalServer.ApiError(LocalServer.ERR_LOGIN, "用户名或密码错误");
            }
            return tokenJson(issue(LocalServer.asLong(user.get("id")), null));
        }
        throw new LocalServer.ApiError(LocalServer.ERR_PARAM, "不支持的 grant_type");
    }

    private Object refresh(Req req) {
        String refresh = req.need("refresh_token");
        for (Token token : tokens.values()) {
            if (token.refresh.equals(refresh)) {
                synchronized (token) {
                    token.expires = 0;
                    if (token.successor == null || !tokens.containsKey(token.successor.token)) {
                        token.successor = issue(token.uid, token.clientId);
                    }
                    return tokenJson(token.successor);
                }
            }
        }
        throw new LocalServer.ApiError(LocalServer.ERR_TOKEN_INVALID, "refresh token 无效");
    }

    private Object sendSmsCode(Req req) {
        String mobile = plain(req.need("mobile"));
        String code = Crypto.randomDigits(6);
        smsCodes.put(mobile, code);
        // No text message goes out: the code is only printed to standard output and kept in
        // smsCodes, where lastSmsCode reads it.
        System.out.println("LocalServer: SMS to " + mobile + " (" + req.str("type") + "): " + code);
        return map("status", 1);
    }

    private void checkSmsCode(String mobile, String code) {
        if (code == null || !code.equals(smsCodes.get(mobile))) {
            throw new LocalServer.ApiError(LocalServer.ERR_VERIFY_CODE, "验证码错误");
        }
        smsCodes.remove(mobile);
    }

    /** Status 1: a known user (has_password tells whether a password is set); 2: a new user, who gives a name next. */
    private Object verifySmsCode(Req req) {
        String mobile = plain(req.need("login_name"));
        checkSmsCode(mobile, req.need("verify_code"));
        long uid = createUser(mobile, null, null);
        Map<String, Object> user = user(uid);
        boolean known = !Req.blank((String) user.get("real_name"));
        Map<String, Object> out = tokenJson(issue(uid, req.token == null ? null : req.token.clientId));
        out.put("status", known ? 1 : 2);
        out.put("has_password", user.get("password") != null);
        return out;
    }

    private Object signIn(Req req) {
        Map<String, Object> change = map();
        if (!Req.blank(req.str("realname"))) {
            change.put("real_name", req.str("realname"));
        }
        if (!Req.blank(req.str("pass_word"))) {
            change.put("password", plain(req.str("pass_word")));
        }
        server.store.update("user", req.uid(), change);
        return tokenJson(issue(req.uid(), req.token.clientId));
    }

    private Object changePassword(Req req) {
        Map<String, Object> user = user(req.uid());
        String old = plain(req.need("old_password"));
        String fresh = plain(req.need("new_password"));
        if (user.get("password") != null && !user.get("password").equals(old)) {
            throw new LocalServer.ApiError(LocalServer.ERR_LOGIN, "原密码错误");
        }
        if (!fresh.equals(plain(req.need("verify_new_password")))) {
            throw new LocalServer.ApiError(LocalServer.ERR_PARAM, "两次输入的密码不一致");
        }
        server.store.update("user", req.uid(), map("password", fresh));
        return map("status", true);
    }

    /** The password arrives as plain text here (encrypted, not digested); the stored digest is rebuilt for the new phone. */
    private Object changeLoginName(Req req) {
        Map<String, Object> user = user(req.uid());
        String mobile = (String) user.get("mobile");
        String password = plain(req.need("password"));
        if (!mobile.equals(plain(req.need("login_name"))) || !Crypto.md5(mobile + password).equals(user.get("password"))) {
            throw new LocalServer.ApiError(LocalServer.ERR_LOGIN, "手机号或密码错误");
        }
        String fresh = plain(req.need("new_login_name"));
        Map<String, Object> other = server.store.first("user", "mobile", fresh);
        if (other != null && LocalServer.asLong(other.get("id")) != req.uid()) {
            throw new LocalServer.ApiError(LocalServer.ERR_PARAM, "该手机号已被使用");
        }
        checkSmsCode(fresh, req.need("verify_code"));
        server.store.update("user", req.uid(), map("mobile", fresh, "login_name", fresh, "password", Crypto.md5(fresh + password)));
        return map("status", true);
    }

    /**
     * {user, classes, access_config}: the access config is the JSON the app decrypts with the
     * password clientSecret[0:14] + clientId + clientSecret[14:], the client being the one whose id
     * the app sent (encrypted with the handed-out key).
     */
    private Object config(Req req) {
        String clientId = plain(req.need("client_id"));
        Map<String, Object> client = client(clientId);
        if (client == null && req.token != null) {
            client = client(clientId = req.token.clientId);
        }
        if (client == null) {
            throw new LocalServer.ApiError(LocalServer.ERR_PARAM, "未知的客户端");
        }
        String secret = (String) client.get("client_secret");
        String base = server.baseUrl();
        String plain = LocalServer.GSON.toJson(map("domain", base, "config_version", String.valueOf(server.settings.get("config_version")),
                "im", map("server_name", server.host()), "yunduo", map("api_domain", base, "app_domain", base), "youmeng", map("android", "")));
        String accessConfig = Crypto.encrypt(secret.substring(0, 14) + clientId + secret.substring(14), plain);
        return map("user", req.uid() == 0 ? null : contact(req.uid()), "classes", server.home.classesOf(req.uid()), "access_config", accessConfig);
    }

    /** The people of a class changed since the client's update_time (profile or membership). */
    private Object changes(Req req) {
        long classId = req.num("class_id", 0);
        server.home.member(classId, req.uid());
        long version = Math.max(server.store.version("member", "class_id", classId), server.store.version("user"));
        long since = req.num("update_time", 0);
        return LocalServer.sync(req, version, () -> {
            List<Map<String, Object>> users = new ArrayList<>();
            for (Map<String, Object> member : server.store.list("member", "class_id", classId)) {
                long uid = LocalServer.asLong(member.get("uid"));
                if (Math.max(LocalServer.asLong(member.get("update_time")), LocalServer.asLong(user(uid).get("update_time"))) > since) {
                    users.add(server.home.classContact(member));
                }
            }
            return map("users", users);
        });
    }
}
