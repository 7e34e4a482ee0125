/*
 * Tests for the broadcast receivers behind the app's alarms, with setUp storing a signed-in userId
 * and userName. The first test launches SubsActivity, which schedules three alarms, and fires
 * each: the morning and evening reminders each post a notification and start
 * CheckNotFollowersService, and the weekly one posts a notification that opens SubsActivity with a
 * refresh request. It then shows that offline an update alarm only reminds and that signed out no
 * alarm posts anything. fire() first asserts the target is a receiver declared in the manifest,
 * then sends and idles the main looper.
 */
package com.fenvafen.socailanalyzer.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.fenvafen.TimeAlarm;
import com.fenvafen.admires.Host;
import com.fenvafen.admires.MainScreen;
import com.fenvafen.instaapi.Constants;
import com.fenvafen.socailanalyzer.services.CheckNotFollowersService;
import com.fenvafen.socailanalyzer.subscription.SubsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import stubs.instagram.InstagramStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reminders the app's alarms fire. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {

    private InstagramStandIn instagram;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        instagram = Host.startInstagram();
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                .putString("userId", "1000").putString("userName", "demo_user").commit();
        notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        Host.stop(instagram, null);
    }

    @Test
    public void dashboardAlarmsPostRemindersAndStartUpdateRuns() throws Exception {
        Host.launch(SubsActivity.class, new Intent());
        // Drains the services started by the launch, so later reads see only those the alarms
        // start.
        while (shadowOf(Host.app()).getNextStartedService() != null) {
            // the dashboard's own first run is not part of this test
        }
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarms()).getScheduledAlarms();
        assertEquals(3, alarms.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            fire(alarm.operation);
        }

        for (int id : new int[]{Constants.NOTIFICATION_REMINDER_MORNING, Constants.NOTIFICATION_REMINDER_EVENING}) {
            // The default true makes this fail unless the reminder's intent carries shouldRefresh
            // false.
            assertFalse(opens(id).getBooleanExtra("shouldRefresh", true));
            // Each reminder starts one run in the foreground action with a result receiver;
            // services are read in start order, one per reminder.
            Intent run = shadowOf(Host.app()).getNextStartedService();
            assertEquals(CheckNotFollowersService.class.getName(), run.getComponent().getClassName());
            assertEquals("com.fenvafen.instaprom.action.startforeground", run.getAction());
            assertNotNull(run.getParcelableExtra("receiver"));
        }
        Intent weekly = opens(Constants.NOTIFICATION_NEW_INFO);
        assertEquals(SubsActivity.class.getName(), weekly.getComponent().getClassName());
        // The default false makes this pass only if the weekly intent asks for a refresh.
        assertTrue(weekly.getBooleanExtra("shouldRefresh", false));
        assertNull(shadowOf(Host.app()).getNextStartedService());

        // the alarms repeat; offline an update alarm only reminds; signed out nothing happens
        notifications.cancelAll();
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        fire(alarms.get(0).operation);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertNull(shadowOf(Host.app()).getNextStartedService());
        notifications.cancelAll();
        // Clearing the default preferences removes userId and userName, which counts as signed
        // out.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().clear().commit();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            fire(alarm.operation);
        }
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void visitorsAlarmPostsNewVisitorsNotification() throws Exception {
        // the alarm VisitorsFragment and CheckNotFollowersService set 24 h after a run
        fire(new Intent(Host.app(), TimeAlarm.class));
        Intent open = opens(Constants.NOTIFICATION_NEW_INFO);
        assertEquals(MainScreen.class.getName(), open.getComponent().getClassName());
    }

    private AlarmManager alarms() {
        return (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
    }

    /** The host's part when an alarm goes off: it sends the alarm's PendingIntent. */
    private static void fire(PendingIntent operation) throws Exception {
        // getReceiverInfo throws for a component that is not a declared receiver, so firing an
        // undeclared target fails here.
        assertNotNull(Host.app().getPackageManager().getReceiverInfo(shadowOf(operation).getSavedIntent().getComponent(), 0));
        operation.send();
        // Idling runs the receiver's work before the caller checks notifications and services.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The alarm's intent reaches the receiver the manifest declares. */
    private static void fire(Intent intent) throws Exception {
        assertNotNull(Host.app().getPackageManager().getReceiverInfo(intent.getComponent(), 0));
        Host.app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The posted notification with this id, and the screen its tap opens. */
    private Intent opens(int id) {
        Notification notification = shadowOf(notifications).getNotification(id);
        // A missing notification fails with a message naming its id.
        assertNotNull("notification " + id, notification);
        // The intent saved in the content PendingIntent is what a tap on the notification would
        // open.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }
}
