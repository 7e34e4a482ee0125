/*
 * Checks that tapping a locked row of today's visitors spends a coin locally and on the backend,
 * then opens the user page. It also checks that with no coins a locked row opens the coin shop
 * while a free row still opens. serverCoins reads the balance straight from the backend, so the
 * two sides can be compared.
 */
package com.fenvafen.admires.fragments;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.fenvafen.CoinsManager;
import com.fenvafen.admires.CoinsScreen;
import com.fenvafen.admires.Host;
import com.fenvafen.admires.MainScreen;
import com.fenvafen.admires.MainScreenTest;
import com.fenvafen.admires.R;
import com.fenvafen.instaapi.SettingsManager;
import com.fenvafen.socailanalyzer.fragment.UserPageFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Scanner;

import stubs.backend.BackendStandIn;
import stubs.instagram.InstagramStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Unlocking a row of today's visitors with a coin, here and on the backend. */
@RunWith(RobolectricTestRunner.class)
public class VisitorsFragmentTest {

    private InstagramStandIn instagram;
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        instagram = Host.startInstagram();
        MainScreenTest.signIn();
        MainScreenTest.finishedRun("ann", "bob", "cat");
    }

    @After
    public void tearDown() {
        Host.stop(instagram, backend);
    }

    @Test
    public void lockedRowCostsOneCoinHereAndOnBackendThenOpensUserPage() throws Exception {
        backend = MainScreenTest.backend(null, null);
        MainScreen screen = Host.launch(MainScreen.class, null);
        MainScreenTest.idle();
        CoinsManager coins = CoinsManager.getInstance(Host.app());
        assertEquals(10, coins.getCoins());
        // A wrong local count: the tap lowers it to 3 at once, and the backend's answer (10 − 1 =
        // 9) then replaces it.
        coins.setCoins(4); // a stale local count: the backend's answer wins

        shadowOf(Host.app()).clearNextStartedActivities();
        // Row 0 is a locked row.
        list(screen).performItemClick(null, 0, 0);
        assertEquals(3, coins.getCoins());
        assertTrue(SettingsManager.sharedManager(Host.app()).isUserOpened("ann"));
        Intent page = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(UserPageFragment.class.getName(), page.getComponent().getClassName());
        assertEquals("ann", page.getStringExtra("userName"));

        MainScreenTest.idle();
        // Waits for the backend's answer, so the local count, the server and the button all read
        // 9.
        assertEquals(9, coins.getCoins());
        assertEquals(9, serverCoins());
        assertEquals("9", ((Button) screen.findViewById(R.id.btn_coins)).getText().toString());
    }

    @Test
    public void withoutCoinsLockedRowOpensCoinsScreenFreeRowStillOpens() throws Exception {
        // User 1000 starts with no coins.
        backend = MainScreenTest.backend("coins", new JSONObject().put("1000", 0));
        MainScreen screen = Host.launch(MainScreen.class, null);
        MainScreenTest.idle();

        shadowOf(Host.app()).clearNextStartedActivities();
        // Row 1 is locked. With no coins it opens CoinsScreen and does not mark bob as opened.
        list(screen).performItemClick(null, 1, 1);
        assertEquals(CoinsScreen.class.getName(),
                shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SettingsManager.sharedManager(Host.app()).isUserOpened("bob"));

        // The free row opens without a coin, so both sides stay at 0.
        list(screen).performItemClick(null, 2, 2); // the third row is free
        assertEquals("cat", shadowOf(Host.app()).getNextStartedActivity().getStringExtra("userName"));
        MainScreenTest.idle();
        assertEquals(0, CoinsManager.getInstance(Host.app()).getCoins());
        assertEquals(0, serverCoins());
    }

    private static ListView list(MainScreen screen) {
        return (ListView) Host.fragment(screen, VisitorsFragment.class).getView().findViewById(R.id.listView);
    }

    private int serverCoins() throws Exception {
        // The \A delimiter makes next() return the whole response as a single token.
        Scanner in = new Scanner(new URL(backend.baseUrl() + "coins?user_id=1000").openStream(), "UTF-8");
        return new JSONObject(in.useDelimiter("\\A").next()).getJSONObject("data").getInt("rewards");
    }
}
