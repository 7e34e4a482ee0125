package com.fenvafen.admires.gcm;

import android.app.Activity;
import android.content.Context;
import android.inconnection.ConnectionManager;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenvafen.admires.MainScreen;
import com.fenvafen.instaapi.TinyDB;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Push and banner side of the backend: the rate banner CoinsScreen shows, and the pushed offer
 * MainScreen shows once its notification was tapped.
 */
public class GCManager {

    private static final String TAG = "GCManager";

    private static GCManager instance;

    /** Weak, so that this process-wide manager does not keep a closed screen alive. */
    private WeakReference<MainScreen> activity = new WeakReference<MainScreen>(null);

    private GCManager() {
    }

    public static GCManager getInstance(Context context) {
        if (instance == null) {
            instance = new GCManager();
        }
        return instance;
    }

    /**
     * The screen that shows pushed offers.
     */
    public void setActivity(MainScreen activity) {
        this.activity = new WeakReference<MainScreen>(activity);
    }

    /**
     * Asks the backend for the rate banner and stores it in TinyDB for CoinsScreen: bannerExists,
     * bannerPicUrl, bannerLinkUrl, bannerId (string), bannerCoins (int). No banner clears
     * bannerExists; an error keeps what was stored.
     */
    public void getBannerPage(Context context, Activity activity) {
        final TinyDB tinyDB = new TinyDB(context.getApplicationContext());
        ConnectionManager.sharedManger(context).getBanner(context, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject banner = response.optJSONObject("data");
                if (banner != null) {
                    tinyDB.putString("bannerPicUrl", banner.optString("pic_url"));
                    tinyDB.putString("bannerLinkUrl", banner.optString("link_url"));
                    tinyDB.putString("bannerId", banner.optString("id"));
                    tinyDB.putInt("bannerCoins", banner.optInt("coins"));
                    tinyDB.putBoolean("bannerExists", true);
                } else {
                    tinyDB.putBoolean("bannerExists", false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getBannerPage: " + error);
            }
        });
    }

    /**
     * Fetches the push with this id and shows it on the screen set by setActivity: type "coins"
     * as a coins offer (d = description, c = coins), anything else as a plain picture with a link.
     */
    public void checkForLastPush(Context context, String id) {
        ConnectionManager.sharedManger(context).getPush(context, id, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject push = response.optJSONObject("data");
                MainScreen activity = GCManager.this.activity.get();
                if (push == null || activity == null || activity.isFinishing()) {
                    return;
                }
                String url = push.optString("pic_url");
                String linkUrl = push.optString("link_url");
                if ("coins".equals(push.optString("type"))) {
                    activity.showGCMScreenCoinsAdd(url, linkUrl, push.optString("d"), push.optString("c"));
                } else {
                    activity.showGCMScreenSimpelAdd(url, linkUrl);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "checkForLastPush: " + error);
            }
        });
    }

    /**
     * Tells the backend the banner was taken, so it is not offered to this user again.
     */
    public void bannerIsPressed(Context context, String id, Response.Listener<JSONObject> listener,
                                Response.ErrorListener errorListener) {
        ConnectionManager.sharedManger(context).bannerPressed(context, id, listener, errorListener);
    }
}
