/*
 * Tests for FragmentInfo, launched as an activity: the two rate rows open the app's market
 * listing, show a toast when no store app handles it, and do nothing while offline. Log out asks
 * first; the negative answer keeps all data, while the positive one clears session preferences,
 * TinyDB values, the "user_info" preferences, opened users and stored secret admirers, keeps the
 * subscription flag, and relaunches MainScreen. click() idles the main looper after each tap, so
 * posted work has run before the asserts.
 */
package com.fenvafen.socailanalyzer.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.fenvafen.admires.Host;
import com.fenvafen.admires.MainScreen;
import com.fenvafen.admires.R;
import com.fenvafen.instaapi.SettingsManager;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.socailanalyzer.db.DatabaseHelper;
import com.fenvafen.socailanalyzer.models.SecretAdmirersSQL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Info and log out. */
@RunWith(RobolectricTestRunner.class)
public class FragmentInfoTest {

    private FragmentInfo screen;

    @Before
    public void setUp() {
        Host.reset();
        screen = Host.launch(FragmentInfo.class, new Intent());
    }

    @Test
    public void rateRowsOpenTheStoreListing() {
        // Both rows lead to the same market URI for the app's package.
        for (int row : new int[]{R.id.relRow1, R.id.relRow2}) {
            click(row);
            Intent intent = shadowOf(Host.app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("market://details?id=com.fenvafen.admires", intent.getDataString());
        }

        // no store app: a toast after the retry
        shadowOf(Host.app()).checkActivities(true);
        click(R.id.relRow1);
        assertEquals("Could not open Android market, please install the market app.", ShadowToast.getTextOfLatestToast());

        // offline: nothing is tried
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(R.id.relRow2);
        assertEquals(Host.app().getString(R.string.internetIsOff), ShadowToast.getTextOfLatestToast());
        // Offline, only the toast appears; no activity is started.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void logOutAsksThenClearsAllButSubscriptionAndRelaunches() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
        // commit() writes at once, so the values are in place before the fragment reads them.
        prefs.edit().putString("token", "t").putString("userId", "1000").putString("cookie", "c").commit();
        TinyDB tinyDB = new TinyDB(Host.app());
        tinyDB.putBoolean("isSubscribed", true);
        tinyDB.putBoolean("isDataRetrievedFirstTime", true);
        tinyDB.putInt("userCoins", 7);
        SettingsManager.sharedManager(Host.app()).setUsername("me");
        SettingsManager.sharedManager(Host.app()).addToOpenedUsersJS("fan");
        DatabaseHelper db = new DatabaseHelper(Host.app());
        // One stored admirer gives the clear something to count.
        db.addNewSecretAdmirer(new SecretAdmirersSQL(5, "fan", "", 3, 1));

        click(R.id.btnLogOut);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Host.app().getString(R.string.logout_message), shadowOf(dialog).getMessage().toString());
        // The negative button leaves the token, the admirer and the activity stack untouched.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("t", prefs.getString("token", ""));
        assertEquals(1, db.getAllSecretAdmirers().size());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());

        click(R.id.btnLogOut);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The cleared keys read back as the "" default.
        assertEquals("", prefs.getString("token", ""));
        assertEquals("", prefs.getString("userId", ""));
        assertEquals(0, tinyDB.getInt("userCoins"));
        assertFalse(tinyDB.getBoolean("isDataRetrievedFirstTime"));
        // isSubscribed is the one TinyDB value that survives log out.
        assertTrue(tinyDB.getBoolean("isSubscribed"));
        assertTrue(Host.app().getSharedPreferences("user_info", Context.MODE_PRIVATE).getAll().isEmpty());
        assertFalse(SettingsManager.sharedManager(Host.app()).isUserOpened("fan"));
        assertEquals(0, db.getAllSecretAdmirers().size());
        Intent relaunch = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(MainScreen.class.getName(), relaunch.getComponent().getClassName());
        // CLEAR_TOP is tested as a bit, so other flags on the relaunch intent are allowed.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
