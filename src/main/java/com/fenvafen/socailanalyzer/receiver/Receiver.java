package com.fenvafen.socailanalyzer.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.fenvafen.admires.R;
import com.fenvafen.instaapi.CheckNetworkConnection;
import com.fenvafen.instaapi.Constants;
import com.fenvafen.socailanalyzer.services.CheckNotFollowersService;
import com.fenvafen.socailanalyzer.services.TaskRefreshReceiver;
import com.fenvafen.socailanalyzer.subscription.SubsActivity;

/**
 * Fired by the alarms FragmentTab1.scheduleNotification sets. An "update" alarm (extra "time":
 * morning or evening) starts an analysis run in the background and posts that time's reminder; the
 * weekly "notify" alarm posts the new-info notification, whose tap opens the analyzer and refreshes
 * it. Nothing happens while no user is signed in.
 */
public class Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Constants.takeUserInfo(context).getUserId().length() == 0) {
            return;
        }

        String type = intent.getStringExtra("type");
        if ("update".equals(type)) {
            startUpdate(context);
            int id = "morning".equals(intent.getStringExtra("time"))
                    ? Constants.NOTIFICATION_REMINDER_MORNING : Constants.NOTIFICATION_REMINDER_EVENING;
            showNotification(context, id, R.string.analyzer_reminder_title, R.string.analyzer_reminder_text, false);
        } else if ("notify".equals(type)) {
            showNotification(context, Constants.NOTIFICATION_NEW_INFO, R.string.analyzer_new_info_title,
                    R.string.analyzer_new_info_text, true);
        }
    }

    /**
     * Starts CheckNotFollowersService as the dashboard does. Nobody listens to its progress here,
     * but the service sends it to the "receiver" extra, so an empty one is given.
     */
    private void startUpdate(Context context) {
        if (!CheckNetworkConnection.isNetworkAvailable(context)) {
            return;
        }
        Intent service = new Intent(context, CheckNotFollowersService.class);
        service.setAction(com.fenvafen.socailanalyzer.services.Constants.ACTION.STARTFOREGROUND_ACTION);
        service.putExtra("receiver", new TaskRefreshReceiver(null));
        context.startService(service);
    }

    /**
     * Posts a notification that opens the analyzer; shouldRefresh makes it start a new run there.
     */
    private void showNotification(Context context, int id, int titleRes, int textRes, boolean shouldRefresh) {
        Intent open = new Intent(context, SubsActivity.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        open.putExtra("shouldRefresh", shouldRefresh);
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getString(titleRes))
                .setContentText(context.getString(textRes))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
    }
}
