/*
 * Drives MainScreen against a local backend whose data each test can alter, and checks the coin
 * button and the start-up messages. Each test signs in by storing user 1000's session. Where it
 * matters, it also seeds a finished analysis run, then starts a backend, launches the screen and
 * waits with idle() until every request sent so far has been answered. The start-message tests go
 * through start(), which replaces the running backend before each launch, so the field always
 * holds the one tearDown must stop. The public static helpers signIn, finishedRun, backend and
 * idle are also called from the fragment tests.
 */
package com.fenvafen.admires;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.inconnection.ConnectionManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.fenvafen.CoinsManager;
import com.fenvafen.instaapi.Constants;
import com.fenvafen.instaapi.SettingsManager;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaapi.models.UserInfo;
import com.fenvafen.socailanalyzer.db.DatabaseHelper;
import com.fenvafen.socailanalyzer.models.SecretAdmirersSQL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import stubs.backend.BackendStandIn;
import stubs.instagram.InstagramStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The coin balance (also after CoinsScreen) and server messages on start, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Started fresh for each test and stopped in tearDown together with the backend.
     */
    private InstagramStandIn instagram;
    /**
     * Each test starts its own backend because the tests change keys in its data; start() swaps it
     * for each new message.
     */
    private BackendStandIn backend;
    /**
     * The MainScreen opened by the most recent start(), kept so the type 2 message can be looked
     * up in its fragment manager.
     */
    private MainScreen last;

    @Before
    public void setUp() throws Exception {
        // Order matters: reset first, then the Instagram server, then the stored session; the
        // backend is left to each test.
        Host.reset();
        instagram = Host.startInstagram();
        signIn();
    }

    /** The session a sign-in leaves (user 1000, who has 10 coins in the backend's data file). */
    public static void signIn() {
        UserInfo user = new UserInfo();
        user.setUserId("1000");
        user.setUserName("me");
        user.setToken("t1");
        user.setCookie("csrftoken=t1; sessionid=s1");
        // The cookie has the same "csrftoken=…; sessionid=…" shape that WellcomeScreenTest expects
        // a real sign-in to store.
        Constants.saveUserInfo(user, Host.app());
    }

    @After
    public void tearDown() {
        Host.stop(instagram, backend);
    }

    @Test
    public void coinButtonShowsBackendBalance() throws Exception {
        // A finished run has to come first: while visitors are still loading, the coin button
        // stays GONE (see coinButtonHiddenWhileVisitorsLoadOrUnlimited).
        finishedRun("anna_light");
        backend = backend(null, null);
        final Button coins = (Button) Host.launch(MainScreen.class, null).findViewById(R.id.btn_coins);
        // Polls for up to 10 s, because the balance is filled in only once the backend answers.
        Host.waitFor("balance 10", 10000, () -> "10".equals(coins.getText().toString()));
        assertEquals(View.VISIBLE, coins.getVisibility());
        assertEquals(10, CoinsManager.getInstance(Host.app()).getCoins());
    }

    @Test
    public void coinButtonShowsPurchaseAfterBackAndLaterSpend() throws Exception {
        finishedRun("ann", "bob", "cat");
        // Replaces the whole "coins" map, so user 1000 starts with 25 instead of the data file's
        // 10.
        backend = backend("coins", new JSONObject().put("1000", 25));
        // Built with an ActivityController rather than Host.launch so the test can replay the
        // lifecycle by hand while CoinsScreen covers the screen.
        ActivityController<MainScreen> main = Robolectric.buildActivity(MainScreen.class).setup();
        idle();
        Button coins = (Button) main.get().findViewById(R.id.btn_coins);
        assertEquals("25", coins.getText().toString());

        coins.performClick();
        // The calls follow the system's order: main pauses, CoinsScreen is created from the intent
        // the click started, and only then does main stop.
        main.pause();
        ActivityController<CoinsScreen> coinsScreen =
                Robolectric.buildActivity(CoinsScreen.class, shadowOf(Host.app()).getNextStartedActivity()).setup();
        main.stop();
        // Only test code sets paid: the handler CoinsScreen registered with the billing library.
        BillingProcessor bp = ReflectionHelpers.getField(coinsScreen.get(), "bp");
        BillingProcessor.IBillingHandler handler = ReflectionHelpers.getField(bp, "eventHandler");
        // The 30-coin product adds to the 25 already there: 25 + 30 = 55.
        handler.onProductPurchased("fenvafen.admires.30coins", null);
        idle();
        assertEquals(55, CoinsManager.getInstance(Host.app()).getCoins());

        // Back: CoinsScreen finishes and the host brings MainScreen to the front again
        coinsScreen.get().onBackPressed();
        coinsScreen.pause();
        // MainScreen resumes before CoinsScreen is stopped and destroyed, as the system does. The
        // button must already read 55 after resume, without another wait on the backend.
        main.restart().start().resume();
        coinsScreen.stop().destroy();
        assertEquals("55", coins.getText().toString());

        // Row 0 is locked, so the tap spends one coin: 55 − 1 = 54 once the backend has answered.
        Host.tapRow((ListView) main.get().findViewById(R.id.listView), 0); // a locked row
        idle();
        assertEquals("54", coins.getText().toString());
    }

    @Test
    public void coinButtonHiddenWhileVisitorsLoadOrUnlimited() throws Exception {
        backend = backend(null, null);
        // no finished run: today's visitors start loading
        Button coins = (Button) Host.launch(MainScreen.class, null).findViewById(R.id.btn_coins);
        idle();
        // The balance is still loaded while visitors load; only the button is hidden.
        assertEquals(10, CoinsManager.getInstance(Host.app()).getCoins());
        assertEquals(View.GONE, coins.getVisibility());

        finishedRun("anna_light");
        // The second launch has a finished run but the pro version, and the button is hidden for
        // that reason alone.
        SettingsManager.sharedManager(Host.app()).setProVersion(true);
        coins = (Button) Host.launch(MainScreen.class, null).findViewById(R.id.btn_coins);
        idle();
        assertEquals(View.GONE, coins.getVisibility());
    }

    @Test
    public void eachMessageTypeShownOnce() throws Exception {
        // Each type gets its own launch with app_version 9.0. Type 2 appears as the "news"
        // fragment, type 3 as the rating dialog with its own fixed text, and types 1 and 4 as
        // alerts that carry the message's title and text.
        for (int type = 1; type <= 4; type++) {
            start(message("m" + type, type, "Title " + type, "Text " + type, "9.0"));
            if (type == 2) {
                android.support.v4.app.Fragment news = last.getSupportFragmentManager().findFragmentByTag("news");
                assertNotNull(news);
                assertTrue(Host.texts(news.getView()).contains("Text 2"));
            } else {
                AlertDialog dialog = latestMessage();
                if (type == 3) {
                    assertTrue(shadowOf(dialog).getMessage().toString().startsWith("If you like our app"));
                    shadowOf(Host.app()).clearNextStartedActivities();
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    // Lets the main looper run what the click posted before the stored flag and
                    // the started intent are checked.
                    shadowOf(Looper.getMainLooper()).idle();
                    assertTrue(SettingsManager.sharedManager(Host.app()).isAppLikeAccepted());
                    Intent market = shadowOf(Host.app()).getNextStartedActivity();
                    assertEquals("market://details?id=com.fenvafen.admires", market.getDataString());
                } else {
                    assertEquals("Title " + type, shadowOf(dialog).getTitle().toString());
                    assertEquals("Text " + type, shadowOf(dialog).getMessage().toString());
                }
            }
        }
        // the same id again on the next start: nothing new shown
        int shown = messages().size();
        // The id m4 was already shown in the loop, so the new launch must add no dialog: shown ids
        // are remembered across launches.
        start(message("m4", 4, "Title 4", "Text 4", "9.0"));
        assertEquals(shown, messages().size());
    }

    @Test
    public void updatePromptComparesVersionsAsDecimalsAndKeepsDefaultTitleWithoutText() throws Exception {
        // Sets the installed app's versionName to 1.9.
        shadowOf(Host.app().getPackageManager()).getInternalMutablePackageInfo(Host.app().getPackageName())
                .versionName = "1.9";
        // Read as decimals, 1.10 is 1.1, which is below 1.9, so no prompt appears even though 10 >
        // 9 part by part.
        start(message("u1", 4, "New", "Get it", "1.10"));
        assertEquals(0, messages().size());

        // 2.0 is above 1.9, so the prompt shows. With empty text, both the default title and the
        // default message replace the given title "New".
        start(message("u2", 4, "New", "", "2.0"));
        AlertDialog dialog = latestMessage();
        assertEquals("Update available.", shadowOf(dialog).getTitle().toString());
        assertEquals("New version of the app is available on the App Store.", shadowOf(dialog).getMessage().toString());
    }

    /**
     * Stops the previous backend before starting the next, so only one runs, then launches and
     * waits for its requests.
     */
    private void start(JSONObject message) throws Exception {
        if (backend != null) {
            backend.stop();
        }
        backend = backend("start_message", message);
        last = Host.launch(MainScreen.class, null);
        idle();
    }

    private static JSONObject message(String id, int type, String title, String text, String version) throws Exception {
        // type is put as a string, not a number.
        return new JSONObject().put("id", id).put("type", String.valueOf(type)).put("title", title)
                .put("text", text).put("app_version", version);
    }

    /** The alert dialogs shown so far, but Play services' own. */
    private static List<AlertDialog> messages() {
        List<AlertDialog> found = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Play services' own alerts are skipped so the counts and the latest message refer
            // only to the app's messages.
            if (dialog instanceof AlertDialog
                    && !shadowOf((AlertDialog) dialog).getMessage().toString().contains("Google Play services")) {
                found.add((AlertDialog) dialog);
            }
        }
        return found;
    }

    private static AlertDialog latestMessage() {
        List<AlertDialog> found = messages();
        assertTrue("no message shown", found.size() > 0);
        // The last dialog in shown order is treated as the newest one.
        return found.get(found.size() - 1);
    }

    /** The database and TinyDB as a finished analysis run leaves them, with these admirers, most likes first. */
    public static void finishedRun(String... admirers) {
        DatabaseHelper db = new DatabaseHelper(Host.app());
        for (int i = 0; i < admirers.length; i++) {
            // Ids run from 2001 and likes from 20 downward, so ann, bob, cat become 2001/20,
            // 2002/19, 2003/18.
            db.addNewSecretAdmirer(new SecretAdmirersSQL(2001 + i, admirers[i], "", 20 - i, 1));
        }
        TinyDB tinyDB = new TinyDB(Host.app());
        tinyDB.putBoolean("isTaskDone", true);
        tinyDB.putBoolean("isDataRetrievedFirstTime", true);
        // Next update one day (86 400 000 ms) ahead, so a launch uses this stored run rather than
        // starting a new one; VisitorsListTest moves it into the past to force one.
        SettingsManager.sharedManager(Host.app()).setFutureUpdate(System.currentTimeMillis() + 86400000L);
    }

    /** The backend stand-in on its data file, with one key replaced. */
    public static BackendStandIn backend(String key, Object value) throws Exception {
        // The path is relative to the working directory the tests run in.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/backend.json")),
                StandardCharsets.UTF_8));
        if (key != null) {
            data.put(key, value);
        }
        File file = File.createTempFile("backend", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The server reads its data from the file named by backend.data. The property is cleared
        // in finally even if the start fails, so it does not carry over to a later start.
        System.setProperty("backend.data", file.getPath());
        try {
            return Host.startBackend();
        } finally {
            System.clearProperty("backend.data");
        }
    }

    /** Waits until every backend request sent so far has been answered on the main thread. */
    public static void idle() {
        // Reads the connection manager's request queue by reflection; mCurrentRequests holds the
        // requests still in flight.
        Object queue = ReflectionHelpers.getField(ConnectionManager.sharedManger(Host.app()), "requestQueue");
        final Set<?> current = ReflectionHelpers.getField(queue, "mCurrentRequests");
        Host.waitFor("the backend answers", 10000, () -> {
            // Locks on the set while reading it, because request threads add to and remove from
            // it.
            synchronized (current) {
                return current.isEmpty();
            }
        });
    }
}
