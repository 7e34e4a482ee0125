/*
 * Shows the user's coin balance and offers three ways to gain coins: buying a consumable pack
 * through the in-app billing library, completing offers in the Supersonic offerwall, and tapping a
 * stored promotional banner that opens a store page. Each grant reads the count from CoinsManager,
 * adds the amount, writes it back, then reports the grant to the server through ConnectionManager.
 * For paid packs and offerwall credits, an Answers event is logged only after the server replies.
 * Purchases start only after onBillingInitialized sets readyToPurchase, and lastProductId
 * remembers the chosen pack so the billing error handler can retry it. showCoins writes the
 * balance and registers a listener so later changes refresh the label on the UI thread.
 */
package com.fenvafen.admires;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.inconnection.ConnectionManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.fenvafen.CoinsManager;
import com.fenvafen.instaapi.SettingsManager;
import com.fenvafen.admires.gcm.GCManager;
import com.fenvafen.instaapi.CheckNetworkConnection;
import com.fenvafen.instaapi.TinyDB;
import com.squareup.picasso.Picasso;
import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.sdk.OfferwallListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

import org.json.JSONObject;

public class CoinsScreen extends BaseActivity {


    private ImageView btn_close;
    private Button btn_10coins,
            btn_30coins,
            btn_100coins,
            btn_unlimcoins,
            btn_supersonic;
    private TextView txtCoinsCurrent;
    private BillingProcessor bp;
    private static final String ACTIVITY_NUMBER = "activity_num";

    /**
     * Passed to the BillingProcessor constructor in onCreate together with MERCHANT_ID.
     */
    private static final String LICENSE_KEY =
            "YOUR_LICENSE_KEY";
    private static final String MERCHANT_ID = null;
    private static final String LOG_TAG = "iabv3";


    /**
     * Product ids of the three consumable packs. onProductPurchased matches on these to choose 10,
     * 30 or 100 coins; any other id grants nothing but still refreshes the label.
     */
    private static final String PRODUCT_ID_10 = "fenvafen.admires.10coins";
    private static final String PRODUCT_ID_30 = "fenvafen.admires.30coins";
    private static final String PRODUCT_ID_100 = "fenvafen.admires.100coins";
    /**
     * Id of the pack whose button was last pressed. onBillingError reuses it, so each button sets
     * it before calling bp.purchase.
     */
    private String lastProductId = "";
    /**
     * Set only by onBillingInitialized. While it is false, the three purchase buttons show a toast
     * and return without buying.
     */
    private boolean readyToPurchase = false;

