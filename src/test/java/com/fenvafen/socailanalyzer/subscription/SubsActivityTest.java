/*
 * Robolectric tests for SubsActivity, the dashboard whose six rows open the analysis lists. setUp
 * stores user 1000 as demo_user in the default preferences and marks the first data retrieval as
 * done. Without a subscription, a row opens the dialog_subs offer; the tests check its per-day
 * prices, its blurred background across a screen rotation, and its buy buttons, which leave the
 * user unsubscribed. With a subscription, the rows open their lists in a set order, and a list row
 * opens either the user page with that user's liked photos or the Instagram profile. The last test
 * binds a ClaimingBilling service that says the weekly subscription is owned, and checks that the
 * claim is not accepted.
 */
package com.fenvafen.socailanalyzer.subscription;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.fenvafen.admires.Host;
import com.fenvafen.admires.R;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.socailanalyzer.ActivityMostActive;
import com.fenvafen.socailanalyzer.activities.ActivityGhostFollowers;
import com.fenvafen.socailanalyzer.activities.ActivityMutualFollowers;
import com.fenvafen.socailanalyzer.activities.ActivityNotFollowingBack;
import com.fenvafen.socailanalyzer.activities.ActivitySecretAdmirers;
import com.fenvafen.socailanalyzer.activities.ActivityUnfollowers;
import com.fenvafen.socailanalyzer.db.DatabaseHelper;
import com.fenvafen.socailanalyzer.fragment.UserPageFragment;
import com.fenvafen.socailanalyzer.models.LikesHistorySQL;
import com.fenvafen.socailanalyzer.models.MostActiveSQL;
import com.fenvafen.socailanalyzer.models.SecretAdmirersSQL;
import com.fenvafen.socailanalyzer.models.UnfollowersSQL;
import com.fenvafen.socailanalyzer.models.Users;
import com.fenvafen.socailanalyzer.util.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.instagram.InstagramStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The subscription offer, the six lists and the user page: all from the analyzer dashboard. */
@RunWith(RobolectricTestRunner.class)
public class SubsActivityTest {

