/*
 * Wraps the Play billing service so the analyzer can check, load and buy subscriptions. startSetup
 * binds the service and confirms subscriptions are supported; only after that may
 * queryInventoryAsync, launchPurchaseFlow with handleActivityResult, and consumeAsync proceed,
 * each refusing with a not-set-up result while mSetupDone is false. The two async calls work on
 * their own threads with the service reference taken at call time and post their listener back to
 * the main thread, skipping it once dispose has run. Purchases from the service pass through
 * verify before they are kept or reported.
 */
package com.fenvafen.socailanalyzer.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.Constants;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * In-app billing for the analyzer subscriptions over the Play billing service interface
 * (IInAppBillingService, API version 3, carried by the anjlab billing library). Each step reports
 * to its listener with an IabResult. Where no billing service is installed or none answers, setup
 * reports BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE and every later step fails the same way, so
 * nothing counts as bought. An owned purchase counts only if its signature checks out against the
 * public key given to the constructor.
 */
public class IabHelper {

    // Billing service response codes
    public static final int BILLING_RESPONSE_RESULT_OK = Constants.BILLING_RESPONSE_RESULT_OK;
    /**
     * Also given for any step called before setup succeeded, so by code alone a caller cannot tell
     * a missing service from an unfinished setup.
     */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = Constants.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;

    // Codes of this helper; negative, so they never clash with the service's
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /**
     * Passed as the first argument of every call to the billing service.
     */
    private static final int API_VERSION = Constants.GOOGLE_API_VERSION;
    /**
     * The bind intent is limited to the Play Store package, so no other app answering the same
     * action gets bound.
     */
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String VENDING_PACKAGE = "com.android.vending";
    /**
     * Bundle key under which getPurchases returns the marker for the next page of owned items;
     * loadPurchases keeps asking until none comes back.
     */
    private static final String CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private final String mPublicKey;
    /**
     * Lets worker threads hand listener calls back to the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Kept so dispose unbinds through the same context that bound, which may differ from the
     * application context in mContext.
     */
    private Context mBindContext;
    private ServiceConnection mServiceConn;
    private IInAppBillingService mService;
    /**
     * True only after isBillingSupported answered OK for subscriptions; cleared on disconnect and
     * by dispose, and checked by each of the three billing steps.
     */
    private boolean mSetupDone = false;
    /**
     * Once set, late service connections and already posted async results are ignored.
     */
    private boolean mDisposed = false;

    private boolean mDebugLog = false;
    private String mDebugTag = "IabHelper";

