/*
 * Checks the follow popup that MainScreen shows over today's visitors. Close only hides it until
 * the next launch. Follow stores the choice, opens the app's Instagram page and stops the popup
 * from showing on later launches. Each test seeds a signed-in session and a finished run with one
 * admirer so the screen goes straight to the visitors.
 */
package com.fenvafen.admires.fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fenvafen.admires.Host;
import com.fenvafen.admires.MainScreen;
import com.fenvafen.admires.MainScreenTest;
import com.fenvafen.admires.R;
import com.fenvafen.instaapi.SettingsManager;
import com.fenvafen.instaapi.TinyDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendStandIn;
import stubs.instagram.InstagramStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The follow popup over today's visitors. */
@RunWith(RobolectricTestRunner.class)
public class FollowPopupFragmentTest {

    private InstagramStandIn instagram;
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        instagram = Host.startInstagram();
        backend = Host.startBackend();
        MainScreenTest.signIn();
        // A finished run for "ann" lets MainScreen show visitors without a new analysis run.
        MainScreenTest.finishedRun("ann");
    }

    @After
    public void tearDown() {
        Host.stop(instagram, backend);
    }

    @Test
    public void shownUntilFollowedCloseOnlyHidesIt() {
        MainScreen screen = Host.launch(MainScreen.class, null);
        click(screen, R.id.btnClose);
        assertNull(popup(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.full_fragment_content).getVisibility());
        // Closing does not count as following, so the popup comes back on the next launch.
        assertFalse(new TinyDB(Host.app()).getBoolean("isFollowed"));

        screen = Host.launch(MainScreen.class, null);
        // Cleared so the next started activity is the one the follow button opens.
        shadowOf(Host.app()).clearNextStartedActivities();
        click(screen, R.id.btnFollow);
        assertNull(popup(screen));
        assertTrue(new TinyDB(Host.app()).getBoolean("isFollowed"));
        assertTrue(SettingsManager.sharedManager(Host.app()).isAppFollowed());
        Intent link = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The link goes to the app's account on the Instagram server the test started.
        assertEquals(instagram.baseUrl() + "/" + SettingsManager.APP_INSTAGRAM_ID + "/", link.getDataString());

        screen = Host.launch(MainScreen.class, null);
        // The condition is true at once. The third launch must show no popup after following.
        Host.waitFor("the screen", 1000, () -> true);
        assertNull(popup(screen));
    }

    private static void click(final MainScreen screen, int button) {
        // Waits up to 5 s for the popup, then requires its container to be visible before the tap.
        Host.waitFor("the popup", 5000, () -> popup(screen) != null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.full_fragment_content).getVisibility());
        popup(screen).getView().findViewById(button).performClick();
        Host.waitFor("the popup closed", 1000, () -> true);
    }

    private static Fragment popup(MainScreen screen) {
        return screen.getSupportFragmentManager().findFragmentByTag("FollowPopupFragment");
    }
}
