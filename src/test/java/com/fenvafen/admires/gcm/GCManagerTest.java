package com.fenvafen.admires.gcm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.fenvafen.admires.CoinsScreen;
import com.fenvafen.admires.Host;
import com.fenvafen.admires.MainScreen;
import com.fenvafen.admires.MainScreenTest;
import com.fenvafen.admires.R;
import com.fenvafen.instaapi.TinyDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendStandIn;
import stubs.instagram.InstagramStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Play services check, push registration, pushed offers and the rate banner. */
@RunWith(RobolectricTestRunner.class)
public class GCManagerTest {

    private InstagramStandIn instagram;
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        instagram = Host.startInstagram();
        backend = Host.startBackend();
        MainScreenTest.signIn();
    }

    @After
    public void tearDown() {
        Host.stop(instagram, backend);
    }

    @Test
    public void startChecksPlayServicesStoresBannerAndRegistrationSendsToken() throws Exception {
        Host.launch(MainScreen.class, null);
        MainScreenTest.idle();
        boolean google = false; // Google's own dialog: no Play services here
        // The flag is OR-ed over every shown dialog, so one matching dialog is enough; the
        // instanceof check runs before the cast, so other dialog types are skipped without an
        // exception.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            google |= dialog instanceof AlertDialog
                    && shadowOf((AlertDialog) dialog).getMessage().toString().contains("Google Play services");
        }
        assertTrue(google);
        Intent started;
        // Drains every started service; none of them may be the registration service, because Play
        // services are missing here.
        while ((started = shadowOf(Host.app()).getNextStartedService()) != null) {
            assertFalse(started.getComponent().getClassName().equals(RegistrationIntentService.class.getName()));
        }
        TinyDB tinyDB = new TinyDB(Host.app());
        assertTrue(tinyDB.getBoolean("bannerExists"));
        assertEquals("7", tinyDB.getString("bannerId"));
        assertEquals(5, tinyDB.getInt("bannerCoins"));
        assertTrue(tinyDB.getString("bannerPicUrl").endsWith("/pics/rate-us.png"));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.photonotes",
                tinyDB.getString("bannerLinkUrl"));
        Activity coins = Host.launch(CoinsScreen.class, null);
        assertEquals(View.VISIBLE, coins.findViewById(R.id.imgBanner).getVisibility());

        // with Play services there, the host starts the registration service
        final List<Intent> completed = new ArrayList<>();
        // The receiver is registered before the service runs, so the local "registrationComplete"
        // broadcast cannot arrive before anyone listens.
        LocalBroadcastManager.getInstance(Host.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed.add(intent);
            }
        }, new IntentFilter("registrationComplete"));
        // create() then startCommand(0, 1) drives the service as the system would, with no flags
        // and start id 1.
        Robolectric.buildService(RegistrationIntentService.class,
                new Intent(Host.app(), RegistrationIntentService.class)).create().startCommand(0, 1);
        // Waits up to 10000 ms for exactly one completion broadcast.
        Host.waitFor("registrationComplete", 10000, () -> completed.size() == 1);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(Host.app()).getBoolean("sentTokenToServer", false));
        // The backend must hold a token for user "1000", and it must equal the InstanceID token
        // for the app's sender id.
        String token = backend.tokenOf("1000");
        assertNotNull(token);
        assertEquals(token, com.google.android.gms.iid.InstanceID.getInstance(Host.app())
                .getToken(Host.app().getString(R.string.gcm_defaultSenderId), "GCM", null));
    }

    @Test
    public void tappedPushIsShownOnNextStart() throws Exception {
        // Shaped like a GCM delivery: the RECEIVE action, a "from" sender, and the offer id, title
        // and message as extras.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setClass(Host.app(), PushListenerService.class)
                .putExtra("from", "sender").putExtra("id", "102")
                .putExtra("title", "Free coins").putExtra("message", "Try an app and get coins.");
        Robolectric.buildService(PushListenerService.class, push).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Exactly one notification is posted, titled from the push's "title" extra.
        assertEquals(1, posted.size());
        assertEquals("Free coins", shadowOf(posted.get(0)).getContentTitle().toString());

        // Sending the content intent plays the tap; it stores flag "gcm" and id "102" in the "gcm"
        // preferences.
        posted.get(0).contentIntent.send();
        Host.waitFor("the tap", 1000, () -> true);
        SharedPreferences gcm = Host.app().getSharedPreferences("gcm", 0);
        assertTrue(gcm.getBoolean("gcm", false));
        assertEquals("102", gcm.getString("gcm_id", null));

        // The tap starts MainScreen, which must show the offer under the tag "dialog_gcm_screen"
        // within 10 seconds.
        final MainScreen screen = (MainScreen) Host.launchNextStarted();
        Host.waitFor("the pushed offer", 10000,
                () -> screen.getFragmentManager().findFragmentByTag("dialog_gcm_screen") != null);
        CGMScreen offer = (CGMScreen) screen.getFragmentManager().findFragmentByTag("dialog_gcm_screen");
        // The offer's coins ("10") and link come from the backend for id 102, not from the push
        // extras.
        assertEquals("10", offer.getArguments().getString("c"));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.stepcounter",
                offer.getArguments().getString("linkUrl"));
        assertTrue(Host.texts(offer.getView()).contains("Install Step Counter and get 10 coins."));
        // Once shown, the flag and id are removed, so the same offer is not shown on a later
        // start.
        assertFalse(gcm.getBoolean("gcm", false));
        assertNull(gcm.getString("gcm_id", null));
    }
}
