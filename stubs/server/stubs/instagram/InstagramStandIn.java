/*
 * Stand-in for Instagram's servers (www.instagram.com, i.instagram.com, api.instagram.com) as the
 * app calls them: sign-in, the graphql queries for followers, followings, posts and comments, the
 * likers of a post, user info/profile, the following list and the relationship call. All three
 * hosts are served on one loopback port; point the app at it with -Dinstagram.url=<baseUrl()>.
 * Answers are computed from the data file stubs/data/instagram.json (system property
 * instagram.data overrides the path).
 */
package stubs.instagram;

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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InstagramStandIn {

    public static final String DEFAULT_DATA_FILE = "stubs/data/instagram.json";

    static final String QUERY_FOLLOWERS = "17851374694183129";
    static final String QUERY_FOLLOWINGS = "17874545323001329";
    static final String QUERY_MEDIA = "17880160963012870";
    static final String QUERY_COMMENTS = "17852405266163336";

    /** Default graphql page size when the request gives no "first". */
    static final int DEFAULT_FIRST = 12;
    /** Page size of api/v1/friendships/<id>/following/. */
    static final int FOLLOWING_PAGE_SIZE = 5;

    private static final Pattern USER_INFO = Pattern.compile("^/api/v1/users/(\\d+)/info/$");
    private static final Pattern USER_PROFILE = Pattern.compile("^/api/v1/users/(\\d+)/profile/$");
    private static final Pattern FOLLOWING_LIST = Pattern.compile("^/api/v1/friendships/(\\d+)/following/$");
    private static final Pattern LIKERS = Pattern.compile("^/api/v1/media/(\\d+)_(\\d+)/likers/$");
    private static final Pattern RELATIONSHIP = Pattern.compile("^/v1/users/([^/]+)/relationship/$");

    static class Account {
        String id;
        String username;
        String password;
        String fullName;
        String profilePicUrl;
        List<String> following = new ArrayList<>();
    }

    static class Comment {
        String id;
        String userId;
        String text;
        long createdAt;
    }

    static class Post {
        String id;
        String ownerId;
        String shortcode;
        String displayUrl;
        String thumbnailSrc;
        long takenAt;
        List<String> likes = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
    }

    /** A client error answered as JSON with the given HTTP code. */
    static class Failure extends Exception {
        final int code;
        final JSONObject body;

        Failure(int code, JSONObject body) {
            super(body.toString());
            this.code = code;
            this.body = body;
        }
    }

    private final Map<String, Account> accountsById = new LinkedHashMap<>();
    private final List<Post> posts = new ArrayList<>();
    private final Set<String> issuedCsrfTokens = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /** sessionid -> account id */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private HttpServer server;
    private ExecutorService executor;
    private final List<String> answered = new CopyOnWriteArrayList<>();

    InstagramStandIn(String dataFile) throws IOException {
        load(dataFile);
    }

    /**
     * Starts the stand-in on 127.0.0.1:port (0 = any free port) with the data file named by the
     * system property instagram.data, or stubs/data/instagram.json.
     */
    public static InstagramStandIn start(int port) throws IOException {
        InstagramStandIn standIn = new InstagramStandIn(System.getProperty("instagram.data", DEFAULT_DATA_FILE));
        standIn.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String host = standIn.baseUrl();
        for (Account account : standIn.accountsById.values()) {
            account.profilePicUrl = Pictures.absolute(host, account.profilePicUrl);
        }
        for (Post post : standIn.posts) {
            post.displayUrl = Pictures.absolute(host, post.displayUrl);
            post.thumbnailSrc = Pictures.absolute(host, post.thumbnailSrc);
        }
        standIn.executor = Executors.newCachedThreadPool();
        standIn.server.setExecutor(standIn.executor);
        final InstagramStandIn handlerOwner = standIn;
        standIn.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handlerOwner.handle(exchange);
            }
        });
        standIn.server.start();
        return standIn;
    }

    /** e.g. "http://127.0.0.1:8123", the value for the app's instagram.url property. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8123;
        InstagramStandIn standIn = start(port);
        System.out.println("Instagram stand-in at " + standIn.baseUrl() + " (data: "
                + System.getProperty("instagram.data", DEFAULT_DATA_FILE) + ")");
    }

    // ---------------------------------------------------------------- data

    private void load(String dataFile) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        try {
            JSONObject root = new JSONObject(text);
            JSONArray accounts = root.getJSONArray("accounts");
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject item = accounts.getJSONObject(i);
                Account account = new Account();
                account.id = item.getString("id");
                account.username = item.getString("username");
                account.password = item.optString("password", null);
                account.fullName = item.optString("full_name");
                account.profilePicUrl = item.optString("profile_pic_url");
                JSONArray following = item.optJSONArray("following");
                for (int j = 0; following != null && j < following.length(); j++) {
                    account.following.add(following.getString(j));
                }
                accountsById.put(account.id, account);
            }
            JSONArray postArray = root.getJSONArray("posts");
            for (int i = 0; i < postArray.length(); i++) {
                JSONObject item = postArray.getJSONObject(i);
                Post post = new Post();
                post.id = item.getString("id");
                post.ownerId = item.getString("owner");
                post.shortcode = item.getString("shortcode");
                post.displayUrl = item.optString("display_url");
                post.thumbnailSrc = item.optString("thumbnail_src", post.displayUrl);
                post.takenAt = item.optLong("taken_at");
                JSONArray likes = item.optJSONArray("likes");
                for (int j = 0; likes != null && j < likes.length(); j++) {
                    post.likes.add(likes.getString(j));
                }
                JSONArray comments = item.optJSONArray("comments");
                for (int j = 0; comments != null && j < comments.length(); j++) {
                    JSONObject c = comments.getJSONObject(j);
                    Comment comment = new Comment();
                    comment.id = c.getString("id");
                    comment.userId = c.getString("user");
                    comment.text = c.optString("text");
                    comment.createdAt = c.optLong("created_at");
                    post.comments.add(comment);
                }
                posts.add(post);
            }
        } catch (JSONException e) {
            throw new IOException("Bad data file " + dataFile + ": " + e.getMessage(), e);
        }
    }

    /** Accounts following the given one, in data file order. */
    private List<Account> followersOf(String userId) {
        List<Account> result = new ArrayList<>();
        for (Account account : accountsById.values()) {
            if (account.following.contains(userId)) {
                result.add(account);
            }
        }
        return result;
    }

    /** Accounts the given one follows, in its own order. */
    private List<Account> followingsOf(Account account) {
        List<Account> result = new ArrayList<>();
        for (String id : account.following) {
            Account followed = accountsById.get(id);
            if (followed != null) {
                result.add(followed);
            }
        }
        return result;
    }

    private List<Post> postsOf(String userId) {
        List<Post> result = new ArrayList<>();
        for (Post post : posts) {
            if (post.ownerId.equals(userId)) {
                result.add(post);
            }
        }
        return result;
    }

    private Account findByUsername(String username) {
        for (Account account : accountsById.values()) {
            if (account.username.equalsIgnoreCase(username)) {
                return account;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange exchange) throws IOException {
        if (Pictures.serve(exchange)) {
            return;
        }
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            List<String> cookies = new ArrayList<>();
            JSONObject body;
            Matcher m;

            if (path.equals("/accounts/login/") && method.equals("GET")) {
                body = loginPage(cookies);
            } else if (path.equals("/accounts/login/ajax/") && method.equals("POST")) {
                body = login(exchange, cookies);
            } else if (path.equals("/graphql/query/") && method.equals("GET")) {
                requireSession(exchange);
                body = graphql(query);
            } else if ((m = USER_INFO.matcher(path)).matches() && method.equals("GET")) {
                requireSession(exchange);
                body = userInfo(m.group(1));
            } else if ((m = USER_PROFILE.matcher(path)).matches() && method.equals("GET")) {
                requireSession(exchange);
                body = userProfile(m.group(1));
            } else if ((m = FOLLOWING_LIST.matcher(path)).matches() && method.equals("GET")) {
                requireSession(exchange);
                body = followingList(m.group(1), query.get("max_id"));
            } else if ((m = LIKERS.matcher(path)).matches() && method.equals("GET")) {
                requireSession(exchange);
                body = likers(m.group(1), m.group(2));
            } else if ((m = RELATIONSHIP.matcher(path)).matches() && method.equals("GET")) {
                // The viewer comes from the sessionid cookie set by the login here, whereas
                // Instagram's api.instagram.com v1 calls identify the viewer by an access_token
                // parameter.
                String viewerId = requireSession(exchange);
                body = relationship(viewerId, m.group(1));
            } else {
                throw new Failure(404, fail("Page not found"));
            }
            send(exchange, 200, body, cookies);
        } catch (Failure failure) {
            send(exchange, failure.code, failure.body, Collections.<String>emptyList());
        } catch (JSONException e) {
            send(exchange, 500, fail("server error: " + e.getMessage()), Collections.<String>emptyList());
        }
        answered.add(exchange.getRequestURI().getPath() + " " + exchange.getResponseCode());
    }

    /** "path status" of each answered request, oldest first. */
    public List<String> answered() {
        return answered;
    }

    // ---------------------------------------------------------------- sign-in

    /** 1. The login page: hands out a csrftoken cookie. */
    private JSONObject loginPage(List<String> cookies) throws JSONException {
        String csrfToken = newToken();
        issuedCsrfTokens.add(csrfToken);
        cookies.add("csrftoken=" + csrfToken + "; Path=/");
        return new JSONObject().put("status", "ok");
    }

    /**
     * 2. Checks the csrftoken (cookie and x-csrftoken header must name an issued token), then the
     * credentials; on success opens a session with a new csrftoken and a sessionid.
     */
    private JSONObject login(HttpExchange exchange, List<String> cookies) throws IOException, JSONException, Failure {
        String cookieToken = cookies(exchange).get("csrftoken");
        String headerToken = exchange.getRequestHeaders().getFirst("x-csrftoken");
        if (cookieToken == null || !cookieToken.equals(headerToken) || !issuedCsrfTokens.contains(cookieToken)) {
            throw new Failure(403, fail("CSRF token missing or incorrect"));
        }
        Map<String, String> form = parseForm(readBody(exchange));
        String username = form.get("username");
        String password = form.get("password");
        Account account = username == null ? null : findByUsername(username);

        JSONObject answer = new JSONObject();
        if (account == null) {
            answer.put("authenticated", false).put("user", false);
        } else if (account.password == null || !account.password.equals(password)) {
            answer.put("authenticated", false).put("user", true);
        } else {
            String csrfToken = newToken();
            issuedCsrfTokens.add(csrfToken);
            String sessionId = account.id + "%3A" + newToken();
            sessions.put(sessionId, account.id);
            cookies.add("csrftoken=" + csrfToken + "; Path=/");
            cookies.add("sessionid=" + sessionId + "; Path=/; HttpOnly");
            answer.put("authenticated", true).put("user", true).put("userId", account.id);
        }
        return answer.put("status", "ok");
    }

    /** Returns the signed-in account id of the request's sessionid cookie, or fails with 403. */
    private String requireSession(HttpExchange exchange) throws Failure, JSONException {
        String sessionId = cookies(exchange).get("sessionid");
        String userId = sessionId == null ? null : sessions.get(sessionId);
        if (userId == null) {
            throw new Failure(403, fail("login_required"));
        }
        return userId;
    }

    // ---------------------------------------------------------------- i.instagram.com

    /** 3. users/<id>/info/ */
    private JSONObject userInfo(String userId) throws JSONException, Failure {
        Account account = accountOr404(userId);
        JSONObject user = new JSONObject()
                .put("pk", Long.parseLong(account.id))
                .put("username", account.username)
                .put("full_name", account.fullName)
                .put("profile_pic_url", account.profilePicUrl)
                .put("follower_count", followersOf(account.id).size())
                .put("following_count", followingsOf(account).size())
                .put("media_count", postsOf(account.id).size());
        return new JSONObject().put("status", "ok").put("user", user);
    }

    /** 4. users/<id>/profile/ */
    private JSONObject userProfile(String userId) throws JSONException, Failure {
        Account account = accountOr404(userId);
        return new JSONObject()
                .put("id", account.id)
                .put("username", account.username)
                .put("full_name", account.fullName)
                .put("profile_pic_url", account.profilePicUrl)
                .put("followed_by", new JSONObject().put("count", followersOf(account.id).size()))
                .put("follows", new JSONObject().put("count", followingsOf(account).size()))
                .put("media", new JSONObject().put("count", postsOf(account.id).size()));
    }

    /** 5. friendships/<id>/following/, FOLLOWING_PAGE_SIZE per page, next_max_id while more remain. */
    private JSONObject followingList(String userId, String maxId) throws JSONException, Failure {
        Account account = accountOr404(userId);
        List<Account> followings = followingsOf(account);
        int start = cursorOffset(maxId);
        int end = Math.min(followings.size(), start + FOLLOWING_PAGE_SIZE);
        JSONArray users = new JSONArray();
        for (int i = start; i < end; i++) {
            users.put(shortUser(followings.get(i)));
        }
        JSONObject answer = new JSONObject().put("status", "ok").put("users", users);
        if (end < followings.size()) {
            answer.put("next_max_id", String.valueOf(end));
        }
        return answer;
    }

    /** media/<media>_<owner>/likers/ */
    private JSONObject likers(String mediaId, String ownerId) throws JSONException, Failure {
        Post post = null;
        for (Post candidate : posts) {
            if (candidate.id.equals(mediaId) && candidate.ownerId.equals(ownerId)) {
                post = candidate;
            }
        }
        if (post == null) {
            throw new Failure(404, fail("Media not found or unavailable"));
        }
        JSONArray users = new JSONArray();
        for (String likerId : post.likes) {
            Account liker = accountsById.get(likerId);
            if (liker != null) {
                users.put(shortUser(liker));
            }
        }
        return new JSONObject().put("users", users).put("user_count", users.length()).put("status", "ok");
    }

    // ---------------------------------------------------------------- api.instagram.com

    /** 6. v1/users/<id>/relationship/: the signed-in account's relation to <id>. */
    private JSONObject relationship(String viewerId, String userId) throws JSONException, Failure {
        Account viewer = accountsById.get(viewerId);
        Account other = accountsById.get(userId);
        if (other == null) {
            throw new Failure(400, new JSONObject().put("meta", new JSONObject()
                    .put("code", 400)
                    .put("error_type", "APINotFoundError")
                    .put("error_message", "this user does not exist")));
        }
        JSONObject data = new JSONObject()
                .put("outgoing_status", viewer.following.contains(other.id) ? "follows" : "none")
                .put("incoming_status", other.following.contains(viewer.id) ? "followed_by" : "none");
        return new JSONObject().put("meta", new JSONObject().put("code", 200)).put("data", data);
    }

    // ---------------------------------------------------------------- graphql

    private JSONObject graphql(Map<String, String> query) throws JSONException, Failure {
        String queryId = query.get("query_id");
        int first = DEFAULT_FIRST;
        if (query.containsKey("first")) {
            try {
                first = Integer.parseInt(query.get("first"));
            } catch (NumberFormatException e) {
                throw new Failure(400, fail("invalid first"));
            }
            if (first <= 0) {
                throw new Failure(400, fail("invalid first"));
            }
        }
        int offset = cursorOffset(query.get("after"));

        if (QUERY_COMMENTS.equals(queryId)) {
            String shortcode = query.get("shortcode");
            if (shortcode == null) {
                throw new Failure(400, fail("missing shortcode"));
            }
            return ok(new JSONObject().put("shortcode_media", commentsOf(shortcode, first, offset)));
        }
        if (!QUERY_FOLLOWERS.equals(queryId) && !QUERY_FOLLOWINGS.equals(queryId) && !QUERY_MEDIA.equals(queryId)) {
            throw new Failure(400, fail("invalid query_id"));
        }
        String userId = query.get("id");
        if (userId == null) {
            throw new Failure(400, fail("missing id"));
        }
        Account account = accountsById.get(userId);
        if (account == null) {
            return ok(new JSONObject().put("user", JSONObject.NULL));
        }

        JSONObject user = new JSONObject();
        if (QUERY_FOLLOWERS.equals(queryId)) {
            user.put("edge_followed_by", userEdges(followersOf(account.id), first, offset));
        } else if (QUERY_FOLLOWINGS.equals(queryId)) {
            user.put("edge_follow", userEdges(followingsOf(account), first, offset));
        } else {
            List<Post> owned = postsOf(account.id);
            List<JSONObject> nodes = new ArrayList<>();
            for (Post post : owned) {
                // Every post node gets is_video false, so every post is shown as a picture here,
                // while Instagram's graphql answers mark video posts with is_video true.
                nodes.add(new JSONObject()
                        .put("id", post.id)
                        .put("shortcode", post.shortcode)
                        .put("display_url", post.displayUrl)
                        .put("thumbnail_src", post.thumbnailSrc)
                        .put("is_video", false)
                        .put("taken_at_timestamp", post.takenAt)
                        .put("owner", new JSONObject().put("id", post.ownerId))
                        .put("edge_media_to_comment", new JSONObject().put("count", post.comments.size()))
                        .put("edge_liked_by", new JSONObject().put("count", post.likes.size())));
            }
            user.put("edge_owner_to_timeline_media", page(nodes, first, offset));
        }
        return ok(new JSONObject().put("user", user));
    }

    private Object commentsOf(String shortcode, int first, int offset) throws JSONException {
        Post post = null;
        for (Post candidate : posts) {
            if (candidate.shortcode.equals(shortcode)) {
                post = candidate;
            }
        }
        if (post == null) {
            return JSONObject.NULL;
        }
        List<JSONObject> nodes = new ArrayList<>();
        for (Comment comment : post.comments) {
            Account author = accountsById.get(comment.userId);
            if (author == null) {
                continue;
            }
            nodes.add(new JSONObject()
                    .put("id", comment.id)
                    .put("text", comment.text)
                    .put("created_at", comment.createdAt)
                    .put("owner", new JSONObject()
                            .put("id", author.id)
                            .put("username", author.username)
                            .put("profile_pic_url", author.profilePicUrl)));
        }
        return new JSONObject()
                .put("id", post.id)
                .put("shortcode", post.shortcode)
                .put("edge_media_to_comment", page(nodes, first, offset));
    }

    private JSONObject userEdges(List<Account> accounts, int first, int offset) throws JSONException {
        List<JSONObject> nodes = new ArrayList<>();
        for (Account account : accounts) {
            nodes.add(new JSONObject()
                    .put("id", account.id)
                    .put("username", account.username)
                    .put("full_name", account.fullName)
                    .put("profile_pic_url", account.profilePicUrl));
        }
        return page(nodes, first, offset);
    }

    /** {count, page_info{has_next_page,end_cursor}, edges[{node}]} for nodes[offset, offset+first). */
    private JSONObject page(List<JSONObject> nodes, int first, int offset) throws JSONException {
        int end = (int) Math.min((long) nodes.size(), (long) offset + first);
        JSONArray edges = new JSONArray();
        for (int i = offset; i < end; i++) {
            edges.put(new JSONObject().put("node", nodes.get(i)));
        }
        boolean hasNext = end < nodes.size();
        // end_cursor here is just the decimal index of the next node, for example 12 nodes read
        // from offset 0 with first 5 give "5", then "10", then null with has_next_page false.
        // Instagram hands out opaque cursor strings instead, so code that builds or parses cursors
        // itself would only work against this server.
        JSONObject pageInfo = new JSONObject()
                .put("has_next_page", hasNext)
                .put("end_cursor", hasNext ? String.valueOf(end) : JSONObject.NULL);
        return new JSONObject().put("count", nodes.size()).put("page_info", pageInfo).put("edges", edges);
    }

    // ---------------------------------------------------------------- helpers

    /** Cursors are the offset of the next item; none means 0. */
    private int cursorOffset(String cursor) throws Failure, JSONException {
        if (cursor == null || cursor.length() == 0) {
            return 0;
        }
        try {
            int offset = Integer.parseInt(cursor);
            if (offset >= 0) {
                return offset;
            }
        } catch (NumberFormatException e) {
            // answered below
        }
        throw new Failure(400, fail("invalid cursor"));
    }

    private Account accountOr404(String userId) throws Failure, JSONException {
        Account account = accountsById.get(userId);
        if (account == null) {
            throw new Failure(404, fail("User not found"));
        }
        return account;
    }

    private JSONObject shortUser(Account account) throws JSONException {
        return new JSONObject()
                .put("pk", Long.parseLong(account.id))
                .put("username", account.username)
                .put("full_name", account.fullName)
                .put("profile_pic_url", account.profilePicUrl);
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("data", data).put("status", "ok");
    }

    private static JSONObject fail(String message) {
        try {
            return new JSONObject().put("status", "fail").put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    private static Map<String, String> cookies(HttpExchange exchange) {
        Map<String, String> result = new HashMap<>();
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String part : header.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0) {
                        result.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                    }
                }
            }
        }
        return result;
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> result = new HashMap<>();
        if (text == null || text.length() == 0) {
            return result;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return result;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, JSONObject body, List<String> cookies) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        for (String cookie : cookies) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie);
        }
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
