package com.fenvafen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.fenvafen.admires.MainScreen;
import com.fenvafen.admires.R;
import com.fenvafen.instaapi.Constants;

/**
 * Fired by the alarm set 24 hours after an analysis run: tells the user that new visitors can be
 * checked. Tapping the notification opens MainScreen.
 */
public class TimeAlarm extends BroadcastReceiver {

    private static final String CHANNEL_ID = "visitors_reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent open = new Intent(context, MainScreen.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.time_alarm_icon)
                .setContentTitle(context.getString(R.string.time_alarm_title))
                .setContentText(context.getString(R.string.time_alarm_text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        Notification notification = builder.build();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification is shown only on a channel; the support library of this
        // app predates channels, so the channel is made and set with the platform API.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.time_alarm_channel), NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
            notification = Notification.Builder.recoverBuilder(context, notification)
                    .setChannelId(CHANNEL_ID)
                    .build();
        }
        manager.notify(Constants.NOTIFICATION_NEW_INFO, notification);
    }
}
