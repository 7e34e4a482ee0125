/*
 * Robolectric tests for the CheckNotFollowersService analysis run, using the account data the
 * Instagram server loads. setUp starts the server, signs in and opens DatabaseHelper, so every
 * test begins with a fresh session and the run flag freed. A run is started the way the screens
 * start it, and its progress is collected through a TaskRefreshReceiver as {code, progress} pairs.
 * The helper finish waits for the service to stop itself and then calls onDestroy. The tests cover
 * how users are sorted into lists, the progress sequence, a second run after someone unfollows, a
 * second start or a stop during a run, and a rate-limited followers page.
 */
package com.fenvafen.socailanalyzer.services;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fenvafen.TimeAlarm;
import com.fenvafen.admires.Host;
import com.fenvafen.instaapi.InstaConn;
import com.fenvafen.instaapi.SettingsManager;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.socailanalyzer.db.DatabaseHelper;
import com.fenvafen.socailanalyzer.models.SecretAdmirersSQL;
import com.fenvafen.socailanalyzer.models.UnfollowersSQL;
import com.fenvafen.socailanalyzer.models.Users;
import com.fenvafen.socailanalyzer.receiver.Receiver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowCloseGuard;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Function;

import stubs.instagram.InstagramStandIn;

import static com.fenvafen.instaapi.Constants.takeUserInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The analysis run, against the Instagram stand-in's data (stubs/data/instagram.json): demo_user
 * (1000) has 9 followers and follows 8 accounts; 13 others liked its posts (its own like is left out).
 */
@RunWith(RobolectricTestRunner.class)
public class CheckNotFollowersServiceTest {

