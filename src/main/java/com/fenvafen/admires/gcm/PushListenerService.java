/*
 * Turns each incoming push message into a tappable notification and, on tap, records the push id
 * in preferences before bringing MainScreen forward. The service and its nested receiver share
 * only the "gcm_id" extra key: the service puts the id into a broadcast intent and the receiver
 * reads it back. The id's hashCode is both the PendingIntent request code and the notification id,
 * so a push that repeats an id replaces the earlier notification instead of adding a second one.
 */
package com.fenvafen.admires.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.fenvafen.admires.MainScreen;
import com.fenvafen.admires.R;
import com.google.android.gms.gcm.GcmListenerService;

/**
 * Receives pushes ("id", "title", "message") and posts a notification for each. Tapping it goes
 * through PushOpenedReceiver, which leaves the push id for MainScreen.onStart.
 */
public class PushListenerService extends GcmListenerService {

    private static final String EXTRA_GCM_ID = "gcm_id";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String id = data.getString("id");
        // A push without an id is dropped, because the request code, the notification id and the
        // stored gcm_id all come from it.
        if (id == null) {
            return;
        }
        String title = data.getString("title");
        if (title == null || title.length() == 0) {
            title = getString(R.string.app_name);
        }

        Intent open = new Intent(this, PushOpenedReceiver.class);
        open.putExtra(EXTRA_GCM_ID, id);
        // FLAG_UPDATE_CURRENT with this request code makes a repeated id reuse the existing
        // PendingIntent and overwrite its extras. Two different ids whose hashes happen to be
        // equal would also share one intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id.hashCode(), open,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(data.getString("message"))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id.hashCode(), builder.build());
    }

    /**
     * The notification tap: stores gcm=true and gcm_id in the private "gcm" preferences and opens
     * MainScreen.
     */
    public static class PushOpenedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences.Editor ed = context.getApplicationContext().getSharedPreferences("gcm", 0).edit();
            ed.putBoolean("gcm", true);
            ed.putString("gcm_id", intent.getStringExtra(EXTRA_GCM_ID));
            // commit() writes synchronously, so both values are on disk before MainScreen is
            // started below. Mode 0 is MODE_PRIVATE.
            ed.commit();

            Intent main = new Intent(context, MainScreen.class);
            // NEW_TASK is needed because a receiver's context is not an activity. CLEAR_TOP reuses
            // a running MainScreen and finishes the activities above it, instead of stacking a new
            // copy.
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(main);
        }
    }
}
