package com.fenvafen.admires;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.fenvafen.CoinsManager;
import com.fenvafen.instaapi.TinyDB;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import stubs.backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The coins screen (billing unpaid here, offerwall, rate banner). */
@RunWith(RobolectricTestRunner.class)
public class CoinsScreenTest {

    /**
     * Started fresh in each setUp and stopped in tearDown; the helpers below build their URLs from
     * its base URL.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        // Runs before the backend starts so that singletons such as CoinsManager hold no coins or
        // settings from an earlier test.
        Host.reset();
        backend = Host.startBackend();
        // user 1000 holds 10 coins at the backend stand-in
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("userId", "1000").commit();
    }

    @After
    public void tearDown() {
        Host.stop(null, backend);
    }

    @Test
    public void buysAnswerUnpaidUntilTestCodeReportsPurchase() throws Exception {
        final CoinsScreen screen = Host.launch(CoinsScreen.class, new Intent());
        // The condition is always true, so this only runs the main looper once and lets posted
        // billing setup work finish.
        Host.waitFor("billing start", 2000, () -> true);
        for (int id : new int[]{R.id.btn_10coins, R.id.btn_30coins, R.id.btn_100coins}) {
            screen.findViewById(id).performClick();
        }
        Host.waitFor("billing answers", 2000, () -> true);
        // Clicks alone start no activity and credit nothing, either locally or at the backend.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertEquals(0, CoinsManager.getInstance(screen).getCoins());
        assertEquals(10, backendCoins());

        // Only test code sets paid: the handler CoinsScreen registered with the billing library.
        BillingProcessor bp = ReflectionHelpers.getField(screen, "bp");
        // Reads private fields of CoinsScreen and of the library's BillingProcessor by name, so
        // renaming either field breaks this test.
        BillingProcessor.IBillingHandler handler = ReflectionHelpers.getField(bp, "eventHandler");
        handler.onProductPurchased("fenvafen.admires.10coins", null);
        handler.onProductPurchased("fenvafen.admires.30coins", null);
        handler.onProductPurchased("fenvafen.admires.100coins", null);
        // The unknown product adds nothing: 10 + 30 + 100 = 140 locally, and 10 + 140 = 150 at the
        // backend.
        handler.onProductPurchased("fenvafen.admires.unknown", null);
        assertEquals(140, CoinsManager.getInstance(screen).getCoins());
        final TextView current = (TextView) screen.findViewById(R.id.txtCoinsCurrent);
        Host.waitFor("the shown balance", 2000, () -> current.getText().toString().contains("140"));
        Host.waitFor("rewardCoin at the backend", 5000, () -> backendCoins() == 150);
    }

    @Test
    public void offerwallCreditsArriveOnlyThroughItsListener() throws Exception {
        CoinsScreen screen = Host.launch(CoinsScreen.class, new Intent());
        final View offerwall = screen.findViewById(R.id.btn_supersonic);
        // The offerwall button is disabled until its init finishes, so the test polls for it
        // before clicking.
        Host.waitFor("offerwall init", 2000, offerwall::isEnabled);
        offerwall.performClick();
        Host.waitFor("offerwall answer", 2000, () -> true);
        assertEquals(0, CoinsManager.getInstance(screen).getCoins());

        // Crediting 4 gives a local balance of 4 and a backend balance of 10 + 4 = 14.
        assertTrue(screen.mOfferwallListener.onOfferwallAdCredited(4, 4, false));
        assertEquals(4, CoinsManager.getInstance(screen).getCoins());
        Host.waitFor("rewardCoin at the backend", 5000, () -> backendCoins() == 14);
    }

    @Test
    public void rateBannerGivesCoinsMarksItPressedAndOpensTheStore() throws Exception {
        TinyDB tinyDB = new TinyDB(Host.app());
        putBanner(tinyDB, "https://play.google.com/store/apps/details?id=com.example.photonotes");
        CoinsScreen screen = Host.launch(CoinsScreen.class, new Intent());
        View banner = screen.findViewById(R.id.imgBanner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(bannerOffered());

        banner.performClick();
        // The 5 coins come from bannerCoins, which putBanner sets.
        assertEquals(5, CoinsManager.getInstance(screen).getCoins());
        assertFalse(tinyDB.getBoolean("bannerExists"));
        assertEquals(View.GONE, banner.getVisibility());
        Intent store = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.photonotes", store.getDataString());
        Host.waitFor("rewardCoin at the backend", 5000, () -> backendCoins() == 15);
        Host.waitFor("bannerIsPressed at the backend", 5000, () -> !bannerOffered());

        // another link opens as it is; offline the banner gives nothing
        putBanner(tinyDB, "https://example.com/offer");
        // A new screen over the same CoinsManager: 5 + 5 = 10, and a non-store link keeps its
        // https form.
        screen = Host.launch(CoinsScreen.class, new Intent());
        screen.findViewById(R.id.imgBanner).performClick();
        assertEquals("https://example.com/offer", shadowOf(Host.app()).getNextStartedActivity().getDataString());
        assertEquals(10, CoinsManager.getInstance(screen).getCoins());

        putBanner(tinyDB, "https://example.com/offer");
        screen = Host.launch(CoinsScreen.class, new Intent());
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(ConnectivityManager.class);
        // With no active network the click only shows the internetIsOff toast: the balance stays
        // 10, the banner stays stored and no activity starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        screen.findViewById(R.id.imgBanner).performClick();
        assertEquals(Host.app().getString(R.string.internetIsOff), ShadowToast.getTextOfLatestToast());
        assertEquals(10, CoinsManager.getInstance(screen).getCoins());
        assertTrue(tinyDB.getBoolean("bannerExists"));
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    private void putBanner(TinyDB tinyDB, String link) {
        tinyDB.putBoolean("bannerExists", true);
        tinyDB.putString("bannerPicUrl", backend.baseUrl() + "banner.png");
        tinyDB.putString("bannerLinkUrl", link);
        tinyDB.putString("bannerId", "7");
        tinyDB.putInt("bannerCoins", 5);
    }

    private int backendCoins() throws Exception {
        return get("coins?user_id=1000").getJSONObject("data").getInt("rewards");
    }

    private boolean bannerOffered() throws Exception {
        return get("banner?user_id=1000").has("data");
    }

    private JSONObject get(String path) throws Exception {
        InputStream in = new URL(backend.baseUrl() + path).openStream();
        try {
            // The \A delimiter makes the whole body one token; an empty body makes next() throw
            // NoSuchElementException.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } finally {
            in.close();
        }
    }
}