    private Supersonic mMediationAgent;
    private String mUserId;
    private String mAppKey;
    private ImageView imgBanner;
    /**
     * Holds the banner state keys bannerExists, bannerPicUrl, bannerLinkUrl, bannerId and
     * bannerCoins, which onCreate, the banner click handler and rateApp read or write.
     */
    private TinyDB tinyDB;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coins_screen);

        // Starts Fabric with the Answers kit so onKeyMetric and onKeyMetricSuperSonic can log
        // custom events later.
        Fabric fabric = new Fabric.Builder(this)
                .kits(new Answers())
                .debuggable(true)
                .build();
        Fabric.with(fabric);

        btn_close = (ImageView) findViewById(R.id.btn_close);
        // Closing starts MainScreen explicitly and finishes this activity rather than only going
        // back.
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(CoinsScreen.this, MainScreen.class);
                CoinsScreen.this.startActivity(mainIntent);
                finish();
            }
        });


        txtCoinsCurrent = (TextView) findViewById(R.id.txtCoinsCurrent);


        // Only warns; billing setup below continues either way.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
        }

        imgBanner = (ImageView) findViewById(R.id.imgBanner);
        tinyDB = new TinyDB(this);

        // The banner is made visible whenever bannerExists is true, but the image and click
        // handler are attached only when a non-empty picture URL is stored.
        if (tinyDB.getBoolean("bannerExists")) {
            imgBanner.setVisibility(View.VISIBLE);
            String bannerUrl = tinyDB.getString("bannerPicUrl");
            if(bannerUrl.length() > 0) {
                Picasso.with(this).load(bannerUrl).into(imgBanner);

                imgBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Link, id and coin count are read from TinyDB at click time, so the
                        // values stored then are the ones used.
                        rateApp(tinyDB.getString("bannerLinkUrl"), tinyDB.getString("bannerId"), tinyDB.getInt("bannerCoins"));
                    }
                });
            }
        } else {
            imgBanner.setVisibility(View.GONE);
        }

        // The callbacks below are driven by billing events; bp is also needed by onActivityResult
        // and is released in onDestroy.
        bp = new BillingProcessor(this, LICENSE_KEY, MERCHANT_ID,
                new BillingProcessor.IBillingHandler() {
                    @Override
                    public void onProductPurchased(String productId, TransactionDetails details) {
                        showToast("onProductPurchased: " + productId);
                        // Consuming the purchase lets the same pack be bought again. Coins are
                        // then granted locally before the server is told.
                        bp.consumePurchase(productId);

                        // Example: with a balance of 25, buying the 30 pack stores 55, then
                        // rewardCoin reports 30 with tag in_app_30_coins; the Answers event
                        // follows only if that request succeeds.
                        if (productId.equals(PRODUCT_ID_10)) {
                            CoinsManager coinsManager = CoinsManager.getInstance(CoinsScreen.this);
                            int coins = coinsManager.getCoins();
                            coins += 10;
                            CoinsManager.getInstance(CoinsScreen.this).setCoins(coins);

                            ConnectionManager.sharedManger(CoinsScreen.this).rewardCoin(CoinsScreen.this, 10, "in_app_10_coins", new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.e("rewardCoin", response.toString());
                                    onKeyMetric("in_app_10_coins");
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A failed report is only printed; the coins already added
                                    // locally are kept.
                                    error.printStackTrace();
                                }
                            });
                        } else if (productId.equals(PRODUCT_ID_30)) {
                            CoinsManager coinsManager = CoinsManager.getInstance(CoinsScreen.this);
                            int coins = coinsManager.getCoins();
                            coins += 30;
                            CoinsManager.getInstance(CoinsScreen.this).setCoins(coins);

                            ConnectionManager.sharedManger(CoinsScreen.this).rewardCoin(CoinsScreen.this, 30, "in_app_30_coins", new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.e("rewardCoin", response.toString());
                                    onKeyMetric("in_app_30_coins");
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    error.printStackTrace();
                                }
                            });
                        } else if (productId.equals(PRODUCT_ID_100)) {
                            CoinsManager coinsManager = CoinsManager.getInstance(CoinsScreen.this);
                            int coins = coinsManager.getCoins();
                            coins += 100;
                            CoinsManager.getInstance(CoinsScreen.this).setCoins(coins);

                            ConnectionManager.sharedManger(CoinsScreen.this).rewardCoin(CoinsScreen.this, 100, "in_app_100_coins", new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.e("rewardCoin", response.toString());
                                    onKeyMetric("in_app_100_coins");
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    error.printStackTrace();
                                }
                            });
                        }

                        // Runs for every product id, refreshing the label and registering the
                        // coins listener again.
                        showCoins();
                    }

                    @Override
                    public void onBillingError(int errorCode, Throwable error) {
                        showToast("onBillingError: " + Integer.toString(errorCode));

                        // For error code 102, it tries to consume the last chosen product; if that
                        // returns false, it starts the purchase of the same id again, passing no
                        // activity.
                        if (errorCode == 102) {
                        Boolean consumed =  bp.consumePurchase(lastProductId);
                            if (!consumed) {
                                bp.purchase(null, lastProductId);
                            }
                        }

                    }

                    @Override
                    public void onBillingInitialized() {
                        showToast("onBillingInitialized");
                        // Opens the gate checked by the three purchase buttons.
                        readyToPurchase = true;
                    }

                    @Override
                    public void onPurchaseHistoryRestored() {
                        showToast("onPurchaseHistoryRestored");
                        // Only logs owned products and subscriptions; nothing is granted here.
                        for (String sku : bp.listOwnedProducts())
                            Log.d(LOG_TAG, "Owned Managed Product: " + sku);
                        for (String sku : bp.listOwnedSubscriptions())
                            Log.d(LOG_TAG, "Owned Subscription: " + sku);
                    }
                });

        btn_supersonic = (Button) findViewById(R.id.btn_supersonic);
        btn_supersonic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the offerwall only when the agent reports one is available; otherwise the
                // press does nothing. The agent is assigned later in onCreate, before any click
                // can be handled.
                if (mMediationAgent.isOfferwallAvailable()){
                    mMediationAgent.showOfferwall();
                }
            }
        });

        btn_10coins = (Button) findViewById(R.id.btn_10coins);
        btn_10coins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!readyToPurchase) {
                    showToast("Billing not initialized.");
                    return;
                }
                // Recording the pack before purchasing lets a later billing error retry the right
                // product; the 30 and 100 buttons follow the same order.
                lastProductId = PRODUCT_ID_10;
                bp.purchase(CoinsScreen.this, PRODUCT_ID_10);
            }
        });

        btn_30coins = (Button) findViewById(R.id.btn_30coins);
        btn_30coins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!readyToPurchase) {
                    showToast("Billing not initialized.");
                    return;
                }
                lastProductId = PRODUCT_ID_30;
                bp.purchase(CoinsScreen.this, PRODUCT_ID_30);
            }
        });

        btn_100coins = (Button) findViewById(R.id.btn_100coins);
        btn_100coins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!readyToPurchase) {
                    showToast("Billing not initialized.");
                    return;
                }
                lastProductId = PRODUCT_ID_100;
                bp.purchase(CoinsScreen.this, PRODUCT_ID_100);
            }
        });

        // The offerwall is initialised with the stored user id. Client-side callbacks are enabled
        // before initOfferwall, so the setting is in place when initialisation starts.
        mUserId = SettingsManager.sharedManager(this).getUserId();
        mAppKey = "YOUR_SUPERSONIC_APP_KEY";
        mMediationAgent = SupersonicFactory.getInstance();
        // Registers mOfferwallListener before initOfferwall, so the init success or failure
        // callbacks reach it.
        mMediationAgent.setOfferwallListener(mOfferwallListener);
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);

        mMediationAgent.initOfferwall(this, mAppKey, mUserId);

        // Draws the starting balance once all views and managers exist.
        showCoins();
    }