    /**
     * Pending purchase, set by launchPurchaseFlow just before the buy screen starts and cleared by
     * handleActivityResult, so each purchase result is delivered at most once.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;
    private int mPurchaseRequestCode;

    public IabHelper(Context context, String base64PublicKey) {
        // The application context outlives the caller, so keeping it does not hold on to an
        // activity.
        mContext = context.getApplicationContext();
        mPublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    /**
     * Binds through the application context.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        startSetup(listener, mContext);
    }

    /**
     * Binds to the billing service through the given context and reports whether subscriptions
     * can be bought. The result comes at once when no billing service is installed, otherwise
     * when the service connects.
     */
    public void startSetup(final OnIabSetupFinishedListener listener, Context context) {
        // Stored before the availability check so dispose knows which context to unbind from.
        mBindContext = context;
        if (!BillingProcessor.isIabServiceAvailable(context)) {
            logDebug("No billing service on this device.");
            listener.onIabSetupFinished(unavailable());
            return;
        }

        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored, so no listener runs for a
                // disposed helper.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(binder);
                if (mService == null) {
                    listener.onIabSetupFinished(unavailable());
                    return;
                }
                IabResult result;
                try {
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(),
                            Constants.PRODUCT_TYPE_SUBSCRIPTION);
                    // Only subscriptions are asked about; where they are unsupported mSetupDone
                    // stays false and the listener gets the service's own code.
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        mSetupDone = true;
                        result = new IabResult(response, "Setup successful.");
                    } else {
                        result = new IabResult(response, "Subscriptions are not available.");
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service failed: " + e);
                }
                logDebug("Setup finished: " + result);
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // A dropped connection turns every later step into the not-set-up failure until
                // onServiceConnected runs again.
                mService = null;
                mSetupDone = false;
            }
        };

        Intent intent = new Intent(BIND_ACTION);
        intent.setPackage(VENDING_PACKAGE);
        // When binding fails there is nothing to unbind later, so the connection is dropped before
        // reporting unavailable.
        if (!context.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(unavailable());
        }
    }

    /**
     * Loads the owned purchases (in-app and subscriptions) and, if querySkuDetails is set, the
     * listings of moreSkus, on a worker thread. The listener is called on the main thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        if (!mSetupDone) {
            listener.onQueryInventoryFinished(notSetUp(), null);
            return;
        }
        // The service is captured here so the worker keeps the one it started with even if a
        // disconnect or dispose clears the field meanwhile.
        final IInAppBillingService service = mService;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    // Steps run in order managed purchases, subscriptions, then the two listing
                    // queries, and the first non-OK code stops the rest; if the subscription query
                    // fails, both listing loads are skipped and the listener still gets the
                    // inventory holding only the managed purchases. moreSkus goes to both listing
                    // queries, once per product type.
                    int response = loadPurchases(service, inventory, Constants.PRODUCT_TYPE_MANAGED);
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        response = loadPurchases(service, inventory, Constants.PRODUCT_TYPE_SUBSCRIPTION);
                    }
                    if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                        response = loadSkuDetails(service, inventory, Constants.PRODUCT_TYPE_MANAGED, moreSkus);
                        if (response == BILLING_RESPONSE_RESULT_OK) {
                            response = loadSkuDetails(service, inventory, Constants.PRODUCT_TYPE_SUBSCRIPTION, moreSkus);
                        }
                    }
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Inventory loaded." : "Inventory could not be loaded.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service failed: " + e);
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad inventory data: " + e);
                }
                final IabResult finalResult = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread, so a dispose between the query and this post
                        // drops the result.
                        if (!mDisposed) {
                            listener.onQueryInventoryFinished(finalResult, inventory);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Asks the billing service for the buy screen of this product and starts it for a result
     * with requestCode. The outcome reaches the listener through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // On every failure path the purchase listener gets a null Purchase.
        if (!mSetupDone) {
            listener.onIabPurchaseFinished(notSetUp(), null);
            return;
        }
        try {
            Bundle buyBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
            int response = getResponseCode(buyBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
                return;
            }
            PendingIntent buyIntent = buyBundle.getParcelable(Constants.BUY_INTENT);
            // The listener and request code are stored only once a buy intent exists, so a refused
            // request leaves no pending purchase behind.
            mPurchaseListener = listener;
            mPurchaseRequestCode = requestCode;
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException e) {
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service failed: " + e), null);
        } catch (IntentSender.SendIntentException e) {
            // startIntentSenderForResult throws after the listener was stored, so it is cleared
            // here; otherwise a later result with the same request code would report this purchase
            // a second time.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Buy screen could not start: " + e), null);
        }
    }

    /**
     * Hands the result of the buy screen to the purchase listener. Returns false if the result
     * is not the one of a purchase started here.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or arriving with no purchase pending, are left for the
        // caller's own handling.
        if (requestCode != mPurchaseRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any branch so each started purchase reports exactly once, even if the
        // listener starts another purchase.
        mPurchaseListener = null;

        // Checks run in order: cancel, missing intent, bad result or response code, missing data,
        // bad signature, unparsable data; only a result passing all of them yields a Purchase.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Purchase cancelled."), null);
            return true;
        }
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No purchase data."), null);
            return true;
        }
        // getResponseCode turns null extras into IABHELPER_BAD_RESPONSE and a missing code into
        // OK.
        int response = getResponseCode(data.getExtras());
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase failed."), null);
            return true;
        }

        String purchaseData = data.getStringExtra(Constants.INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(Constants.RESPONSE_INAPP_SIGNATURE);
        if (purchaseData == null || signature == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No purchase data."), null);
            return true;
        }
        if (!verify(purchaseData, signature)) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Purchase signature does not match."), null);
            return true;
        }
        try {
            Purchase purchase = new Purchase(purchaseData);
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful."), purchase);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data: " + e), null);
        }
        return true;
    }

    /**
     * Consumes the purchase on a worker thread; the listener is called on the main thread.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        if (!mSetupDone) {
            listener.onConsumeFinished(purchase, notSetUp());
            return;
        }
        // Captured for the same reason as in queryInventoryAsync.
        final IInAppBillingService service = mService;
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Consumed " + purchase.getSku() : "Could not consume " + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service failed: " + e);
                }
                final IabResult finalResult = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mDisposed) {
                            listener.onConsumeFinished(purchase, finalResult);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Unbinds from the billing service. The helper cannot be used afterwards.
     */
    public void dispose() {
        // mDisposed is set first so results already posted to the main thread are dropped when
        // they run.
        mDisposed = true;
        mSetupDone = false;
        mPurchaseListener = null;
        // Unbinding happens only after a bind succeeded, since startSetup clears mServiceConn
        // otherwise.
        if (mServiceConn != null && mBindContext != null) {
            mBindContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mBindContext = null;
    }

    private int loadPurchases(IInAppBillingService service, Inventory inventory, String itemType)
            throws RemoteException, JSONException {
        // A null token asks for the first page; each later request sends the token from the page
        // before.
        String continuation = null;
        do {
            Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continuation);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            ArrayList<String> dataList = owned.getStringArrayList(Constants.INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = owned.getStringArrayList(Constants.INAPP_DATA_SIGNATURE_LIST);
            // Data and signatures are matched by index, so lists of different lengths reject the
            // whole response.
            if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
                return IABHELPER_BAD_RESPONSE;
            }
            for (int i = 0; i < dataList.size(); i++) {
                // Entries with a bad signature are skipped rather than failing the load; three
                // returned purchases with one bad signature add two to the inventory.
                if (verify(dataList.get(i), signatureList.get(i))) {
                    inventory.addPurchase(new Purchase(dataList.get(i)));
                } else {
                    logDebug("Purchase signature does not match, ignored: " + dataList.get(i));
                }
            }
            // The loop ends when the service sends no continuation token.
            continuation = owned.getString(CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continuation));
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int loadSkuDetails(IInAppBillingService service, Inventory inventory, String itemType, List<String> skus)
            throws RemoteException, JSONException {
        // With no SKUs the service is not asked at all and the step counts as OK.
        if (skus == null || skus.isEmpty()) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        Bundle query = new Bundle();
        // Copied into an ArrayList because Bundle.putStringArrayList accepts only that type.
        query.putStringArrayList(Constants.PRODUCTS_LIST, new ArrayList<String>(skus));
        Bundle details = service.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
        int response = getResponseCode(details);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return response;
        }
        ArrayList<String> detailsList = details.getStringArrayList(Constants.DETAILS_LIST);
        if (detailsList == null) {
            return IABHELPER_BAD_RESPONSE;
        }
        // An exception from any entry ends the whole query, not only that entry.
        for (String json : detailsList) {
            inventory.addSkuDetails(new SkuDetails(json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * The service leaves RESPONSE_CODE out when all went well.
     */
    private int getResponseCode(Bundle bundle) {
        if (bundle == null) {
            return IABHELPER_BAD_RESPONSE;
        }
        // Read as Object and accepted as any Number type, so an Integer or a Long both work; any
        // other type counts as a bad response.
        Object code = bundle.get(Constants.RESPONSE_CODE);
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        if (code instanceof Number) {
            return ((Number) code).intValue();
        }
        return IABHELPER_BAD_RESPONSE;
    }

    /**
     * True only if signature is a valid SHA1withRSA signature of signedData under the public key.
     * A key that cannot be read verifies nothing.
     */
    private boolean verify(String signedData, String signature) {
        try {
            // The key is decoded and built on every call, so a malformed key makes each check
            // return false instead of failing once at construction.
            byte[] keyBytes = Base64.decode(mPublicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signed text is checked as its UTF-8 bytes.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            logDebug("Signature check failed: " + e);
            return false;
        }
    }

    private IabResult unavailable() {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
    }

    private IabResult notSetUp() {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up.");
    }

    /**
     * Messages reach the log only after enableDebugLogging(true, tag).
     */
    private void logDebug(String message) {
        if (mDebugLog) {
            Log.d(mDebugTag, message);
        }
    }
}
