/*
 * Signs in on WellcomeScreen against the local Instagram server and checks the stored account, the
 * next screen and the analysis service that follows. A second test covers the toasts for an empty
 * field, a wrong password and no network. Both servers start before each test and stop after it.
 */
package com.fenvafen.admires;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.fenvafen.instaapi.Constants;
import com.fenvafen.instaapi.SettingsManager;
import com.fenvafen.instaapi.models.UserInfo;
import com.fenvafen.socailanalyzer.services.CheckNotFollowersService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendStandIn;
import stubs.instagram.InstagramStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in against the Instagram stand-in (data stubs/data/instagram.json, demo_user). */
@RunWith(RobolectricTestRunner.class)
public class WellcomeScreenTest {

    private InstagramStandIn instagram;
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        instagram = Host.startInstagram();
        // The backend runs too, since MainScreen talks to it once sign-in has opened it.
        backend = Host.startBackend();
    }

    @After
    public void tearDown() {
        Host.stop(instagram, backend);
    }

    @Test
    public void signInStoresTheAccountAndOpensMainScreen() {
        WellcomeScreen welcome = Host.launch(WellcomeScreen.class, new Intent(Host.app(), WellcomeScreen.class));
        signIn(welcome, "demo_user", "demo_pass");
        // Sign-in goes over the network, so this waits up to 20 s for the screen to finish.
        Host.waitFor("the sign-in", 20000, welcome::isFinishing);

        UserInfo info = Constants.takeUserInfo(Host.app());
        assertEquals("1000", info.getUserId());
        // The stored cookie must hold both a csrftoken and a sessionid.
        assertTrue(info.getCookie(), info.getCookie().matches("csrftoken=\\w+; sessionid=\\S+"));
        assertEquals("Demo User", SettingsManager.sharedManager(Host.app()).getFullName());
        // the account's counts in the data: 9 followers, 8 followings
        assertEquals(9, info.getFollowers());
        assertEquals(8, info.getFollowing());

        // Launches the activity the sign-in started, which must be MainScreen and must stay open.
        Activity main = Host.launchNextStarted();
        assertTrue(main instanceof MainScreen);
        assertFalse(main.isFinishing());
        // today's visitors start filling in
        Intent service = shadowOf(Host.app()).getNextStartedService();
        assertEquals(CheckNotFollowersService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void emptyFieldWrongPasswordAndNoNetworkShowTheirToasts() {
        WellcomeScreen welcome = Host.launch(WellcomeScreen.class, new Intent(Host.app(), WellcomeScreen.class));
        // A password of only spaces counts as empty.
        signIn(welcome, "demo_user", "  ");
        assertEquals(welcome.getString(R.string.fillAllFields), ShadowToast.getTextOfLatestToast());

        signIn(welcome, "demo_user", "demo_wrong");
        final String wrong = welcome.getString(R.string.error_login);
        // The refusal comes back from the server, so this waits for its toast.
        Host.waitFor("the refusal", 20000, () -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(welcome.isFinishing());
        // After a refused sign-in, the stored token stays empty and no next screen is started.
        assertEquals("", Constants.takeUserInfo(Host.app()).getToken());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());

        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the toast appears at once, before any request is made.
        shadowOf(cm).setActiveNetworkInfo(null);
        signIn(welcome, "demo_user", "demo_pass");
        assertEquals(welcome.getString(R.string.internetIsOff), ShadowToast.getTextOfLatestToast());
        assertFalse(welcome.isFinishing());
    }

    private static void signIn(Activity welcome, String login, String password) {
        ((EditText) welcome.findViewById(R.id.etLogin)).setText(login);
        ((EditText) welcome.findViewById(R.id.etPass)).setText(password);
        welcome.findViewById(R.id.btn_signin).performClick();
    }
}