    private InstagramStandIn instagram;
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        instagram = Host.startInstagram();
        // Signing in before the database is opened gives each test a new session cookie and a
        // freed run flag.
        signIn();
        db = new DatabaseHelper(Host.app());
    }

    @After
    public void tearDown() {
        Host.stop(instagram, null);
    }

    @Test
    public void updateAlarmRunsTheAnalysisAndSortsEveryoneIntoTheLists() {
        // An update alarm is delivered straight to the Receiver; the service it starts is then
        // driven by Host.startNextService.
        Intent alarm = new Intent(Host.app(), Receiver.class).putExtra("type", "update").putExtra("time", "morning");
        new Receiver().onReceive(Host.app(), alarm);
        finish(Host.startNextService());

        // followed both ways
        assertEquals(set("anna_light", "ben_river", "carla_snow", "dario_wood", "olga_rain"),
                new TreeSet<>(map(db.getAllMutualFollowers(), Users::getUserName)));
        // followed by demo_user only
        assertEquals(set("hugo_hill", "iris_moon", "maya_cloud"), new TreeSet<>(map(db.getAllNotFollowing(), Users::getUserName)));
        // followers without a like (dario_wood and nico_frost only commented)
        assertEquals(set("carla_snow", "dario_wood", "felix_sky", "nico_frost"),
                new TreeSet<>(map(db.getAllGhosts(), Users::getUserName)));
        // likers who do not follow, by likes + comments; leo_storm only commented
        assertEquals(Arrays.asList("jon_lake 4+4", "hugo_hill 4+3", "pavel_sun 4+2", "maya_cloud 3+2", "kira_dawn 3+1",
                "quinn_bay 2+1", "rosa_vale 2+0", "sami_peak 1+0"),
                map(db.getAllSecretAdmirersSorted(), a -> a.getUserName() + " " + a.getLikesNumber() + "+" + a.getCommentsNumber()));
        // likers who follow
        assertEquals(Arrays.asList("olga_rain 3+2", "anna_light 3+1", "ben_river 2+1", "elena_stone 2+0", "gina_field 1+0"),
                map(db.getAllMostActiveSorted(), a -> a.getUserName() + " " + a.getLikesNumber() + "+" + a.getCommentsNumber()));
        assertEquals(35, db.getLikesSize());
        assertEquals(21, new TinyDB(Host.app()).getInt("commentsCount"));
        assertTrue(db.getAllUnfollowers().isEmpty());

        // the reminder is due when the next run may start: 24 h after this one
        long due = SettingsManager.sharedManager(Host.app()).getFutureUpdate();
        // 24 * 3600 * 1000L = 86,400,000 ms after now, allowing a 60000 ms (one minute) drift for
        // the time the run took.
        assertEquals(System.currentTimeMillis() + 24 * 3600 * 1000L, due, 60000);
        AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        boolean reminder = false;
        // Looks for an alarm that fires exactly at the stored due time and whose PendingIntent
        // targets TimeAlarm; any other scheduled alarm does not count.
        for (ScheduledAlarm scheduled : shadowOf(alarms).getScheduledAlarms()) {
            reminder |= scheduled.triggerAtTime == due && TimeAlarm.class.getName().equals(
                    shadowOf(scheduled.operation).getSavedIntent().getComponent().getClassName());
        }
        assertTrue(reminder);
    }

    @Test
    public void progressRisesTo100ThenCode2() {
        // Every entry except the last must be code 1, with progress never falling and never above
        // 100; the last entry must be code 2.
        List<double[]> sent = runAnalysis();
        double last = 0;
        for (double[] result : sent.subList(0, sent.size() - 1)) {
            assertEquals(1, result[0], 0);
            assertTrue(Arrays.toString(result), result[1] >= last && result[1] <= 100);
            last = result[1];
        }
        // After the loop, last holds the progress of the final code-1 entry, so the run has to
        // report a full 100 before it ends.
        assertEquals(100, last, 0);
        assertEquals(2, sent.get(sent.size() - 1)[0], 0);
    }

    @Test
    public void unfollowerAppearsOnlyOnTheSecondRunAndNobodyIsStoredTwice() throws Exception {
        runAnalysis();
        assertTrue(db.getAllUnfollowers().isEmpty());

        // olga_rain (2015) stops following demo_user
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(InstagramStandIn.DEFAULT_DATA_FILE)),
                StandardCharsets.UTF_8));
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("id").equals("2015")) {
                // Replaces olga_rain's following list with one that holds only 2005, so she no
                // longer follows 1000.
                accounts.getJSONObject(i).put("following", new JSONArray().put("2005"));
            }
        }
        instagram.stop();
        // The server is restarted with the edited data, and a new sign-in follows because the
        // stored session belonged to the server that was stopped.
        instagram = Host.startInstagram(data);
        signIn();
        runAnalysis();

        List<UnfollowersSQL> unfollowers = db.getAllUnfollowers();
        assertEquals(Arrays.asList("olga_rain"), map(unfollowers, UnfollowersSQL::getUserName));
        assertTrue(unfollowers.get(0).getUnfollowTime() > 0);
        // users seen on both runs are kept once
        assertEquals(9, db.getAllFollowers().size());
        assertEquals(5, db.getAllMutualFollowers().size());
        assertEquals(4, db.getAllGhosts().size());
        assertEquals(35, db.getLikesSize());

        // the lookup the run makes for each unfollower leaves no cursor open
        int open = ShadowCloseGuard.getErrors().size();
        assertEquals("olga_rain", db.getFollowerById(2015L).getUserName());
        assertEquals(open, ShadowCloseGuard.getErrors().size());
    }

    @Test
    public void aSecondStartDuringTheRunLeavesItsFollowersAlone() {
        List<double[]> sent = new ArrayList<>();
        Service run = startRun(sent);
        // Waits until the run has reported progress of at least 15 before sending the second
        // start.
        Host.waitFor("the followers", 20000, () -> !sent.isEmpty() && sent.get(sent.size() - 1)[1] >= 15);
        // The second start reaches the same live instance with start id 2; afterwards the lists
        // must hold the same 4 ghosts and 8 admirers as a single run.
        run.onStartCommand(new Intent(Host.app(), CheckNotFollowersService.class)
                .setAction(Constants.ACTION.STARTFOREGROUND_ACTION).putExtra("receiver", receiver(sent)), 0, 2);
        finish(run);
        assertEquals(4, db.getAllGhosts().size());
        assertEquals(8, db.getAllSecretAdmirers().size());
    }

    @Test
    public void stopFreesTheRunFlagForTheNextStart() {
        Intent stop = new Intent(Host.app(), CheckNotFollowersService.class).setAction(Constants.ACTION.STOPFOREGROUND_ACTION);
        TinyDB tinyDB = new TinyDB(Host.app());
        // a stop that reaches a new instance
        tinyDB.putBoolean("isTaskDone", false);
        // A stop given to a brand-new instance, start id 1, must free the flag even though this
        // instance never ran.
        Robolectric.buildService(CheckNotFollowersService.class, stop).create().startCommand(0, 1).destroy();
        assertTrue(tinyDB.getBoolean("isTaskDone"));

        // a stop before the run ends: the next start runs
        List<double[]> stopped = new ArrayList<>();
        Service run = startRun(stopped);
        // A stop at start id 2 reaches the running instance; after its onDestroy the flag must be
        // free again, so runAnalysis can start a run that ends in code 2.
        run.onStartCommand(stop, 0, 2);
        run.onDestroy();
        assertTrue(tinyDB.getBoolean("isTaskDone"));
        List<double[]> sent = runAnalysis();
        assertEquals(2, sent.get(sent.size() - 1)[0], 0);
        // The stopped run's receiver must also reach code 2 within 60000 ms.
        Host.waitFor("the stopped run's end", 60000, () -> stopped.get(stopped.size() - 1)[0] == 2);
    }

    @Test
    public void aFailedFollowersPageTurnsNoFollowerIntoAnAdmirer() throws Exception {
        // 100 new followers come first, so the nine known ones are on the second page, which fails
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(InstagramStandIn.DEFAULT_DATA_FILE)),
                StandardCharsets.UTF_8));
        JSONArray accounts = new JSONArray();
        // Account ids 5000 to 5099, named new_0 to new_99, each follow 1000 and are placed ahead
        // of the original accounts.
        for (int i = 0; i < 100; i++) {
            accounts.put(new JSONObject().put("id", String.valueOf(5000 + i)).put("username", "new_" + i)
                    .put("following", new JSONArray().put("1000")));
        }
        for (int i = 0; i < data.getJSONArray("accounts").length(); i++) {
            accounts.put(data.getJSONArray("accounts").get(i));
        }
        instagram.stop();
        instagram = Host.startInstagram(data.put("accounts", accounts));
        signIn();
        // The proxy forwards everything to the real server except the second followers page, which
        // it answers with status 429.
        HttpServer limited = rateLimitingSecondFollowersPage(instagram.baseUrl());
        // The proxy was bound to port 0, so the port the system picked is read back from its
        // address.
        System.setProperty("instagram.url", "http://127.0.0.1:" + limited.getAddress().getPort());
        try {
            runAnalysis();
        } finally {
            // Stopping the proxy in finally releases its port even when the run fails or the wait
            // times out.
            limited.stop(0);
        }
        // With the follower list cut short, no liker may be filed as a secret admirer and no
        // followed account as not following back; both lists must stay empty.
        assertEquals(new ArrayList<String>(), map(db.getAllSecretAdmirers(), SecretAdmirersSQL::getUserName));
        assertEquals(new ArrayList<String>(), map(db.getAllNotFollowing(), Users::getUserName));
    }

    /** Signs in as WellcomeScreen does: InstaConn stores the session, the run flag is freed. */
    private static void signIn() {
        // The old cookie is kept so the wait can detect that a new session was stored, because a
        // cookie from an earlier sign-in may already be present.
        final String before = takeUserInfo(Host.app()).getCookie();
        new InstaConn().loginWithResource(Host.app(), "demo_user", "demo_pass");
        Host.waitFor("the sign-in", 20000, () -> !takeUserInfo(Host.app()).getCookie().equals(before));
        // Freeing the flag lets the next start begin a run.
        new TinyDB(Host.app()).putBoolean("isTaskDone", true);
    }

    /** Starts a run as the screens do and returns what reached the receiver: {code, progress}. */
    private static List<double[]> runAnalysis() {
        final List<double[]> sent = new ArrayList<>();
        finish(startRun(sent));
        // The receiver posts to the main looper, so code 2 may arrive after the service has
        // stopped; the wait allows 5000 ms for it.
        Host.waitFor("code 2", 5000, () -> !sent.isEmpty() && sent.get(sent.size() - 1)[0] == 2);
        return sent;
    }

    /** Starts a run as the screens do; what reaches its receiver goes into sent as {code, progress}. */
    private static Service startRun(List<double[]> sent) {
        Host.app().startService(new Intent(Host.app(), CheckNotFollowersService.class)
                .setAction(Constants.ACTION.STARTFOREGROUND_ACTION).putExtra("receiver", receiver(sent)));
        return Host.startNextService();
    }

    private static TaskRefreshReceiver receiver(List<double[]> sent) {
        TaskRefreshReceiver receiver = new TaskRefreshReceiver(new Handler(Looper.getMainLooper()));
        // A result with no data bundle is recorded with progress -1.
        receiver.setReceiver((code, data) -> sent.add(new double[]{code, data == null ? -1 : data.getDouble("progress")}));
        return receiver;
    }

    /** Passes requests on to the Instagram stand-in, but answers the second followers page 429, as a rate limit does. */
    private static HttpServer rateLimitingSecondFollowersPage(String target) throws Exception {
        // Binds to loopback on port 0 so the system picks a free port; a backlog of 0 leaves the
        // queue size to the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            int code = 429;
            byte[] body = "{\"status\":\"fail\",\"message\":\"Please wait a few minutes\"}".getBytes(StandardCharsets.UTF_8);
            // Only a request that carries this query id together with an after= cursor, meaning a
            // later page, gets the 429 failure body; every other request is forwarded.
            if (!uri.contains("query_id=17851374694183129") || !uri.contains("after=")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(target + uri).openConnection();
                // Copies each request header value so the forwarded request carries the same
                // session headers the app sent.
                exchange.getRequestHeaders().forEach((name, values) -> values.forEach(v -> connection.addRequestProperty(name, v)));
                code = connection.getResponseCode();
                // HttpURLConnection throws from getInputStream on a status of 400 or above, so the
                // error stream supplies the body in that case.
                body = (code < 400 ? connection.getInputStream() : connection.getErrorStream()).readAllBytes();
            }
            exchange.sendResponseHeaders(code, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Waits for the run to stop its service, then destroys it as the host does. */
    private static void finish(final Service service) {
        // The run calls stopSelf when it ends; Robolectric does not destroy the service by itself,
        // so onDestroy is called here after up to 60000 ms.
        Host.waitFor("the end of the run", 60000, () -> shadowOf(service).isStoppedBySelf());
        service.onDestroy();
    }

    private static <T> List<String> map(List<T> rows, Function<T, String> text) {
        List<String> texts = new ArrayList<>();
        for (T row : rows) {
            texts.add(text.apply(row));
        }
        return texts;
    }

    /**
     * A TreeSet compares membership regardless of the order the database returns rows in.
     */
    private static TreeSet<String> set(String... names) {
        return new TreeSet<>(Arrays.asList(names));
    }
}
