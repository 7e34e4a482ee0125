/*
 * Sends every backend and Instagram call of the app through one Volley request queue, and keeps a
 * shared image loader whose bitmaps sit in an in-memory LRU cache of 4 MiB. sharedManger builds
 * the single instance on first use; later calls reuse it and ignore the context they pass. Each
 * public call builds its URL from backendUrl and adds the stored user id as a query parameter or a
 * JSON body field. It then queues a JsonObjectRequest and returns at once; the answer or error
 * reaches the caller's listeners. Only getRelationship adds headers: the stored cookie and CSRF
 * token.
 */
package android.inconnection;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.fenvafen.instaapi.Constants;
import com.fenvafen.instaapi.models.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley client for the app's backend and the Instagram relationship call. Every backend answer
 * is {"meta":{"code":200},"data":...}. The user is known to the backend by the stored Instagram
 * user id.
 */
public class ConnectionManager {

    private static final String DEFAULT_BACKEND_URL = "https://YOUR_BACKEND_HOST/api/";
    /**
     * Byte budget of the bitmap cache: 4 × 1024 × 1024 = 4,194,304. Because sizeOf measures each
     * entry in bytes, this limits memory, not the number of entries.
     */
    private static final int IMAGE_CACHE_BYTES = 4 * 1024 * 1024;

