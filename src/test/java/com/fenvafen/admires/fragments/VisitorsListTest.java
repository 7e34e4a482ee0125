/*
 * Lets a real analysis run, started by signing in as demo_user, fill today's visitors from the
 * Instagram server's data, then checks the rows as text. It covers the order and the free rows,
 * the 24-hour reuse of a stored run, a shorter list from custom data, and leaving and resuming the
 * screen during a run. signInAndRun signs in, builds MainScreen from the started intent and has
 * run() execute the service it started. Reruns are forced by moving the next update time into the
 * past.
 */
package com.fenvafen.admires.fragments;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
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

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import stubs.backend.BackendStandIn;
import stubs.instagram.InstagramStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The list of today's visitors (VisitorsFragment) filled by the analysis run from the Instagram stand-in's data. */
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
        // Each row is the texts of its view joined with spaces; masked names show as dots.
        ActivityController<MainScreen> main = signInAndRun();
        final ListView list = (ListView) main.get().findViewById(R.id.listView);

        // secret admirers by likes + comments (demo_user's own like is not among them); rows 3, 7 open
        List<String> expected = Arrays.asList(
                "1 •••••••• 4 likes 4 comments", "2 •••••••• 4 likes 3 comments", "3 pavel_sun 4 likes 2 comments",
                "4 •••••••• 3 likes 2 comments", "5 •••••••• 3 likes 1 comments", "6 •••••••• 2 likes 1 comments",
                "7 rosa_vale 2 likes 0 comments", "8 •••••••• 1 likes 0 comments", "", "Share your top five visitors");
        // Eight admirers ordered by likes, then comments. Rows 3 and 7 show names, followed by an
        // empty row and the share row.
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

    @Test
    public void fourVisitorsEndInTheListAndTheBottomRowsTakeNoTap() throws Exception {
        // four likers who don't follow demo_user, ordered by their comments
        JSONObject post = new JSONObject().put("id", "3101").put("owner", "1000").put("shortcode", "Bfew1");
        // demo_user with id 1000 is the account that signs in and owns the post.
        JSONArray accounts = new JSONArray().put(new JSONObject().put("id", "1000").put("username", "demo_user")
                .put("password", "demo_pass"));
        for (int i = 1; i <= 4; i++) {
            accounts.put(new JSONObject().put("id", "200" + i).put("username", "fan_" + i));
            post.append("likes", "200" + i);
            // Commenter i writes 4 − i comments: fan_1 has 3, fan_2 2, fan_3 1 and fan_4 0.
            for (int c = i; c < 4; c++) {
                post.append("comments", new JSONObject().put("id", "7" + i + c).put("user", "200" + i));
            }
        }
        instagram.stop();
        // The Instagram server restarts with only this account and post.
        instagram = Host.startInstagram(new JSONObject().put("accounts", accounts).put("posts", new JSONArray().put(post)));

        MainScreen main = signInAndRun().get();
        ListView list = (ListView) main.findViewById(R.id.listView);
        // The free third row shows fan_3's name; the list ends in the empty row and the share row.
        assertEquals(Arrays.asList("1 •••••••• 1 likes 3 comments", "2 •••••••• 1 likes 2 comments",
                "3 fan_3 1 likes 1 comments", "4 •••••••• 1 likes 0 comments", "", "Share your top five visitors"),
                rows(list));

        shadowOf(Host.app()).clearNextStartedActivities();
        Host.tapRow(list, 5);
        Host.tapRow(list, 4);
        // Taps on the share row (5) and the empty row (4) start no activity.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        Host.tapRow(list, 2);
        assertEquals("fan_3", shadowOf(Host.app()).getNextStartedActivity().getStringExtra("userName"));
    }

    @Test
    public void aRunRejoinedLetsTheScreenSleepAndTheNextRunKeepsTapsOnTheirRows() {
        for (String name : new String[]{"jon_lake", "hugo_hill", "maya_cloud", "kira_dawn"}) {
            // These four users are stored as already opened before the run.
            SettingsManager.sharedManager(Host.app()).addToOpenedUsersJS(name);
        }
        // the screen is left and taken up again while the run goes on
        ActivityController<MainScreen> main = signInAndRun(run -> run.pause().stop().restart().start().resume());
        ListView list = (ListView) main.get().findViewById(R.id.listView);
        // The test expects the share row at index 5 here.
        assertEquals("Share your top five visitors", rows(list).get(5));
        PowerManager.WakeLock wakeLock = ReflectionHelpers.getField(Host.fragment(main.get(), VisitorsFragment.class), "mWakeLock");
        // After 30 s of main-looper time, the fragment's wake lock must be released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(wakeLock.isHeld());

        // 24 h later a new run in the same screen: the top five are still open, the row comes back
        shadowOf(Host.app()).clearStartedServices();
        SettingsManager.sharedManager(Host.app()).setFutureUpdate(System.currentTimeMillis() - 1);
        main.pause().stop().restart().start().resume();
        // No action during the second run.
        run(() -> { });
        Host.waitFor("today's visitors", 10000, () -> list.getVisibility() == View.VISIBLE);
        shadowOf(Host.app()).clearNextStartedActivities();
        // The row is found by its text, so the tap lands on rosa_vale wherever the row sits.
        Host.tapRow(list, rows(list).indexOf("7 rosa_vale 2 likes 0 comments"));
        assertEquals("rosa_vale", shadowOf(Host.app()).getNextStartedActivity().getStringExtra("userName"));
    }

    private static ActivityController<MainScreen> signInAndRun() {
        return signInAndRun(main -> { });
    }

    /**
     * Signs in as demo_user on the sign-in screen and lets the analysis run end in today's visitors;
     * duringRun acts on the screen once the run has begun.
     */
    private static ActivityController<MainScreen> signInAndRun(Consumer<ActivityController<MainScreen>> duringRun) {
        WellcomeScreen welcome = Host.launch(WellcomeScreen.class, new Intent(Host.app(), WellcomeScreen.class));
        ((EditText) welcome.findViewById(R.id.etLogin)).setText("demo_user");
        ((EditText) welcome.findViewById(R.id.etPass)).setText("demo_pass");
        welcome.findViewById(R.id.btn_signin).performClick();
        Host.waitFor("the sign-in", 20000, welcome::isFinishing);
        // The intent that sign-in started is used to build MainScreen under a controller the tests
        // can drive.
        ActivityController<MainScreen> main =
                Robolectric.buildActivity(MainScreen.class, shadowOf(Host.app()).getNextStartedActivity()).setup();
        run(() -> duringRun.accept(main));
        final ListView list = (ListView) main.get().findViewById(R.id.listView);
        // Waits up to 10 s for the list to become visible once the run has ended.
        Host.waitFor("today's visitors", 10000, () -> list.getVisibility() == View.VISIBLE);
        return main;
    }

    /** Runs the analysis service the screen started, with duringRun done once it has begun. */
    private static void run(Runnable duringRun) {
        // Starts the service that the screen asked for.
        final Service run = Host.startNextService();
        duringRun.run();
        // The run can take up to 60 s; it ends when the service stops itself.
        Host.waitFor("the run", 60000, () -> shadowOf(run).isStoppedBySelf());
        // Stopping itself only marks the service stopped here, so onDestroy is called by hand.
        run.onDestroy();
    }

    private static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A view with no texts gives the empty string, as in the blank row.
            rows.add(String.join(" ", Host.texts(adapter.getView(i, null, list))));
        }
        return rows;
    }
}
