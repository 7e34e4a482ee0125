/*
 * Robolectric tests for CheckLikesServiceTask. Each test runs against a fresh local Instagram
 * server started by Host. The first test signs in, frees the run flag isTaskDone in TinyDB and
 * starts the service with the start action. It then waits until the server has answered the
 * following-list request for account 1000 and checks that the running task holds the flag. The
 * second test sends a stop to a new instance, then gives an intent-less sticky restart followed by
 * onDestroy, and checks that each path leaves the flag true.
 */
package com.fenvafen.socailanalyzer.services;

import android.content.Intent;

import com.fenvafen.admires.Host;
import com.fenvafen.instaapi.InstaConn;
import com.fenvafen.instaapi.TinyDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.instagram.InstagramStandIn;

import static com.fenvafen.instaapi.Constants.takeUserInfo;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** CheckLikesServiceTask's start fetches the following list from the Instagram stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CheckLikesServiceTaskTest {

    private InstagramStandIn instagram;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        instagram = Host.startInstagram();
    }

    @After
    public void tearDown() {
        Host.stop(instagram, null);
    }

    @Test
    public void startFetchesTheFollowingList() {
        new InstaConn().loginWithResource(Host.app(), "demo_user", "demo_pass");
        // The token stays empty until the sign-in has stored a session, so a non-empty token marks
        // the login as done; the wait gives up after 20000 ms.
        Host.waitFor("the sign-in", 20000, () -> takeUserInfo(Host.app()).getToken().length() > 0);
        TinyDB tinyDB = new TinyDB(Host.app());
        // Frees the run flag before the start, so the final assertion that it reads false can only
        // pass if the started run took it.
        tinyDB.putBoolean("isTaskDone", true);

        Intent start = new Intent(Host.app(), CheckLikesServiceTask.class).setAction(Constants.ACTION.STARTFOREGROUND_ACTION);
        // Fails with "registered" if no service in the manifest matches this intent, before any
        // start is attempted.
        assertNotNull("registered", Host.app().getPackageManager().resolveService(start, 0));
        Host.app().startService(start);
        // startService only queues the intent; Host.startNextService then creates and starts the
        // queued service so the run begins.
        Host.startNextService();
        // The entry "/api/v1/friendships/1000/following/ 200" shows the server answered
        // demo_user's following list with status 200.
        Host.waitFor("the following list", 20000,
                () -> instagram.answered().contains("/api/v1/friendships/1000/following/ 200"));
        // the run holds the flag while it lasts
        assertFalse(tinyDB.getBoolean("isTaskDone"));
    }

    @Test
    public void stopOrStickyRestartOfANewInstanceFreesTheRunFlag() {
        TinyDB tinyDB = new TinyDB(Host.app());
        Intent stop = new Intent(Host.app(), CheckLikesServiceTask.class).setAction(Constants.ACTION.STOPFOREGROUND_ACTION);
        // A brand-new instance gets only the stop action, with start id 1, and is destroyed right
        // away; the flag must end up true.
        Robolectric.buildService(CheckLikesServiceTask.class, stop).create().startCommand(0, 1).destroy();
        assertTrue(tinyDB.getBoolean("isTaskDone"));

        // the system restarts the sticky service with no intent, and later ends it
        tinyDB.putBoolean("isTaskDone", false);
        // A service built without an intent, then given a null intent at start id 2, reproduces
        // the sticky restart; its onDestroy must still free the flag that was set to false above.
        CheckLikesServiceTask restarted = Robolectric.buildService(CheckLikesServiceTask.class).create().get();
        restarted.onStartCommand(null, 0, 2);
        restarted.onDestroy();
        assertTrue(tinyDB.getBoolean("isTaskDone"));
    }
}