    private InstagramStandIn instagram;
    private TinyDB tinyDB;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        instagram = Host.startInstagram();
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                .putString("userId", "1000").putString("userName", "demo_user").commit();
        tinyDB = new TinyDB(Host.app());
        tinyDB.putBoolean("isDataRetrievedFirstTime", true);
    }

    @After
    public void tearDown() {
        Host.stop(instagram, null);
    }

    @Test
    public void unsubscribedRowOpensOfferWithDailyPricesAndPurchaseStaysUnpaid() {
        // 3.50 over 7 days gives the $0.50 per day asserted below.
        tinyDB.putDouble("priceWeekly", 3.50);
        tinyDB.putDouble("priceMonthly", 0.99);
        tinyDB.putString("currencySymbol", "$");
        SubsActivity dashboard = Host.launch(SubsActivity.class, new Intent());
        // An unsubscribed row click opens the offer dialog instead of starting a list activity.
        click(dashboard, R.id.btnShowAllRow3);
        assertNull(shadowOf(Host.app()).getNextStartedActivity());

        DialogFragment offer = (DialogFragment) dashboard.getFragmentManager().findFragmentByTag("dialog_subs");
        assertTrue(offer.getDialog().isShowing());
        String day = Host.app().getString(R.string.day);
        View view = offer.getView();
        assertEquals("$0.50" + day, text(view, R.id.button1_2));
        assertEquals("$0.10" + day, text(view, R.id.button2_2)); // 0.99 falls back to 2.99
        // 4.99 over 90 days is about 0.055, which rounds to 0.06; the fallback 2.99 above over 30
        // days is about 0.0997, which rounds to 0.10.
        assertEquals("$0.06" + day, text(view, R.id.button2_3)); // unset: 4.99
        // A BitmapDrawable window background is the blurred snapshot of the dashboard behind the
        // offer.
        assertTrue(shadowOf(offer.getDialog().getWindow()).getBackgroundDrawable() instanceof BitmapDrawable);

        for (int button : new int[]{R.id.btnSubs1, R.id.btnSubs2, R.id.btnSubs3}) {
            // Toasts are reset for each button so the assertion reads only that button's toast.
            ShadowToast.reset();
            click(view, button);
            assertEquals("Error: 3", ShadowToast.getTextOfLatestToast()); // billing unavailable
        }
        // None of the three failed purchases may mark the user subscribed or start another screen.
        assertFalse(tinyDB.getBoolean("isSubscribed"));
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void offerBackAfterTurningBlursOnceLaidOutAndClosesCleanly() {
        ActivityController<SubsActivity> dashboard = Robolectric.buildActivity(SubsActivity.class, new Intent()).setup();
        click(dashboard.get(), R.id.btnShowAllRow3);
        // the phone turns with the offer open: it is made again before the new screen is laid out
        dashboard.recreate();
        // Idling the main looper for one second lets the recreated dialog run its work once the
        // new screen is laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DialogFragment offer = (DialogFragment) dashboard.get().getFragmentManager().findFragmentByTag("dialog_subs");
        assertTrue(shadowOf(offer.getDialog().getWindow()).getBackgroundDrawable() instanceof BitmapDrawable);

        click(offer.getView(), R.id.imgClose);
        // The layout request after close would run the blur step again; the dialog fragment must
        // already be gone and must not come back.
        dashboard.get().findViewById(R.id.subsRoot).requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(dashboard.get().getFragmentManager().findFragmentByTag("dialog_subs"));
    }

    @Test
    public void subscribedRowsOpenTheirListsInTableOrder() {
        // Rows are inserted out of their expected display order, so each list shows its own
        // ordering rule.
        DatabaseHelper db = new DatabaseHelper(Host.app());
        db.addNewMostActive(new MostActiveSQL(1, "low", "", 1, 0));
        db.addNewMostActive(new MostActiveSQL(2, "high", "", 5, 2));
        db.addNewMostActive(new MostActiveSQL(3, "mid", "", 3, 1));
        db.addNewGhostsFollower(new Users(4, "ghost_b", "", null));
        db.addNewGhostsFollower(new Users(5, "ghost_a", "", null));
        db.addNewSecretAdmirer(new SecretAdmirersSQL(6, "fan_low", "", 1, 1));
        db.addNewSecretAdmirer(new SecretAdmirersSQL(7, "fan_high", "", 4, 0));
        db.addNewUnfollower(unfollower(8, "gone_old", 1000L));
        db.addNewUnfollower(unfollower(9, "gone_new", 2000L));
        db.addNewNotFollower(new Users(10, "nf_b", "", "B"));
        db.addNewNotFollower(new Users(11, "nf_a", "", "A"));
        db.addNewMutualFollower(new Users(12, "mu_b", "", "B"));
        db.addNewMutualFollower(new Users(13, "mu_a", "", "A"));
        tinyDB.putBoolean("isSubscribed", true);
        SubsActivity dashboard = Host.launch(SubsActivity.class, new Intent());

        // Each row holds a button id, the list activity it must open, and the expected user names
        // in list order. Ranked lists go from most likes down (5, 3, 1 and 4, 1); unfollowers go
        // newest unfollow time first (2000 before 1000); the other lists keep insertion order.
        Object[][] rows = {
                {R.id.btnShowAllRow1, ActivityMostActive.class, "high,mid,low"},
                {R.id.btnShowAllRow2, ActivityGhostFollowers.class, "ghost_b,ghost_a"},
                {R.id.btnShowAllRow3, ActivitySecretAdmirers.class, "fan_high,fan_low"},
                {R.id.btnShowAllRow4, ActivityUnfollowers.class, "gone_new,gone_old"},
                {R.id.btnShowAllRow5, ActivityNotFollowingBack.class, "nf_b,nf_a"},
                {R.id.btnShowAllRow6, ActivityMutualFollowers.class, "mu_b,mu_a"}};
        for (Object[] row : rows) {
            click(dashboard, (Integer) row[0]);
            Activity list = Host.launchNextStarted();
            assertEquals(row[1], list.getClass());
            ListView listView = (ListView) list.findViewById(R.id.listView);
            assertEquals(Arrays.asList(((String) row[2]).split(",")), names(listView));

            // ranked lists open the user page, the others the profile link
            View first = listView.getAdapter().getView(0, null, listView);
            View clickable = first.findViewById(R.id.mainView);
            (clickable != null ? clickable : first).performClick();
            Intent opened = shadowOf(Host.app()).getNextStartedActivity();
            if (clickable != null) {
                assertEquals(UserPageFragment.class.getName(), opened.getComponent().getClassName());
                // The user page is opened for the first name in the expected order.
                assertEquals(((String) row[2]).split(",")[0], opened.getStringExtra("userName"));
            } else {
                assertEquals(Intent.ACTION_VIEW, opened.getAction());
                assertEquals("https://www.instagram.com/" + ((String) row[2]).split(",")[0] + "/", opened.getDataString());
            }
        }
    }

    @Test
    public void listRowOpensUserPageWithThatUsersLikedPhotos() {
        DatabaseHelper db = new DatabaseHelper(Host.app());
        db.addNewSecretAdmirer(new SecretAdmirersSQL(7, "fan", "", 4, 2));
        db.addNewLikeHistory(new LikesHistorySQL("m1", 7, "fan", "", "http://127.0.0.1:1/m1.jpg"));
        db.addNewLikeHistory(new LikesHistorySQL("m2", 7, "fan", "", "http://127.0.0.1:1/m2.jpg"));
        // This like belongs to user 8, so the page for user 7 must leave it out.
        db.addNewLikeHistory(new LikesHistorySQL("m3", 8, "other", "", "http://127.0.0.1:1/m3.jpg"));
        tinyDB.putBoolean("isSubscribed", true);
        SubsActivity dashboard = Host.launch(SubsActivity.class, new Intent());
        click(dashboard, R.id.btnShowAllRow3);
        ListView listView = (ListView) Host.launchNextStarted().findViewById(R.id.listView);
        listView.getAdapter().getView(0, null, listView).findViewById(R.id.mainView).performClick();

        Activity page = Host.launchNextStarted();
        assertTrue(page instanceof UserPageFragment);
        assertEquals("fan", text(page.getWindow().getDecorView(), R.id.txtUsername));
        assertEquals("4", text(page.getWindow().getDecorView(), R.id.txtLikes));
        assertEquals("2", text(page.getWindow().getDecorView(), R.id.txtComments));
        ListAdapter photos = ((android.widget.GridView) page.findViewById(R.id.gridPhotos)).getAdapter();
        // Only fan's two likes appear, in the order they were inserted.
        assertEquals(2, photos.getCount());
        assertEquals("http://127.0.0.1:1/m1.jpg", ((LikesHistorySQL) photos.getItem(0)).getThumbUrl());
        assertEquals("http://127.0.0.1:1/m2.jpg", ((LikesHistorySQL) photos.getItem(1)).getThumbUrl());
    }

    @Test
    public void billingServiceClaimsCountOnlyWithValidSignature() throws Exception {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "Billing";
        // Makes the billing bind intent resolve to a package named com.android.vending, and binds
        // it to the ClaimingBilling instance.
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(Host.app()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "Billing"), new ClaimingBilling());
        tinyDB.putBoolean("isSubscribed", true);
        SubsActivity dashboard = Host.launch(SubsActivity.class, new Intent());
        // A weekly price of 3.5 comes from ClaimingBilling's sku details, so the inventory query
        // has finished.
        Host.waitFor("the inventory", 5000, () -> tinyDB.getDouble("priceWeekly", 0) == 3.5);
        // Although getPurchases claims the weekly subscription, isSubscribed must read false once
        // the inventory has been loaded.
        assertFalse(tinyDB.getBoolean("isSubscribed"));

        click(dashboard, R.id.btnShowAllRow1);
        View offer = ((DialogFragment) dashboard.getFragmentManager().findFragmentByTag("dialog_subs")).getView();
        // $9.00 monthly over 30 days gives $0.30 per day.
        assertEquals("$0.30" + Host.app().getString(R.string.day), text(offer, R.id.button2_2));
        click(offer, R.id.btnSubs2);
        Intent result = new Intent()
                .putExtra("INAPP_PURCHASE_DATA", ClaimingBilling.WEEKLY)
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk");
        // The purchase result carries the same claimed purchase and signature, so it must fail
        // verification and show the IabHelper error code.
        dashboard.onActivityResult(Constants.RC_PURCHASE_REQUEST, Activity.RESULT_OK, result);
        assertEquals("Error: " + IabHelper.IABHELPER_VERIFICATION_FAILED, ShadowToast.getTextOfLatestToast());
        assertFalse(tinyDB.getBoolean("isSubscribed"));
    }

    /** A billing service that claims the weekly subscription is owned, with a signature of its own. */
    private static class ClaimingBilling extends IInAppBillingService.Stub {
        /**
         * Purchase JSON for the weekly sku with purchase token t, returned by getPurchases and
         * reused as the purchase result.
         */
        static final String WEEKLY = "{\"productId\":\"" + Constants.SKU_SUBSCRIPTION_WEEKLY + "\",\"purchaseToken\":\"t\"}";

        /**
         * Returns 0 for every version and type, so billing counts as supported.
         */
        public int isBillingSupported(int v, String p, String type) {
            return 0;
        }

        public Bundle getSkuDetails(int v, String p, String type, Bundle skus) {
            ArrayList<String> list = new ArrayList<>();
            String[] prices = {"$3.50", "$9.00", "$18.00"};
            String[] ids = {Constants.SKU_SUBSCRIPTION_WEEKLY, Constants.SKU_SUBSCRIPTION_MONTHLY, Constants.SKU_SUBSCRIPTION_QUARTERLY};
            // Sku details are listed only for the subs type; for any other type the list stays
            // empty.
            for (int i = 0; i < 3 && type.equals("subs"); i++) {
                list.add("{\"productId\":\"" + ids[i] + "\",\"price\":\"" + prices[i] + "\"}");
            }
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("DETAILS_LIST", list);
            return bundle;
        }

        public Bundle getBuyIntent(int v, String p, String sku, String type, String payload) {
            Bundle bundle = new Bundle();
            // The buy intent is an immutable PendingIntent for an empty Intent, so starting it
            // opens nothing.
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(Host.app(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        public Bundle getPurchases(int v, String p, String type, String token) {
            boolean subs = type.equals("subs");
            Bundle bundle = new Bundle();
            // Only the subs type returns the weekly purchase with its signature; any other type
            // gets two empty lists.
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(subs ? Arrays.asList(WEEKLY) : new ArrayList<String>()));
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(subs ? Arrays.asList("c2lnbmVk") : new ArrayList<String>()));
            return bundle;
        }

        public int consumePurchase(int v, String p, String token) {
            return 0;
        }

        public int stub(int v, String p, String type) {
            return 0;
        }

        /**
         * Methods the tests never reach return null or 0.
         */
        public Bundle getBuyIntentToReplaceSkus(int v, String p, List<String> o, String n, String t, String d) {
            return null;
        }

        public Bundle getBuyIntentExtraParams(int v, String p, String s, String t, String d, Bundle e) {
            return null;
        }

        public Bundle getPurchaseHistory(int v, String p, String t, String c, Bundle e) {
            return null;
        }

        public int isBillingSupportedExtraParams(int v, String p, String t, Bundle e) {
            return 0;
        }
    }

    /**
     * Builds an unfollower row with only an id, a name and an unfollow time set.
     */
    private static UnfollowersSQL unfollower(long id, String name, long time) {
        UnfollowersSQL user = new UnfollowersSQL();
        user.setUserId(id);
        user.setUserName(name);
        user.setUnfollowTime(time);
        return user;
    }

    private static List<String> names(ListView listView) {
        List<String> names = new ArrayList<>();
        // Builds each adapter row with no recycled view and reads its txtUsername text.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            names.add(text(listView.getAdapter().getView(i, null, listView), R.id.txtUsername));
        }
        return names;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, such as showing a dialog or
        // starting an activity, before the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
