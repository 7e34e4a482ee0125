/*
 * Posts one notification when the broadcast arrives; tapping it opens MainScreen. The fixed id
 * Constants.NOTIFICATION_NEW_INFO makes a later alarm replace the earlier notification instead of
 * adding a second one.
 */
package com.fenvafen;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.fenvafen.admires.MainScreen;
import com.fenvafen.admires.R;
import com.fenvafen.instaapi.Constants;

/**
 * Fired by the alarm set 24 hours after an analysis run: tells the user that new visitors can be
 * checked. Tapping the notification opens MainScreen.
 */
public class TimeAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent open = new Intent(context, MainScreen.class);
        // NEW_TASK is needed because a receiver's context has no activity task. CLEAR_TOP drops
        // any screens above an existing MainScreen.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.time_alarm_icon)
                .setContentTitle(context.getString(R.string.time_alarm_title))
                .setContentText(context.getString(R.string.time_alarm_text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(Constants.NOTIFICATION_NEW_INFO, builder.build());
    }
}
