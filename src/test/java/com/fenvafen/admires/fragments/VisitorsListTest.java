package com.fenvafen.admires.fragments;

import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenvafen.admires.Host;
import com.fenvafen.admires.MainScreen;
import com.fenvafen.admires.R;
import com.fenvafen.admires.WellcomeScreen;
import com.fenvafen.instaapi.SettingsManager;
import com.fenvafen.socailanalyzer.services.CheckNotFollowersService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.backend.BackendStandIn;
import stubs.instagram.InstagramStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J3, the list: today's visitors (VisitorsFragment) filled from the Instagram stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class VisitorsListTest {

    private InstagramStandIn instagram;
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        instagram = Host.startInstagram();
        backend = Host.startBackend();
    }

    @After
    public void tearDown() {
        Host.stop(instagram, backend);
    }

    @Test
    public void visitorsAreSortedWithRows3And7FreeAndKeptFor24Hours() {
        WellcomeScreen welcome = Host.launch(WellcomeScreen.class, new Intent(Host.app(), WellcomeScreen.class));
        ((EditText) welcome.findViewById(R.id.etLogin)).setText("demo_user");
        ((EditText) welcome.findViewById(R.id.etPass)).setText("demo_pass");
        welcome.findViewById(R.id.btn_signin).performClick();
        Host.waitFor("the sign-in", 20000, welcome::isFinishing);
        ActivityController<MainScreen> main =
                Robolectric.buildActivity(MainScreen.class, shadowOf(Host.app()).getNextStartedActivity()).setup();
        final Service run = Host.startNextService();
        Host.waitFor("the run", 60000, () -> shadowOf(run).isStoppedBySelf());
        run.onDestroy();
        final ListView list = (ListView) main.get().findViewById(R.id.listView);
        Host.waitFor("today's visitors", 10000, () -> list.getVisibility() == View.VISIBLE);

        // secret admirers by likes + comments (demo_user's own like is not among them); rows 3, 7 open
        List<String> expected = Arrays.asList(
                "1 •••••••• 4 likes 4 comments", "2 •••••••• 4 likes 3 comments", "3 pavel_sun 4 likes 2 comments",
                "4 •••••••• 3 likes 2 comments", "5 •••••••• 3 likes 1 comments", "6 •••••••• 2 likes 1 comments",
                "7 rosa_vale 2 likes 0 comments", "8 •••••••• 1 likes 0 comments", "", "Share your top five visitors");
        assertEquals(expected, rows(list));

        // back from another screen within 24 h: the stored list again, once, and no new run
        main.pause().stop().restart().start().resume();
        assertNull(shadowOf(Host.app()).getNextStartedService());
        assertEquals(expected, rows(list));

        // 24 h later: a new run
        SettingsManager.sharedManager(Host.app()).setFutureUpdate(System.currentTimeMillis() - 1);
        main.pause().stop().restart().start().resume();
        assertEquals(CheckNotFollowersService.class.getName(),
                shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
    }

    private static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(String.join(" ", Host.texts(adapter.getView(i, null, list))));
        }
        return rows;
    }
}