    /**
     * Created lazily by sharedManger and never cleared here, so the queue and the image cache live
     * as long as the process.
     */
    private static ConnectionManager manager;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private ConnectionManager(Context context) {
        // The application context lets the long-lived static instance hold no activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(IMAGE_CACHE_BYTES) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Bytes per row times rows is the bitmap's pixel memory. A 100×100 ARGB_8888
                    // bitmap has 400 bytes per row, so it counts as 40,000 bytes, and 104 such
                    // bitmaps fit before the least recently used one is evicted.
                    return value.getRowBytes() * value.getHeight();
                }
            };

            @Override
            public Bitmap getBitmap(String url) {
                // A miss returns null, which makes ImageLoader fetch the image over the network
                // and then hand it to putBitmap.
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static ConnectionManager sharedManger(Context context) {
        if (manager == null) {
            manager = new ConnectionManager(context);
        }
        return manager;
    }

    public ImageLoader imageLoader() {
        return imageLoader;
    }

    /**
     * The backend base URL: system property backend.url, else the production host. Ends with "/".
     */
    private static String backendUrl() {
        // The property is read on every call, so a value set at run time takes effect on the next
        // request. A value without a trailing slash gets one, so joined paths such as
        // "coins/reward" land under it instead of being glued onto its last segment.
        String url = System.getProperty("backend.url", DEFAULT_BACKEND_URL);
        return url.endsWith("/") ? url : url + "/";
    }

    private static String userId(Context context) {
        // Reads the stored user info anew on each call, so every request that sends user_id uses
        // the id stored at that moment.
        return Constants.takeUserInfo(context).getUserId();
    }

    private static String encode(String value) {
        try {
            // Form-encodes in UTF-8. Spaces become "+", and signs such as "&" and "/" become
            // percent escapes, so "a b&c" is sent as "a+b%26c" and cannot add query parameters or
            // path parts.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run; it
            // surfaces as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    private void get(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The request is only queued here; its result arrives later through one of the two
        // listeners.
        requestQueue.add(new JsonObjectRequest(Request.Method.GET, url, listener, errorListener));
    }

    private void post(String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // JsonObjectRequest sends the body as JSON with an application/json content type.
        requestQueue.add(new JsonObjectRequest(Request.Method.POST, url, body, listener, errorListener));
    }

    /**
     * Shared body of the reward and revoke calls. For example, 5 coins with the reason
     * "coin_for_push" gives {"user_id":<stored id>,"coins":5,"reason":"coin_for_push"}.
     */
    private JSONObject coinsBody(Context context, int coins, String reason) {
        JSONObject body = new JSONObject();
        try {
            body.put("user_id", userId(context));
            body.put("coins", coins);
            body.put("reason", reason);
        } catch (JSONException e) {
            // With non-null keys and an int, put is not expected to throw, so a failure surfaces
            // unchecked instead of sending a partial body.
            throw new IllegalStateException(e);
        }
        return body;
    }

    /** GET coins?user_id= ; data.rewards is the balance. */
    public void getUserCoins(Context context, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        get(backendUrl() + "coins?user_id=" + encode(userId(context)), listener, errorListener);
    }

    /** POST coins/reward ; data.rewards is the new balance. */
    public void rewardCoin(Context context, int coins, String reason, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        post(backendUrl() + "coins/reward", coinsBody(context, coins, reason), listener, errorListener);
    }

    /** Same as rewardCoin, naming the banner that earned the coins. */
    public void rewardCoinWithBanner(Context context, int coins, String reason, int bannerId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Starts from the same three fields and adds banner_id as a number, whereas bannerPressed
        // sends its banner id as a string.
        JSONObject body = coinsBody(context, coins, reason);
        try {
            body.put("banner_id", bannerId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(backendUrl() + "coins/reward", body, listener, errorListener);
    }

    /** POST coins/revoke ; data.rewards is the new balance. */
    public void revokeCoin(Context context, int coins, String reason, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Sends the same fields as rewardCoin, only to the revoke path.
        post(backendUrl() + "coins/revoke", coinsBody(context, coins, reason), listener, errorListener);
    }

    /** GET apps ; data is the array of apps. */
    public void getMoreApps(Context context, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        get(backendUrl() + "apps", listener, errorListener);
    }

    /** GET messages/start ; data is the current start message, absent when there is none. */
    public void checkForUpdates(Context context, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        get(backendUrl() + "messages/start", listener, errorListener);
    }

    /** GET banner?user_id= ; data is the banner, absent when there is none for this user. */
    public void getBanner(Context context, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        get(backendUrl() + "banner?user_id=" + encode(userId(context)), listener, errorListener);
    }

    /** POST banner/pressed ; the banner is no longer offered to this user. */
    public void bannerPressed(Context context, String bannerId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JSONObject body = new JSONObject();
        try {
            body.put("user_id", userId(context));
            // The banner id is sent as the string it was given.
            body.put("banner_id", bannerId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(backendUrl() + "banner/pressed", body, listener, errorListener);
    }

    /** GET pushes/<id> ; data is the pushed offer. */
    public void getPush(Context context, String pushId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        get(backendUrl() + "pushes/" + encode(pushId), listener, errorListener);
    }

    /** POST devices ; records this install's push token for the user. */
    public void sendRegistrationToken(Context context, String token, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JSONObject body = new JSONObject();
        try {
            body.put("user_id", userId(context));
            body.put("token", token);
            // The platform is fixed to "android" for every token sent from here.
            body.put("platform", "android");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(backendUrl() + "devices", body, listener, errorListener);
    }

    /**
     * Instagram: the signed-in user's relationship to the given user, sent with the stored session
     * cookie. data.outgoing_status / data.incoming_status.
     */
    public void getRelationship(Context context, String userId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The session values are read once, when the request is built, and captured in finals for
        // getHeaders, which Volley calls later on its own thread.
        UserInfo userInfo = Constants.takeUserInfo(context);
        final String cookie = userInfo.getCookie();
        final String csrfToken = userInfo.getToken();
        // The target id is URL-encoded before it joins the path, and the whole URL then passes
        // through Constants.instagramUrl.
        String url = Constants.instagramUrl("https://api.instagram.com/v1/users/" + encode(userId) + "/relationship/");
        // The subclass only adds headers; the method, the listeners and the JSON parsing stay
        // those of JsonObjectRequest.
        requestQueue.add(new JsonObjectRequest(Request.Method.GET, url, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A fresh map on each call carries just these two headers, in place of Volley's
                // default empty set.
                Map<String, String> headers = new HashMap<>();
                headers.put("Cookie", cookie);
                headers.put("x-csrftoken", csrfToken);
                return headers;
            }
        });
    }
}
