/*
 * Stand-in for the app's own backend (the server behind ConnectionManager's backend.url): it cannot
 * be reached here. Plain HTTP on 127.0.0.1, state kept in memory, loaded at start from
 * stubs/data/backend.json (system property backend.data overrides the path).
 *
 * Every answer is {"meta":{"code":<status>},"data":...}; errors carry meta.error_message and no data.
 *   GET  /api/coins?user_id=<id>         -> data {"user_id","rewards"} (new users get default_coins)
 *   POST /api/coins/reward  {"user_id","coins","reason"[,"banner_id"]} -> data {"user_id","rewards"}
 *   POST /api/coins/revoke  {"user_id","coins","reason"}              -> data {"user_id","rewards"} (never below 0)
 *   GET  /api/apps                       -> data [{"id","name","description","icon_url","link"}]
 *   GET  /api/messages/start             -> data {"id","type","title","text","app_version"}, none: no data
 *   GET  /api/banner?user_id=<id>        -> data {"id","pic_url","link_url","coins"}, none or pressed: no data
 *   POST /api/banner/pressed {"user_id","banner_id"} -> data {"user_id","banner_id","pressed":true}
 *   GET  /api/pushes/<id>                -> data {"id","type","title","message","pic_url","link_url"[,"d","c"]}; unknown 404
 *   POST /api/devices {"user_id","token","platform"} -> data {"user_id","token","registered":true}
 * A missing or bad parameter answers 400, an unknown path 404, a wrong method 405.
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import stubs.Pictures;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackendStandIn {

    private static final String DEFAULT_DATA = "stubs/data/backend.json";
    private static final String PREFIX = "/api/";

    private final HttpServer server;
    private final int defaultCoins;
    private final Map<String, Integer> coins = new HashMap<>();
    private final JSONArray apps;
    private final JSONObject startMessage;
    private final JSONObject banner;
    private final Map<String, JSONObject> pushes = new HashMap<>();
    private final Set<String> pressedBanners = new HashSet<>();
    private final Map<String, String> tokens = new HashMap<>();

    private BackendStandIn(HttpServer server, JSONObject data) throws JSONException {
        this.server = server;
        defaultCoins = data.getInt("default_coins");
        JSONObject given = data.optJSONObject("coins");
        if (given != null) {
            JSONArray ids = given.names();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                coins.put(ids.getString(i), given.getInt(ids.getString(i)));
            }
        }
        apps = data.optJSONArray("apps") != null ? data.getJSONArray("apps") : new JSONArray();
        startMessage = data.optJSONObject("start_message");
        banner = data.optJSONObject("banner");
        JSONArray list = data.optJSONArray("pushes");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject push = list.getJSONObject(i);
            pushes.put(push.getString("id"), push);
        }
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        for (int i = 0; i < apps.length(); i++) {
            apps.getJSONObject(i).put("icon_url", Pictures.absolute(host, apps.getJSONObject(i).optString("icon_url")));
        }
        List<JSONObject> withPictures = new ArrayList<>(pushes.values());
        if (banner != null) {
            withPictures.add(banner);
        }
        for (JSONObject item : withPictures) {
            item.put("pic_url", Pictures.absolute(host, item.optString("pic_url")));
        }
    }

    /** Starts the server on 127.0.0.1 and the given port (0 = any free port). */
    public static BackendStandIn start(int port) throws IOException {
        String path = System.getProperty("backend.data", DEFAULT_DATA);
        JSONObject data;
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad data file " + path, e);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final BackendStandIn standIn;
        try {
            standIn = new BackendStandIn(http, data);
        } catch (JSONException e) {
            throw new IOException("bad data file " + path, e);
        }
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                standIn.handle(exchange);
            }
        });
        http.start();
        return standIn;
    }

    /** The value for the app's backend.url, e.g. "http://127.0.0.1:8124/api/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
    }

    public void stop() {
        server.stop(0);
    }

    /** The push token last registered for this user, or null. */
    public synchronized String tokenOf(String userId) {
        return tokens.get(userId);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        if (Pictures.serve(exchange)) {
            return;
        }
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (!path.startsWith(PREFIX)) {
                send(exchange, 404, "not found", null);
                return;
            }
            String route = path.substring(PREFIX.length());
            if (route.equals("coins")) {
                if (!expect(exchange, "GET")) return;
                String userId = required(query, "user_id");
                send(exchange, 200, null, balance(userId));
            } else if (route.equals("coins/reward") || route.equals("coins/revoke")) {
                if (!expect(exchange, "POST")) return;
                JSONObject body = readBody(exchange);
                String userId = body.optString("user_id");
                if (userId.length() == 0 || !(body.opt("coins") instanceof Number) || body.getInt("coins") < 0) {
                    throw new IllegalArgumentException("user_id and coins (>= 0) are needed");
                }
                int current = coinsOf(userId);
                int amount = body.getInt("coins");
                coins.put(userId, route.equals("coins/reward") ? current + amount : Math.max(0, current - amount));
                send(exchange, 200, null, balance(userId));
            } else if (route.equals("apps")) {
                if (!expect(exchange, "GET")) return;
                send(exchange, 200, null, apps);
            } else if (route.equals("messages/start")) {
                if (!expect(exchange, "GET")) return;
                send(exchange, 200, null, startMessage);
            } else if (route.equals("banner")) {
                if (!expect(exchange, "GET")) return;
                String userId = required(query, "user_id");
                boolean offered = banner != null && !pressedBanners.contains(userId + "|" + banner.getString("id"));
                send(exchange, 200, null, offered ? banner : null);
            } else if (route.equals("banner/pressed")) {
                if (!expect(exchange, "POST")) return;
                JSONObject body = readBody(exchange);
                String userId = required(body, "user_id");
                String bannerId = required(body, "banner_id");
                pressedBanners.add(userId + "|" + bannerId);
                JSONObject data = new JSONObject();
                data.put("user_id", userId);
                data.put("banner_id", bannerId);
                data.put("pressed", true);
                send(exchange, 200, null, data);
            } else if (route.startsWith("pushes/")) {
                if (!expect(exchange, "GET")) return;
                JSONObject push = pushes.get(route.substring("pushes/".length()));
                if (push == null) {
                    send(exchange, 404, "push not found", null);
                } else {
                    send(exchange, 200, null, push);
                }
            } else if (route.equals("devices")) {
                if (!expect(exchange, "POST")) return;
                JSONObject body = readBody(exchange);
                String userId = required(body, "user_id");
                String token = required(body, "token");
                tokens.put(userId, token);
                JSONObject data = new JSONObject();
                data.put("user_id", userId);
                data.put("token", token);
                data.put("registered", true);
                send(exchange, 200, null, data);
            } else {
                send(exchange, 404, "not found", null);
            }
        } catch (IllegalArgumentException | JSONException e) {
            send(exchange, 400, e.getMessage(), null);
        } finally {
            exchange.close();
        }
    }

    private int coinsOf(String userId) {
        Integer stored = coins.get(userId);
        return stored != null ? stored : defaultCoins;
    }

    private JSONObject balance(String userId) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("user_id", userId);
        data.put("rewards", coinsOf(userId));
        return data;
    }

    private static boolean expect(HttpExchange exchange, String method) throws IOException {
        if (method.equals(exchange.getRequestMethod())) {
            return true;
        }
        send(exchange, 405, "use " + method, null);
        return false;
    }

    private static String required(Map<String, String> query, String name) {
        String value = query.get(name);
        if (value == null || value.length() == 0) {
            throw new IllegalArgumentException(name + " is needed");
        }
        return value;
    }

    private static String required(JSONObject body, String name) {
        String value = body.optString(name);
        if (value.length() == 0) {
            throw new IllegalArgumentException(name + " is needed");
        }
        return value;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return query;
    }

    private static JSONObject readBody(HttpExchange exchange) throws IOException, JSONException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        String text = new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
        if (text.length() == 0) {
            throw new IllegalArgumentException("a JSON body is needed");
        }
        return new JSONObject(text);
    }

    private static void send(HttpExchange exchange, int status, String error, Object data) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            JSONObject meta = new JSONObject();
            meta.put("code", status);
            if (error != null) {
                meta.put("error_message", error);
            }
            answer.put("meta", meta);
            if (data != null) {
                answer.put("data", data);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Runs the stand-in on the port given as first argument (default 8124) until killed. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8124;
        BackendStandIn standIn = start(port);
        System.out.println("Backend stand-in at " + standIn.baseUrl());
    }
}
