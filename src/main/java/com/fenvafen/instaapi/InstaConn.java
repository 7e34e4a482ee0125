/*
 * Each public method starts a thread that calls request for each HTTP exchange and ends in finish.
 * finish either posts the answer to the listener or parks it in the pending fields. Only one
 * answer is parked, so if two calls finish before a listener is set, the later one overwrites the
 * earlier. All calls on an instance share one listener, and the answers carry no tag naming their
 * call. The session travels through Constants: loginWithResource saves it and get reads it.
 */
package com.fenvafen.instaapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenvafen.instaapi.models.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instagram calls of the app. Each call runs on its own background thread and hands its answer to
 * the listener on the main thread: the response body (status = HTTP code), or the literal "error"
 * when the request failed (status = HTTP code, or -1 when no answer came). An answer that arrives
 * before a listener is set is kept and handed over when setInstaConnListener is called.
 */
public class InstaConn {

    private static final String TAG = "InstaConn";
    private static final String WEB_HOST = "https://www.instagram.com";
    private static final String API_HOST = "https://i.instagram.com";

    public interface InstaConnListener {
        void onTaskFinished(String result, int status);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InstaConnListener instaConnListener;
    /**
     * hasPendingResult, pendingResult and pendingStatus are only touched under this object's lock,
     * held by both setInstaConnListener and finish. So an answer cannot slip between the listener
     * check and the parking.
     */
    private boolean hasPendingResult = false;
    private String pendingResult;
    private int pendingStatus;

    public synchronized void setInstaConnListener(InstaConnListener listener) {
        instaConnListener = listener;
        // Clearing the flag before posting keeps a parked answer from being delivered twice. A
        // null listener leaves the answer parked.
        if (hasPendingResult && listener != null) {
            hasPendingResult = false;
            postResult(listener, pendingResult, pendingStatus);
        }
    }

    /**
     * Signs in: takes a csrftoken from the login page, posts the credentials, and on success stores
     * the session (cookie string "csrftoken=..; sessionid=..", token, user id, login, password)
     * through Constants.saveUserInfo. The result is the account's users/<id>/info/ body
     * ({"user":{...}}), or "error" for a wrong login, password or any failed step.
     */
    public void loginWithResource(Context context, final String login, final String password) {
        // The application context is taken because the thread may outlive the calling screen.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These defaults survive any caught exception; status stays -1 if it fails before
                // the first response.
                String result = "error";
                int status = -1;
                try {
                    Response page = request("GET", WEB_HOST + "/accounts/login/", null, null, null);
                    status = page.code;
                    String csrfToken = page.cookies.get("csrftoken");
                    // Posting needs the csrftoken cookie from the login page, so both a 200 and
                    // that cookie are required.
                    if (page.code == HttpURLConnection.HTTP_OK && csrfToken != null) {
                        // Encoding keeps characters such as & or = in the credentials from
                        // breaking the form.
                        String form = "username=" + URLEncoder.encode(login, "UTF-8")
                                + "&password=" + URLEncoder.encode(password, "UTF-8");
                        Response signIn = request("POST", WEB_HOST + "/accounts/login/ajax/",
                                "csrftoken=" + csrfToken, csrfToken, form);
                        status = signIn.code;
                        // A body that is not JSON throws JSONException, which is caught below and
                        // leaves "error".
                        JSONObject answer = new JSONObject(signIn.body);
                        String sessionId = signIn.cookies.get("sessionid");
                        // A renewed csrftoken from the sign-in replaces the old one, so the saved
                        // cookie and token match.
                        if (signIn.cookies.containsKey("csrftoken")) {
                            csrfToken = signIn.cookies.get("csrftoken");
                        }
                        String userId = answer.optString("userId");
                        // A false authenticated flag, a missing sessionid or an empty userId
                        // leaves "error", with status set to the sign-in's HTTP code.
                        if (signIn.code == HttpURLConnection.HTTP_OK && answer.optBoolean("authenticated")
                                && sessionId != null && userId.length() > 0) {
                            String cookie = "csrftoken=" + csrfToken + "; sessionid=" + sessionId;
                            Response info = request("GET", API_HOST + "/api/v1/users/" + userId + "/info/",
                                    cookie, csrfToken, null);
                            status = info.code;
                            // This method saves the session only after the info call succeeds; a
                            // failed info fetch saves nothing.
                            if (info.code == HttpURLConnection.HTTP_OK) {
                                UserInfo userInfo = new UserInfo();
                                userInfo.setCookie(cookie);
                                userInfo.setToken(csrfToken);
                                userInfo.setUserId(userId);
                                userInfo.setUserName(login);
                                userInfo.setUserPass(password);
                                Constants.saveUserInfo(userInfo, appContext);
                                result = info.body;
                            }
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Sign-in failed", e);
                } catch (JSONException e) {
                    Log.e(TAG, "Sign-in answer unreadable", e);
                }
                // Reached after a normal run and after either catch, so each call that gets this
                // far delivers one answer.
                finish(result, status);
            }
        }).start();
    }

