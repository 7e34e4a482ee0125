/*
 * Abstract base activity that wraps an IabHelper for in-app billing. setupIabHelper creates the
 * helper, starts setup asynchronously and then queries the inventory; mGotInventoryListener hands
 * the result to onIabSetupSucceeded, which checks the three subscription SKUs and stores
 * "isSubscribed" in TinyDB. Purchases start with launchInAppPurchaseFlow, come back through
 * onActivityResult to the helper and then to mPurchaseFinishedListener, which consumes the
 * subscription SKUs it recognises through mConsumeFinishedListener. Every listener quits once
 * pIabHelper is null, which onDestroy sets after disposing it. A GET_ACCOUNTS permission check and
 * its result handler live here as well.
 */
package com.fenvafen.socailanalyzer.subscription;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fenvafen.admires.R;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaapi.mapper.ConvertJSON;
import com.fenvafen.socailanalyzer.util.IabHelper;
import com.fenvafen.socailanalyzer.util.IabResult;
import com.fenvafen.socailanalyzer.util.Inventory;
import com.fenvafen.socailanalyzer.util.Purchase;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class IabActivity extends AppCompatActivity {

    /**
     * The request code for the GET_ACCOUNTS request; onRequestPermissionsResult acts only on this
     * code.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * onActivityResult forwards only this request code to the helper, so the purchase flow must be
     * launched with it.
     */
    static final int RC_PURCHASE_REQUEST = 10001;
    final String LOG_TAG = "InstaBot Pro";

    /**
     * Set in onDestroy so that alert drops its dialog instead of showing it on a finished
     * activity.
     */
    boolean mDestroyed = false;

    protected boolean mIsPremium = false;

    // Does the user have an active subscription to the app?
    protected boolean mSubscribedToApp = false;

    /**
     * Null before setup and after onDestroy; the billing listeners take null as the signal to
     * stop.
     */
    private IabHelper pIabHelper;
    /**
     * Controls the setup-failure complaint and the resource toast shown when setup throws.
     */
    private boolean pShowIabErrors;

    private View relativeSubs;
    private View relativeSplash;

    protected IabHelper getIabHelper() {
        return pIabHelper;
    }

    protected void setIabHelper(IabHelper newValue) {
        pIabHelper = newValue;
    }

    public boolean getShowIabErrors() {
        return pShowIabErrors;
    }

    public void setShowIabErrors(boolean newValue) {
        pShowIabErrors = newValue;
    }

    protected void alert(String message) {
        if (mDestroyed) {
            Log.d(LOG_TAG, "NOTE: IabActivity.alert called after onDestroy. Message: " + message);
            return;
        }
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(LOG_TAG, "Showing alert dialog: " + message);
        // Shows a dialog with a single OK button that only closes it.
        bld.create().show();
    }

    protected void complain(String message) {
        Log.e(LOG_TAG, "**** In-App Billing Error: " + message);
        // Logs at error level and shows a long toast prefixed with "Error: " using the application
        // context.
        Toast.makeText(getApplicationContext(), "Error: " + message, Toast.LENGTH_LONG).show();
    }

    protected void launchInAppPurchaseFlow(Activity activity, String itemSKU) {
        // "inapp" and "subs" are the item types the helper uses to choose between one-time
        // products and subscriptions.
        launchInAppPurchaseFlow(activity, itemSKU, "inapp");
    }

    protected void launchSubscriptionPurchaseFlow(Activity activity, String itemSKU) {
        launchInAppPurchaseFlow(activity, itemSKU, "subs");
    }

    protected void launchInAppPurchaseFlow(Activity activity, String itemSKU, String itemType) {
        IabHelper h = getIabHelper();
        String payload = "";
        // With no helper, because setup never ran or the helper was disposed, nothing is launched
        // and no listener is ever called.
        if (h != null)
            h.launchPurchaseFlow(activity, itemSKU, itemType, RC_PURCHASE_REQUEST,
                    mPurchaseFinishedListener, payload);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case RC_PURCHASE_REQUEST:
                Log.d(LOG_TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
                // The helper gets the purchase result first; the superclass sees it only if the
                // helper returns false. If pIabHelper is null, neither one handles it.
                if (pIabHelper != null && !pIabHelper.handleActivityResult(requestCode,
                        resultCode, data))
                    super.onActivityResult(requestCode, resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the flag for this new instance so alert works again.
        mDestroyed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // very important:
        if (pIabHelper != null) {
            Log.d(LOG_TAG, "Destroying IabHelper.");
            // Disposing releases the helper's connection to the billing service. Clearing the
            // field afterwards makes any callback still in flight return early.
            pIabHelper.dispose();
            pIabHelper = null;
        }

        mDestroyed = true;
    }

    /**
     * Routes the inventory query result: a failure goes to onIabSetupFailed, a success to
     * onIabSetupSucceeded with the inventory.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(LOG_TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (pIabHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                onIabSetupFailed(pIabHelper);

                return;
            }

            Log.d(LOG_TAG, "Query inventory was successful.");
            onIabSetupSucceeded(pIabHelper, result, inventory);

        }

    };


    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    Log.d(LOG_TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

                    // if we were disposed of in the meantime, quit.
                    if (pIabHelper == null) return;

                    if (result.isSuccess()) {
                        // Holding the helper's lock means no two consume-success hooks run on the
                        // same helper at once.
                        synchronized (pIabHelper) {
                            onIabConsumeItemSucceeded(pIabHelper, purchase, result);
                        }
                    } else {
                        // handle error
                        complain("Did not handle purchase: " + purchase + " result: " + result);
                        onIabConsumeItemFailed(pIabHelper);
                    }
                    Log.d(LOG_TAG, "End IAB consumption flow.");
                }
            };

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(LOG_TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (pIabHelper == null) return;

            if (result.isFailure()) {
                // Responses -1005 and 1005 skip the error toast, but they still reach
                // onIabPurchaseFailed like every other failure.
                if (result.getResponse() != -1005 && result.getResponse() != 1005) {
                    complain(String.valueOf(result.getResponse()));
                }
                onIabPurchaseFailed(pIabHelper, Constants.IAB_PURCHASE_FAILED);
                return;
            }
            // verifyDeveloperPayload returns true for every purchase, so this branch is not taken
            // as the code stands.
            if (!verifyDeveloperPayload(purchase)) {
                onIabPurchaseFailed(pIabHelper, Constants.IAB_PURCHASE_FAILED_PAYLOAD_PROBLEM);
                return;
            }

            Log.d(LOG_TAG, "Purchase successful.");

            // Only the three subscription SKUs are consumed, which lets the same SKU be bought
            // again. Any other SKU ends here with no consume call and no hook.
            if (purchase.getSku().equals(Constants.SKU_SUBSCRIPTION_WEEKLY)) {
                // bought 7 days.
                Log.d(LOG_TAG, "Purchase subscription for 7 days. Consuming it ...");
                pIabHelper.consumeAsync(purchase, mConsumeFinishedListener);

            }
            else if (purchase.getSku().equals(Constants.SKU_SUBSCRIPTION_MONTHLY)) {
                Log.d(LOG_TAG, "Purchase subscription for 30 days. Consuming it ...");
                pIabHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
            else if (purchase.getSku().equals(Constants.SKU_SUBSCRIPTION_QUARTERLY)) {
                Log.d(LOG_TAG, "Purchase subscription for 90 days. Consuming it ...");
                pIabHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    };

    /**
     * The next three hooks are empty and package-private, so only subclasses in this package can
     * override them.
     */
    void onIabConsumeItemSucceeded(IabHelper h, Purchase purchase, IabResult result)
    {

    }

    void onIabConsumeItemFailed(IabHelper h) {

    }

    void onIabPurchaseFailed(IabHelper h, int errornum) {

    }

    /**
     * Checks the weekly, monthly and quarterly purchases in that order and stops at the first one
     * owned. For example, if only the quarterly one is owned, the first two checks give false and
     * the third gives true. The result overwrites "isSubscribed" every time, including with false.
     */
    void onIabSetupSucceeded(IabHelper h, IabResult result, Inventory inventory)
    {
        Purchase subscriptionWeekly = inventory.getPurchase(Constants.SKU_SUBSCRIPTION_WEEKLY);
        Purchase subscriptionMonthly = inventory.getPurchase(Constants.SKU_SUBSCRIPTION_MONTHLY);
        Purchase subscriptionQuarterly = inventory.getPurchase(Constants.SKU_SUBSCRIPTION_QUARTERLY);

        mSubscribedToApp = (subscriptionWeekly != null && verifyDeveloperPayload(subscriptionWeekly));
        if(!mSubscribedToApp)
        {

            mSubscribedToApp = (subscriptionMonthly != null && verifyDeveloperPayload(subscriptionMonthly));

        }
        if(!mSubscribedToApp)
        {
            mSubscribedToApp = (subscriptionQuarterly != null && verifyDeveloperPayload(subscriptionQuarterly));
        }


        TinyDB tinyDB = new TinyDB(getApplicationContext());
        tinyDB.putBoolean("isSubscribed",mSubscribedToApp);
        Log.d(LOG_TAG, "User " + (mSubscribedToApp ? "HAS" : "DOES NOT HAVE") + " subscription.");
        Log.d(LOG_TAG, "IabActivity.onIabSetupSucceeded completed. Subclass should update UI.");
    }

    private void checkDates(Purchase subscription) {

        // Reads the raw purchase JSON that the store returned for this subscription.
        String jsonDate = subscription.getOriginalJson();

        JSONObject jsonObject = ConvertJSON.convertStringToJson(jsonDate);
        if(jsonObject!=null)
        {
            boolean isAutoRenewing = jsonObject.optBoolean("autoRenewing");

            if(!isAutoRenewing)
            {
                // optLong gives 0 when "purchaseTime" is missing, and the elapsed time then equals
                // the current epoch milliseconds.
                Long purchaseTime = jsonObject.optLong("purchaseTime");
                long timeToStart = System.currentTimeMillis();
                long timeFromStartOfSubs = timeToStart - purchaseTime;
            }

        }
    }

    private void setupEndDate(int daysCount)
    {

    }

    /**
     * Called on setup failure, on inventory-query failure, and when setupIabHelper throws after
     * the helper was created.
     */
    public void onIabSetupFailed(IabHelper h)
    {

    }

    boolean verifyDeveloperPayload(Purchase p) {

        // The payload is read but not compared, so the method returns true for any purchase.
        String payload = p.getDeveloperPayload();
        return true;

    }

    /**
     * checkListedSkus adds the three subscription SKUs to the inventory query; showErrors sets
     * pShowIabErrors. The two views are stored for later use.
     */
    protected void setupIabHelper(final boolean checkListedSkus, boolean showErrors, View subscription, View relativeSplash) {
        setShowIabErrors(showErrors);
        try {

            relativeSubs = subscription;
            this.relativeSplash = relativeSplash;
            String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

            // Create the helper, passing it our context and the public key to verify signatures with
            Log.d(LOG_TAG, "Creating IAB helper.");
            final IabHelper ih = new IabHelper(this, base64EncodedPublicKey);
            // The helper is stored before setup starts, so the callbacks can reach it and
            // onDestroy can dispose it even while setup is still running.
            setIabHelper(ih);

            // enable debug logging (for a production application, you should set this to false).
            ih.enableDebugLogging(AppConfig.DEBUG, LOG_TAG);

            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            Log.d(LOG_TAG, "Starting setup.");
            ih.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    Log.d(LOG_TAG, "Setup finished.");

                    // The failure check runs before the disposal check, so a failed setup calls
                    // onIabSetupFailed even after onDestroy, and then with a null helper.
                    if (!result.isSuccess())
                    {
                        // Oh noes, there was a problem.
                        if (pShowIabErrors)
                            complain("Problem setting up in-app billing: " + result);
                        onIabSetupFailed(getIabHelper());
                        return;
                    }

                    // Have we been disposed of in the meantime? If so, quit.
                    if (pIabHelper == null) return;
                    Log.d(LOG_TAG, "Setup successful. Querying inventory.");

                    // Null means the query names no extra SKUs. With checkListedSkus set, the
                    // three subscription SKUs are queried by name.
                    ArrayList<String> skusToBeListed = null;

                    if (checkListedSkus) {
                        skusToBeListed = new ArrayList<String>();

                        skusToBeListed.add(Constants.SKU_SUBSCRIPTION_WEEKLY);
                        skusToBeListed.add(Constants.SKU_SUBSCRIPTION_MONTHLY);
                        skusToBeListed.add(Constants.SKU_SUBSCRIPTION_QUARTERLY);
                    }

                    pIabHelper.queryInventoryAsync(true, skusToBeListed, mGotInventoryListener);
                }
            });

        }
        catch (Throwable ex)
        {
            // Catching Throwable covers failures from both the helper constructor and startSetup.
            complain("Exception while setting up in-app billing: " + ex.toString());

            // If we could not set up in-app billing, disable it. Leave the rest of the app
            // in a usable state (but the *_Activity decides how this is actually handled).
            final IabHelper ih = getIabHelper();
            // The hook runs only if the helper was created before the exception.
            if (ih != null)
                onIabSetupFailed(ih);

            if (pShowIabErrors)
                toast(R.string.iab_setup_failed);
        }
    }

    public void toast(int stringId) {
        // Turns the resource id into text and shows it with the activity context; the String
        // overload uses the application context.
        Resources res = getResources();
        String msg = res.getString(stringId);
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public void toast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    public boolean checkPermission()
    {
        // Returns true only when GET_ACCOUNTS is already granted. Otherwise it starts the request
        // and returns false, and the user's answer arrives later in onRequestPermissionsResult.
        boolean isAllowed = false;
        if (ContextCompat.checkSelfPermission(IabActivity.this,
                Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED) {

            // The permission is requested whether or not a rationale should be shown.
            if (ActivityCompat.shouldShowRequestPermissionRationale(IabActivity.this,
                    Manifest.permission.GET_ACCOUNTS)) {

                ActivityCompat.requestPermissions(IabActivity.this,
                        new String[]{Manifest.permission.GET_ACCOUNTS},
                        MY_PERMISSIONS_REQUEST_LOCATION);

            } else {

                ActivityCompat.requestPermissions(IabActivity.this,
                        new String[]{Manifest.permission.GET_ACCOUNTS},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
        else
        {
            isAllowed = true;

        }

        return isAllowed;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // The toast appears only when the first result says granted but a fresh check says
                // not granted. An empty result array or any other request code produces nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.GET_ACCOUNTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(),"permission denied",Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }
}
