/*
 * Runs once for each start intent, on IntentService's worker thread. It blocks on InstanceID for a
 * token, hands that token to ConnectionManager, and finishes asynchronously through
 * registrationDone. The token failure and both network callbacks all end in registrationDone.
 * Listeners of "registrationComplete" therefore hear back on every path shown here, and they
 * should read "sentTokenToServer" to learn whether the token was sent.
 */
package com.fenvafen.admires.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.inconnection.ConnectionManager;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenvafen.admires.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Gets this install's push token and sends it to the backend. Records the outcome in the default
 * preferences as "sentTokenToServer" and then broadcasts "registrationComplete" locally.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Context context = getApplicationContext();
        String token;
        try {
            // getToken does network I/O and blocks. That is acceptable here only because
            // onHandleIntent runs off the main thread.
            token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        } catch (IOException e) {
            Log.e(TAG, "no push token", e);
            registrationDone(context, false);
            return;
        }

        // These callbacks run after onHandleIntent has returned, when IntentService may already
        // have stopped itself. That is why they use the application context captured above rather
        // than the service.
        ConnectionManager.sharedManger(context).sendRegistrationToken(context, token, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                registrationDone(context, true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "token not sent: " + error);
                registrationDone(context, false);
            }
        });
    }

    private static void registrationDone(Context context, boolean sent) {
        // commit() finishes writing before the broadcast is sent, so a receiver that reads the
        // flag on "registrationComplete" sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("sentTokenToServer", sent).commit();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("registrationComplete"));
    }
}