    /**
     * Profile of userId (users/<id>/profile/: followed_by, follows, media counts, picture).
     */
    public void retrieveUserProfileInfo(String userId, Context context) {
        get(API_HOST + "/api/v1/users/" + userId + "/profile/", context);
    }

    /**
     * One page of the accounts userId follows; nextId is the next_max_id of the previous page, or
     * null for the first page.
     */
    public void getFollowingList(String userId, String nextId, Context context) {
        String url = API_HOST + "/api/v1/friendships/" + userId + "/following/";
        if (nextId != null) {
            try {
                url = url + "?max_id=" + URLEncoder.encode(nextId, "UTF-8");
            } catch (IOException e) {
                Log.e(TAG, "Cursor not encodable", e);
            }
        }
        get(url, context);
    }

    /**
     * GET with the stored session on a background thread.
     */
    private void get(final String url, Context context) {
        // The session is read on the calling thread, so the request uses the session as it stood
        // when the method was called.
        final UserInfo userInfo = Constants.takeUserInfo(context.getApplicationContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = "error";
                int status = -1;
                try {
                    Response response = request("GET", url, userInfo.getCookie(), userInfo.getToken(), null);
                    status = response.code;
                    // Any non-200 answer gives "error" but keeps the real HTTP code, so callers
                    // can tell, e.g., a 404 from no answer at all (-1).
                    if (response.code == HttpURLConnection.HTTP_OK) {
                        result = response.body;
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Request failed: " + url, e);
                }
                finish(result, status);
            }
        }).start();
    }

    private synchronized void finish(String result, int status) {
        if (instaConnListener != null) {
            postResult(instaConnListener, result, status);
        } else {
            hasPendingResult = true;
            pendingResult = result;
            pendingStatus = status;
        }
    }

    private void postResult(final InstaConnListener listener, final String result, final int status) {
        // Posting to the main looper lets listeners update views directly.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTaskFinished(result, status);
            }
        });
    }

    private static class Response {
        int code;
        /**
         * Defaults to "" so the body is never null, even when no stream can be read.
         */
        String body = "";
        Map<String, String> cookies = new HashMap<>();
    }

    /**
     * One HTTP exchange. The URL goes through Constants.instagramUrl; form, when given, is posted
     * url-encoded. Set-Cookie values are collected by name.
     */
    private static Response request(String method, String url, String cookie, String csrfToken, String form)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(Constants.instagramUrl(url)).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setRequestProperty("x-requested-with", "XMLHttpRequest");
            // A null or empty cookie or token is left out rather than sent as an empty header.
            if (cookie != null && cookie.length() > 0) {
                connection.setRequestProperty("Cookie", cookie);
            }
            if (csrfToken != null && csrfToken.length() > 0) {
                connection.setRequestProperty("x-csrftoken", csrfToken);
            }
            if (form != null) {
                byte[] data = form.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Fixed-length streaming sends Content-Length and avoids buffering the body; the
                // length must equal the bytes written, which is why they are encoded first.
                connection.setFixedLengthStreamingMode(data.length);
                OutputStream out = connection.getOutputStream();
                out.write(data);
                out.close();
            }

            Response response = new Response();
            response.code = connection.getResponseCode();
            // The status line's header key is null, and equalsIgnoreCase(null) returns false, so
            // that entry is skipped.
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    for (String value : header.getValue()) {
                        // Keeps only the name=value before the first ';', so "sessionid=abc;
                        // Path=/; HttpOnly" stores sessionid -> abc. A later cookie with the same
                        // name overwrites an earlier one.
                        String pair = value.split(";", 2)[0];
                        int eq = pair.indexOf('=');
                        // eq > 0 skips values with no '=' or an empty name.
                        if (eq > 0) {
                            response.cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                        }
                    }
                }
            }
            // getInputStream throws for codes of 400 and above, so those bodies are read from the
            // error stream, which may be null.
            InputStream in = response.code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                response.body = readAll(in);
            }
            return response;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Decodes as UTF-8 whatever the response's charset header says, and reads until end of stream.
     */
    private static String readAll(InputStream in) throws IOException {
        Reader reader = new InputStreamReader(in, "UTF-8");
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4096];
        int count;
        while ((count = reader.read(buffer)) != -1) {
            text.append(buffer, 0, count);
        }
        reader.close();
        return text.toString();
    }
}
