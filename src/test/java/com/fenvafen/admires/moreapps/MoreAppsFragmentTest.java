package com.fenvafen.admires.moreapps;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvafen.admires.Host;
import com.fenvafen.admires.MainScreen;
import com.fenvafen.admires.MainScreenTest;
import com.fenvafen.admires.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubs.backend.BackendStandIn;
import stubs.instagram.InstagramStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The more apps tab, filled from the backend's getMoreApps. */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsFragmentTest {

    private InstagramStandIn instagram;
    private BackendStandIn backend;
    private MainScreen screen;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        instagram = Host.startInstagram();
        backend = Host.startBackend();
        MainScreenTest.signIn();
        screen = Host.launch(MainScreen.class, null);
        MainScreenTest.idle();
    }

    @After
    public void tearDown() {
        Host.stop(instagram, backend);
    }

    @Test
    public void listsBackendAppsWithCountBadgeAndTapOpensLink() {
        ListView list = (ListView) fragment().getView().findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(Host.texts(list.getAdapter().getView(1, null, list)).contains("Step Counter"));
        assertEquals(View.VISIBLE, badge().getVisibility());
        assertEquals("3", badge().getText().toString());

        // Clears earlier starts so the next started activity read is the one caused by the tap.
        shadowOf(Host.app()).clearNextStartedActivities();
        // Position 2 with id 2 is the third row; the tap must start an ACTION_VIEW intent for that
        // app's link.
        list.performItemClick(null, 2, 2);
        Intent link = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/quick-recipes", link.getDataString());
    }

    @Test
    public void swipeRefreshReloadsAndNoAppsHidesBadge() throws Exception {
        // Swaps in a backend whose "apps" answer is an empty array.
        Host.stop(null, backend);
        backend = MainScreenTest.backend("apps", new JSONArray());
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) fragment().getView().findViewById(R.id.swipe_container);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        ListView list = (ListView) fragment().getView().findViewById(R.id.listView);
        assertEquals(0, list.getAdapter().getCount());
        // The list empties at once, but the badge is still visible right after the refresh.
        assertEquals(View.VISIBLE, badge().getVisibility());

        // Only after two seconds of main-looper time and an idle does the badge go, so hiding it
        // is delayed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MainScreenTest.idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, badge().getVisibility());
    }

    @Test
    public void aNewViewListsEachAppOnceAndAnAnswerAfterLeavingIsDropped() {
        // the pager drops the tab's view and makes it again: the apps are fetched again, listed once
        MoreAppsFragment apps = fragment();
        // Detach then attach with commitNow rebuild the view at once; after idle the count is 3,
        // not 6, so the second fetch replaces the rows rather than adding to them.
        screen.getSupportFragmentManager().beginTransaction().detach(apps).commitNow();
        screen.getSupportFragmentManager().beginTransaction().attach(apps).commitNow();
        MainScreenTest.idle();
        assertEquals(3, ((ListView) apps.getView().findViewById(R.id.listView)).getAdapter().getCount());

        // the tab goes while its fetch is on the way
        screen.getSupportFragmentManager().beginTransaction().detach(apps).commitNow();
        screen.getSupportFragmentManager().beginTransaction().attach(apps).commitNow();
        // Removing the tab before idle leaves its fetch unanswered; afterwards the badge still
        // reads "3", so the late answer changes nothing.
        screen.getSupportFragmentManager().beginTransaction().remove(apps).commitNow();
        MainScreenTest.idle();
        assertEquals("3", badge().getText().toString());
    }

    private MoreAppsFragment fragment() {
        return Host.fragment(screen, MoreAppsFragment.class);
    }

    private TextView badge() {
        TabLayout tabs = (TabLayout) screen.findViewById(R.id.tabs);
        // The badge is the txtNumber view inside the custom view of tab index 1.
        return (TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.txtNumber);
    }
}