private void rateApp(String packageUrl, String bannerId, int coinsNum) {
    boolean connected = CheckNetworkConnection.isNetworkAvailable(getApplicationContext());
    if (connected) {

        addCoin(coinsNum, bannerId);
        // Clearing the flag keeps the banner hidden on later visits too, so it rewards once until
        // bannerExists is set true again.
        tinyDB.putBoolean("bannerExists", false);
        imgBanner.setVisibility(View.GONE);

        sendPost(bannerId);
        if(packageUrl.contains("play.google.com")) {

            // Uri.getQueryParameter returns null when the link has no id parameter, and string
            // concatenation then appends the text null.
            String url = "market://details?id="
                    + Uri.parse(packageUrl).getQueryParameter("id");

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            if (!MyStartActivity(intent)) {
                intent.setData(Uri.parse(packageUrl));
                if (!MyStartActivity(intent)) { // the store's web page when no market app takes the link

                    Toast.makeText(this, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();

                }
            }

        } else {

            // Links not on play.google.com are opened as they are, with a single fallback toast.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(packageUrl));
            if (!MyStartActivity(intent)) {
                Toast.makeText(this, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
            }

        }
    } else {
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.internetIsOff), Toast.LENGTH_SHORT).show();
    }
}

    /**
     * Tells the server through GCManager which banner was pressed; the response or error is only
     * printed.
     */
    private void sendPost(String id){

        GCManager.getInstance(getApplicationContext()).bannerIsPressed(this, id, new Response.Listener<org.json.JSONObject>() {
            @Override
            public void onResponse(org.json.JSONObject response) {
                System.out.println(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.toString());
            }
        });

    }

    /**
     * Adds coinsNum to the local balance, then reports it with the banner id under tag
     * coin_for_rate_banner. bannerId must be a decimal integer string: Integer.parseInt throws
     * NumberFormatException on anything else, including an empty string, after the local coins
     * were already added.
     */
    private void addCoin(int coinsNum, final String bannerId) {
        CoinsManager coinsManager = CoinsManager.getInstance(this);
        int coins = coinsManager.getCoins();
        coins += coinsNum;
        CoinsManager.getInstance(CoinsScreen.this).setCoins(coins);

        ConnectionManager.sharedManger(CoinsScreen.this).rewardCoinWithBanner(CoinsScreen.this, coinsNum, "coin_for_rate_banner", Integer.parseInt(bannerId), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("rewardCoin", response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Returns false instead of throwing when no installed activity handles the intent, which lets
     * rateApp fall back to the next link.
     */
    private boolean MyStartActivity(Intent aIntent) {
        try {
            startActivity(aIntent);
            return true;
        }
        catch (ActivityNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing library sees the result first; only results it does not handle reach the
        // superclass. Purchase callbacks depend on this hand-off.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // The null check covers an activity destroyed before onCreate assigned bp.
        if (bp != null)
            bp.release();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the lifecycle to the mediation agent, then updateButtonsState enables the
        // offerwall button only when an offerwall is available.
        if (mMediationAgent != null) {
            mMediationAgent.onResume(this);
        }
        updateButtonsState();
    }


    @Override
    protected void onPause() {
        super.onPause();
        if(mMediationAgent != null) {
            mMediationAgent.onPause(this);
        }
    }

    /**
     * The init callbacks post their button change through runOnUiThread, so the view is touched on
     * the UI thread whatever thread the SDK calls from.
     */
    OfferwallListener mOfferwallListener = new OfferwallListener() {
        @Override
        public void onOfferwallInitSuccess() {
            Log.e(LOG_TAG, "onOfferwallInitSuccess");
            CoinsScreen.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btn_supersonic.setEnabled(true);
                }
            });
        }

        @Override
        public void onOfferwallInitFail(SupersonicError supersonicError) {
            Log.e(LOG_TAG, "onOfferwallInitFail : " + supersonicError.toString());
            CoinsScreen.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btn_supersonic.setEnabled(false);
                }
            });
        }

        @Override
        public void onOfferwallOpened() {
            Log.e(LOG_TAG, "onOfferwallOpened");
        }

        @Override
        public void onOfferwallShowFail(SupersonicError supersonicError) {
            Log.e(LOG_TAG, "onOfferwallShowFail : " + supersonicError.toString());
        }

        @Override
        public boolean onOfferwallAdCredited(final int credits, int totalCredits, boolean totalCreditsFlag) {
            Log.e(LOG_TAG, "onOfferwallAdCredited : " + credits + " ," + totalCredits + " ," + totalCreditsFlag);
            // add coins to user
            CoinsManager coinsManager = CoinsManager.getInstance(CoinsScreen.this);
            int coins = coinsManager.getCoins();
            coins += credits;
            CoinsManager.getInstance(CoinsScreen.this).setCoins(coins);

            ConnectionManager.sharedManger(CoinsScreen.this).rewardCoin(CoinsScreen.this, credits, "supersonic_coins", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("rewardCoin", response.toString());
                    onKeyMetricSuperSonic("  added", credits);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });

            return true;
        }

        @Override
        public void onGetOfferwallCreditsFail(SupersonicError supersonicError) {
            Log.e(LOG_TAG, "onGetOfferwallCreditsFail : " + supersonicError.toString());
        }

        @Override
        public void onOfferwallClosed() {
            Log.e(LOG_TAG, "onOfferwallClosed");
        }
    };


    /**
     * Called from onResume. Disables the offerwall button when the agent is missing or reports no
     * offerwall.
     */
    private void updateButtonsState() {


        if (mMediationAgent != null) {
            btn_supersonic.setEnabled(mMediationAgent.isOfferwallAvailable());
        } else {
            btn_supersonic.setEnabled(false);
        }
    }

    private void showCoins() {
        // Builds the label from the youHave string, the count and the coins string, joined by
        // single spaces.
        txtCoinsCurrent.setText(getResources().getString(R.string.youHave) + " " + CoinsManager.getInstance(this).getCoins() + " " + getResources().getString(R.string.coins));
        // The listener may be called off the main thread, so it posts the label update through
        // runOnUiThread using the count it receives.
        CoinsManager.getInstance(this).setListener(new CoinsManager.CoinsChangeListener() {
            @Override
            public void coinsCountChanged(final int coins) {
                CoinsScreen.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtCoinsCurrent.setText(getResources().getString(R.string.youHave) + " " + coins + " " + getResources().getString(R.string.coins));
                    }
                });
            }
        });
    }


    private void showToast(String message) {
    }


    /**
     * Logs a UserPurchase event with the user name and id, the default locale's country and
     * language, the credit count, and the label passed as uri.
     */
    private void onKeyMetricSuperSonic(String uri, int credit) {
        String cCode = Locale.getDefault().getCountry();
        String lCode = Locale.getDefault().getLanguage();
        Answers.getInstance().logCustom(new CustomEvent("UserPurchase")
                        .putCustomAttribute("UserName", SettingsManager.sharedManager(getApplicationContext()).getUsername())
                        .putCustomAttribute("UserId", SettingsManager.sharedManager(getApplicationContext()).getUserId())
                        .putCustomAttribute("CountryCode", cCode)
                        .putCustomAttribute("Language", lCode)
                        .putCustomAttribute("Credits", credit)
                        .putCustomAttribute("Purchase", uri)
        );
    }

    /**
     * Logs the same UserPurchase event without Credits; the pack tag, such as in_app_10_coins,
     * goes in Purchase.
     */
    private void onKeyMetric(String uri) {
        String cCode = Locale.getDefault().getCountry();
        String lCode = Locale.getDefault().getLanguage();
        Answers.getInstance().logCustom(new CustomEvent("UserPurchase")
                        .putCustomAttribute("UserName", SettingsManager.sharedManager(getApplicationContext()).getUsername())
                        .putCustomAttribute("UserId", SettingsManager.sharedManager(getApplicationContext()).getUserId())
                        .putCustomAttribute("CountryCode", cCode)
                        .putCustomAttribute("Language", lCode)
                        .putCustomAttribute("Purchase", uri)
        );
    }
}
