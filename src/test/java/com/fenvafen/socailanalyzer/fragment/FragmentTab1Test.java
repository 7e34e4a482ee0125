package com.fenvafen.socailanalyzer.fragment;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.fenvafen.admires.Host;
import com.fenvafen.admires.R;
import com.fenvafen.instaapi.InstaConn;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaapi.models.UserInfo;
import com.fenvafen.socailanalyzer.subscription.SubsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.instagram.InstagramStandIn;

import static com.fenvafen.instaapi.Constants.takeUserInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The analyzer dashboard (SubsActivity hosting FragmentTab1) against the Instagram stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FragmentTab1Test {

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
    public void dashboardTakesTheProfileAndRefreshRunsTheAnalysis() {
        new InstaConn().loginWithResource(Host.app(), "demo_user", "demo_pass");
        // Waits up to 20 seconds until the stored user info holds a non-empty token.
        Host.waitFor("the sign-in", 20000, () -> takeUserInfo(Host.app()).getToken().length() > 0);
        TinyDB tinyDB = new TinyDB(Host.app());
        // With both flags set, launching starts no service, which the next assert checks.
        tinyDB.putBoolean("isTaskDone", true);
        // the visitors tab has run before, so the dashboard only updates the profile
        tinyDB.putBoolean("isDataRetrievedFirstTime", true);

        final SubsActivity subs = Host.launch(SubsActivity.class, new Intent(Host.app(), SubsActivity.class));
        assertNull(shadowOf(Host.app()).getNextStartedService());
        Host.waitFor("the profile", 20000, () -> takeUserInfo(Host.app()).getFollowers() == 9);
        UserInfo info = takeUserInfo(Host.app());
        assertEquals(8, info.getFollowing());
        assertEquals(instagram.baseUrl() + "/pics/demo_user.png", info.getUserPicture());

        subs.findViewById(R.id.imgRefresh).performClick();
        // Starts the service the refresh tap asked for and waits up to 60 seconds until it stops
        // itself.
        final Service run = Host.startNextService();
        Host.waitFor("the run", 60000, () -> shadowOf(run).isStoppedBySelf());
        // Robolectric only records stopSelf, so onDestroy is called by hand to end the run.
        run.onDestroy();
        // The loading view going away marks that the counts are on screen.
        Host.waitFor("the counts", 10000, () -> subs.findViewById(R.id.avloading).getVisibility() == View.GONE);

        // followers, followings, likes, comments; then most active, ghosts, secret admirers,
        // not following back, mutual
        assertEquals(Arrays.asList("9", "8", "35", "21"),
                texts(subs, R.id.txtFollowers, R.id.txtFollowing, R.id.txtLikes, R.id.txtComments));
        // The row values are shown as gains with a "+" prefix.
        assertEquals(Arrays.asList("+5", "+4", "+8", "+3", "+5"),
                texts(subs, R.id.imgRow1_6, R.id.imgRow2_6, R.id.imgRow3_6, R.id.imgRow5_6, R.id.imgRow6_6));
        assertEquals(View.VISIBLE, subs.findViewById(R.id.mainView).getVisibility());
    }

    @Test
    public void firstStartOfflineStartsNoRunAndLetsTheScreenSleep() {
        ConnectivityManager network = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        Host.launch(SubsActivity.class, new Intent(Host.app(), SubsActivity.class));
        assertEquals(Host.app().getString(R.string.internetIsOff), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Host.app()).getNextStartedService());
        // getLatestWakeLock must return a lock for isHeld to be read, so the screen took one and
        // has released it.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    private static List<String> texts(Activity screen, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(((TextView) screen.findViewById(id)).getText().toString());
        }
        return texts;
    }
}
