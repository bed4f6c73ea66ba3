// Stand-in for the app's API server: a small in-memory HTTP server (JDK HttpServer + fastjson)
// for the endpoints the app's models call, all under /v1/. Runs and tests start it on loopback.
package com.chat.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Core: router, JSON/error helpers, users and tokens. Each area registers its routes in the
 * constructor; a new area is one more line there. Requests are handled one at a time, and the
 * helpers below lock the same monitor, so state needs no further locking.
 */
public class ApiServer {
    /** Answers a request; a JSONObject (or any object) is sent as JSON, a String as HTML. */
    public interface Handler { Object handle(Req r) throws Exception; }

    /** Thrown by handlers (see fail) to answer HTTP code with {"msg": msg}. */
    public static class ApiError extends RuntimeException {
        public final int code;
        ApiError(int code, String msg) { super(msg); this.code = code; }
    }

    public static class User {
        public final String uid;
        public String name, password, token = "";
        public long cents; // balance in cents
        User(String uid, String name, String password, double balance) {
            this.uid = uid; this.name = name; this.password = password; cents = toCents(balance);
        }
        public double balance() { return yuan(cents); }
    }

    private record Route(String method, Pattern path, Handler handler) {}

    private final List<Route> routes = new ArrayList<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private HttpServer http;

    private final GroupApi groups;
    private final MsgApi msgs;
    private final CallApi calls;
    public final FileApi files;

    public ApiServer() {
        route("GET", "ping", r -> new JSONObject());
        new LoginApi(this);
        new WalletApi(this);
        new UserApi(this);
        groups = new GroupApi(this);
        msgs = new MsgApi(this);
        calls = new CallApi(this);
        files = new FileApi(this);
    }

    /** Registers a handler for METHOD /v1/pathRegex (full match; groups via Req.path(i)). */
    public void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public synchronized void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::dispatch);
        files.attach(http);
        http.start();
    }

    /** Not synchronized: stopping waits for a request in flight, which needs the lock. */
    public void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    /** "http://127.0.0.1:PORT" without /v1 (what WKApiConfig.initBaseURL takes). */
    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    // ---- state helpers for runs and tests ----

    public synchronized User addUser(String uid, String name, String password, double balance) {
        User u = new User(uid, name, password, balance);
        users.put(uid, u);
        return u;
    }

    public synchronized User user(String uid) { return uid == null ? null : users.get(uid); }

    /** Issues a new token for the user (earlier tokens stay valid) and returns it. */
    public synchronized String loginToken(String uid) {
        User u = users.get(uid);
        if (u == null) throw new IllegalArgumentException("unknown user " + uid);
        u.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(u.token, u);
        return u.token;
    }

    /** The login answer the app saves: uid, token (new), name, wallet_balance. */
    JSONObject loginAnswer(User u) {
        return json("uid", u.uid, "token", loginToken(u.uid), "name", u.name, "wallet_balance", u.balance());
    }

    public synchronized void addGroup(String groupNo, String name, String ownerUid, List<String> memberUids) {
        groups.add(groupNo, name, ownerUid, memberUids);
    }

    /** uid -> role (1 owner, 2 manager, 0 member) in join order; null for an unknown group. */
    public synchronized Map<String, Integer> members(String groupNo) {
        GroupApi.Group g = groups.get(groupNo);
        return g == null ? null : new LinkedHashMap<>(g.roles);
    }

    public synchronized GroupApi.Group group(String groupNo) { return groups.get(groupNo); }

    public synchronized CallApi.Call call(String callId) { return calls.get(callId); }

    /** Time (ms) the user last cleared the channel through the offset endpoint, or null. */
    public synchronized Long msgOffset(String uid, String channelId, int channelType) {
        return msgs.offset(uid, channelId, channelType);
    }

    // ---- helpers for areas ----

    public static ApiError fail(int code, String msg) { return new ApiError(code, msg); }

    public static JSONObject json(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    public static long toCents(double yuan) { return Math.round(yuan * 100); }

    public static double yuan(long cents) { return cents / 100.0; }

    public class Req {
        private final Map<String, String> query = new HashMap<>();
        public final JSONObject body;
        private final Matcher m;
        private final String token;

        Req(Matcher m, String rawQuery, String bodyText, String token) {
            this.m = m; this.token = token;
            if (rawQuery != null) for (String p : rawQuery.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) query.put(dec(p.substring(0, i)), dec(p.substring(i + 1)));
            }
            try {
                body = bodyText.isBlank() ? new JSONObject() : JSON.parseObject(bodyText);
            } catch (Exception e) {
                throw fail(400, "请求体不是 JSON");
            }
        }

        public String path(int group) { return m.group(group); }

        public String query(String key) { return query.getOrDefault(key, ""); }

        /** The caller from the token header; answers 401 when missing or unknown. */
        public User user() {
            User u = token == null ? null : tokens.get(token);
            if (u == null) throw fail(401, "请先登录");
            return u;
        }

        private String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
    }

    private void dispatch(HttpExchange ex) throws IOException {
        int code = 200;
        Object out;
        try {
            out = handle(ex);
        } catch (ApiError e) {
            code = e.code;
            out = json("msg", e.getMessage());
        } catch (Exception e) {
            code = 500;
            out = json("msg", String.valueOf(e));
        }
        boolean html = out instanceof String;
        byte[] bytes = (html ? (String) out : JSON.toJSONString(out == null ? new JSONObject() : out))
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (html ? "text/html" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private Object handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/v1/")) for (Route rt : routes) {
            Matcher m = rt.path.matcher(path.substring(4));
            if (!rt.method.equals(ex.getRequestMethod()) || !m.matches()) continue;
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                return rt.handler.handle(new Req(m, ex.getRequestURI().getRawQuery(), text,
                        ex.getRequestHeaders().getFirst("token")));
            }
        }
        throw fail(404, "接口不存在");
    }
}
