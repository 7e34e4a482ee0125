/*
 * Runs the signed-in home screen. onCreate either builds a two-tab pager with coins and info
 * buttons, or, when no token is stored, opens WellcomeScreen and finishes. On the signed-in path
 * it loads the coin balance into the CoinsManager singleton, requests the relationship to the app
 * account, hands this activity to GCManager and starts GCM registration when Play services are
 * available. Every onStart replays a push saved in the "gcm" preferences, logs an analytics event
 * and asks the server for a one-time message. Other code calls the public methods to show or hide
 * overlays, set the tab badge and toggle the toolbar buttons; the loading flag they set controls
 * how coin changes are shown.
 */
package com.fenvafen.admires;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.inconnection.ConnectionManager;
import android.models.Relationship;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.utils.Utils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.fenvafen.CoinsManager;
import com.fenvafen.instaapi.SettingsManager;
import com.fenvafen.admires.fragments.FollowPopupFragment;
import com.fenvafen.admires.fragments.InfoFragment;
import com.fenvafen.admires.fragments.NewsDialogFragment;
import com.fenvafen.admires.fragments.UserPageFragment;
import com.fenvafen.admires.fragments.VisitorsFragment;
import com.fenvafen.admires.gcm.CGMScreen;
import com.fenvafen.admires.gcm.GCManager;
import com.fenvafen.admires.gcm.RegistrationIntentService;
import com.fenvafen.admires.moreapps.MoreAppsFragment;
import com.fenvafen.instaapi.Constants;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaapi.models.UserInfo;
import com.fenvafen.socailanalyzer.fragment.FragmentInfo;
import com.fenvafen.socailanalyzer.models.SecretAdmirersSQL;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The views, tinyDb and the registration receiver are assigned only on the signed-in branch of
 * onCreate, so methods that use btn_coins, txtNumber or the receiver depend on that branch having
 * run.
 */
public class MainScreen extends BaseActivity {

    private TinyDB tinyDb;
    private boolean isFirstLaunch = true;
    private boolean isTaskDone = true;
    private boolean isAnimating = false;
    private int countsMade = 0;
    private int countsLimit = 0;
    /**
     * Badge inside the second tab's custom view, written by setupTabNumber.
     */
    private TextView txtNumber;
    private TabLayout tabLayout;
    private ViewPager mViewPager;

    // gcm variables
    private static final String TAG = "MainScreen";
    /**
     * Request code handed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Created in onCreate, then registered in onResume and removed in onPause for the local action
     * "registrationComplete".
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    private ImageButton btn_info;

    private Button btn_coins; // coins button
    /**
     * Set by hideToolbarItems and cleared by showToolbarItems; while true, the coins listener
     * hides btn_coins instead of showing the new count.
     */
    private boolean loading = false;

    private boolean isUnlimited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Answers is started here, before the layout, so onKeyMetric (run from onStart after
        // onCreate) can log through Answers.getInstance().
        Fabric.with(this, new Answers());
        // The theme is applied before setContentView so the layout inflates with AppTheme.
        this.setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_main_screen);
        Fabric fabric = new Fabric.Builder(this)
                .kits(new Answers())
                .debuggable(true)
                .build();
        Fabric.with(fabric);
        Fabric.with(this, new Crashlytics());
        UserInfo userInfo = Constants.takeUserInfo(this);
        // A token with at least one character counts as signed in; otherwise the else branch sends
        // the user to the welcome screen.
        if (userInfo.getToken().length() > 0) {
            tabLayout   = (TabLayout)findViewById(R.id.tabs);
            mViewPager = (ViewPager) findViewById(R.id.pager);
            // The adapter must be set before setupWithViewPager so the TabLayout builds one tab
            // per page; getTabAt(0) and getTabAt(1) below rely on the two pages added in
            // setupViewPager.
            setupViewPager(mViewPager);
            tabLayout.setupWithViewPager(mViewPager);
            // Both tabs inflate the same custom layout with their badge hidden; only the second
            // tab's badge is kept in txtNumber for later updates.
            View moreAppsTab = getLayoutInflater().inflate(R.layout.custom_tablayout, null);
            txtNumber = (TextView)moreAppsTab.findViewById(R.id.txtNumber);
            txtNumber.setVisibility(View.GONE);
            View todayTab = getLayoutInflater().inflate(R.layout.custom_tablayout, null);
            TextView txtTodayNumber = (TextView)todayTab.findViewById(R.id.txtNumber);
            txtTodayNumber.setVisibility(View.GONE);

            TextView txtTitle = (TextView)todayTab.findViewById(R.id.txtTitle);
            txtTitle.setText(getResources().getString(R.string.today));

            // Tab 0 holds the VisitorsFragment page and tab 1 the MoreAppsFragment page, matching
            // the addFrag order.
            tabLayout.getTabAt(0).setCustomView(todayTab);
            tabLayout.getTabAt(1).setCustomView(moreAppsTab);

            tinyDb = new TinyDB(this);
            // A stored value of 0 clears isFirstLaunch; any other value leaves it at its initial
            // true.
            if (tinyDb.getInt("isFirstLaunch") == 0){
                isFirstLaunch = false;
            }

            btn_info = (ImageButton) findViewById(R.id.btn_info);

            btn_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent info = new Intent(MainScreen.this, FragmentInfo.class);
                    startActivity(info);
                }
            });

            btn_coins = (Button) findViewById(R.id.btn_coins);

            btn_coins.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent coins = new Intent(MainScreen.this, CoinsScreen.class);
                    startActivity(coins);
                }
            });

            // Async balance fetch. When the reply has a "data" object, its "rewards" int (0 if
            // absent, per optInt) becomes the CoinsManager balance and showCoins redraws the
            // button. A reply without "data", or an error, leaves the local balance as it was.
            ConnectionManager.sharedManger(this).getUserCoins(this, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("getUserCoins", response.toString());
                    JSONObject dataResponse = response.optJSONObject("data");
                    if (dataResponse != null) {
                        CoinsManager.getInstance(MainScreen.this).setCoins(dataResponse.optInt("rewards"));
                        showCoins();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });

            // Shows the locally held balance and installs the change listener at once, so the
            // button is filled before the network reply arrives.
            showCoins();
            getRelationshipToApp();


            // Gives the GCManager singleton this activity before getBannerPage below and before
            // the push replay that onStart runs on the same singleton.
            GCManager.getInstance(this).setActivity(this);

            // It only reads the "sentTokenToServer" preference, which defaults to false when
            // unset.
            mRegistrationBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    PreferenceManager.getDefaultSharedPreferences(context)
                            .getBoolean("sentTokenToServer", false);
                }
            };

            // When this returns false, checkPlayServices has already shown a dialog or finished
            // the activity, and GCM registration is skipped.
            if (checkPlayServices()) {
                // Start IntentService to register this application with GCM.
                Intent intent = new Intent(this, RegistrationIntentService.class);
                startService(intent);
            }

            GCManager.getInstance(getApplicationContext()).getBannerPage(this, this);

        } else {
            // With no token, none of the views, requests or receivers above are set up; finish
            // removes this screen so Back from the welcome screen does not return here.
            Intent welcome = new Intent(this, WellcomeScreen.class);
            startActivity(welcome);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pending push state lives in the "gcm" preferences file; mode 0 is Context.MODE_PRIVATE.
        SharedPreferences mPrefs = this.getApplicationContext().getSharedPreferences("gcm", 0);
        boolean isNotification = mPrefs.getBoolean("gcm", false);
        String gcmId = mPrefs.getString("gcm_id", null);

        // A push is replayed only when the flag is set and an id is stored.
        if (isNotification && gcmId != null) {

            Log.e("gcm_id", gcmId);
            // The flag and id are cleared with a synchronous commit before checkForLastPush, so a
            // later onStart does not replay the same push.
            SharedPreferences.Editor ed = mPrefs.edit();
            ed.putBoolean("gcm", false);
            ed.putString("gcm_id", null);
            ed.commit();
            GCManager.getInstance(this).checkForLastPush(this, gcmId);
        }

        // These run on every start, not only on create, so each return to the screen logs an event
        // and checks for a server message.
        onKeyMetric();

        checkForUpdates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another screen may have changed the balance and taken the coins listener.
        showCoins();
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, mirroring the registration in onResume, so broadcasts
        // arrive only while the screen is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onBackPressed() {

        // Back first closes the InfoFragment overlay, otherwise the UserPageFragment overlay, and
        // hides the full_fragment_content container. Only when neither tag is attached does Back
        // reach the default handling.
        RelativeLayout content = (RelativeLayout) findViewById(R.id.full_fragment_content);

        InfoFragment infoFragment = (InfoFragment) getSupportFragmentManager().findFragmentByTag("InfoFragment");

        if (infoFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(infoFragment);
            transaction.commit();
            content.setVisibility(View.GONE);
        } else {
            UserPageFragment userPageFragment = (UserPageFragment) getSupportFragmentManager().findFragmentByTag("UserPageFragment");
            if (userPageFragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(userPageFragment);
                transaction.commit();
                content.setVisibility(View.GONE);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Starts the analyzer package's UserPageFragment class through an explicit intent, passing id,
     * picture url, name, likes and comments as extras; the overlay container is not touched.
     */
    public void showUserPage(SecretAdmirersSQL userInfo) {

        Intent intent = new Intent(this, com.fenvafen.socailanalyzer.fragment.UserPageFragment.class);
        intent.putExtra("userId", userInfo.getUserId());
        intent.putExtra("profilePicUrl", userInfo.getProfilePic());
        intent.putExtra("userName", userInfo.getUserName());
        intent.putExtra("likes", userInfo.getLikesNumber());
        intent.putExtra("comments",userInfo.getCommentsNumber());

        startActivity(intent);
    }

    /**
     * Badge rule: 0 hides the badge and any other value is shown as text, for example 5 shows "5".
     * Requires the signed-in onCreate path, because only that path sets txtNumber.
     */
    public void setupTabNumber(int newCount)
    {
        if(newCount==0)
        {
            txtNumber.setVisibility(View.GONE);
        }
        else
        {
            txtNumber.setText(String.valueOf(newCount));
            txtNumber.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same steps as the first branch of onBackPressed; does nothing if no InfoFragment is
     * attached.
     */
    public void hideInfoFragment() {
        InfoFragment infoFragment = (InfoFragment) getSupportFragmentManager().findFragmentByTag("InfoFragment");
        if (infoFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(infoFragment);
            transaction.commit();
            RelativeLayout content = (RelativeLayout) findViewById(R.id.full_fragment_content);
            content.setVisibility(View.GONE);
        }
    }

    /**
     * Same steps as the second branch of onBackPressed; does nothing if no UserPageFragment is
     * attached.
     */
    public void hideUserPage() {
        UserPageFragment userPageFragment = (UserPageFragment) getSupportFragmentManager().findFragmentByTag("UserPageFragment");

        if (userPageFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(userPageFragment);
            transaction.commit();
            RelativeLayout content = (RelativeLayout) findViewById(R.id.full_fragment_content);
            content.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the server for the relationship with the account SettingsManager.APP_INSTAGRAM_ID.
     * Errors are only logged; the "" + prefix turns a null message into the text "null".
     */
    private void getRelationshipToApp() {
        ConnectionManager.sharedManger(this).getRelationship(this, SettingsManager.APP_INSTAGRAM_ID, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("getRelationship", response.toString());
                parseRelationship(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("getRelationship :", "" + error.getMessage());
            }
        });
    }

    /**
     * Copies "incoming_status" and "outgoing_status" from the "data" object into a new
     * Relationship. optString turns missing keys into empty strings, and a reply without "data" is
     * ignored.
     */
    private void parseRelationship(JSONObject response) {
        JSONObject responseData = response.optJSONObject("data");
        if (responseData != null) {
            Relationship relationship = new Relationship();
            relationship.setIncoming_status(responseData.optString("incoming_status"));
            relationship.setOutgoing_status(responseData.optString("outgoing_status"));
        }
    }

    /**
     * The container is made visible first because every hide path sets it GONE. Each call adds a
     * fresh popup under the tag "FollowPopupFragment", which hideFollowPopup looks up.
     */
    public void showFollowPopup() {
        RelativeLayout content = (RelativeLayout) findViewById(R.id.full_fragment_content);
        content.setVisibility(View.VISIBLE);
        FollowPopupFragment popupFragment = new FollowPopupFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.full_fragment_content, popupFragment, "FollowPopupFragment");
        transaction.commit();
    }

    /**
     * Removes the popup found by tag and hides the container; with no popup attached, the
     * container's visibility is left as it is.
     */
    public void hideFollowPopup() {
        FollowPopupFragment popupFragment = (FollowPopupFragment) getSupportFragmentManager().findFragmentByTag("FollowPopupFragment");
        if (popupFragment != null) {
            RelativeLayout content = (RelativeLayout) findViewById(R.id.full_fragment_content);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(popupFragment);
            transaction.commit();
            content.setVisibility(View.GONE);
        }
    }

    private void initViews() {
    }

    /**
     * In limited mode the button gets the current balance and a listener is installed on the
     * CoinsManager singleton. In unlimited mode the button is hidden and no listener is set.
     * onResume calls this again so the listener points back at this screen.
     */
    private void showCoins() {

        if(!CoinsManager.getInstance(this).unlim()) {
            btn_coins.setText(CoinsManager.getInstance(this).getCoins() + "");
            CoinsManager.getInstance(this).setListener(new CoinsManager.CoinsChangeListener() {
                @Override
                public void coinsCountChanged(final int coins) {
                    // The update is posted with runOnUiThread so views are touched on the UI
                    // thread whatever thread reports the change. unlim() and loading are checked
                    // again when it runs: 12 coins with loading false shows "12"; while loading,
                    // the button is hidden.
                    MainScreen.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!CoinsManager.getInstance(MainScreen.this).unlim()) {
                                if(!loading) {
                                    btn_coins.setVisibility(View.VISIBLE);
                                    btn_coins.setText(coins + "");
                                }else{
                                    btn_coins.setVisibility(View.GONE);
                                }
                            } else {
                                btn_coins.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
        }else{
            btn_coins.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only on SUCCESS. A resolvable error shows the library's dialog with request
     * code 9000; any other error logs and finishes the activity. Both failure cases return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability
                        .getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_screen, menu);
        return true;
    }

    /**
     * action_settings is consumed with no action; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps two parallel lists indexed by page position. addFrag appends to both, so
     * getPageTitle(i) always matches getItem(i); pages must be added before the adapter is set on
     * the pager.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(android.support.v4.app.FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Add order fixes tab order: position 0 is VisitorsFragment titled with R.string.today,
     * position 1 is MoreAppsFragment. onCreate's getTabAt calls depend on this.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new VisitorsFragment(), getResources().getString(R.string.today));
        adapter.addFrag(new MoreAppsFragment(), getResources().getString(R.string.more_apps));
        viewPager.setAdapter(adapter);
    }

    /**
     * Returns the R.id.content layout, which is a different container from the
     * full_fragment_content overlay used by the show and hide methods.
     */
    public RelativeLayout getContentView() {
        return (RelativeLayout) findViewById(R.id.content);
    }

    /**
     * CGMScreen is a framework DialogFragment, so the framework getFragmentManager is used rather
     * than the support one. The urls travel as arguments under the tag "dialog_gcm_screen".
     */
    public void showGCMScreenSimpelAdd(String url, String linkUrl) {
        FragmentManager fm = getFragmentManager();
        DialogFragment dialogFragment = new CGMScreen();

        Bundle arg = new Bundle();
        arg.putString("url", url);
        arg.putString("linkUrl", linkUrl);
        dialogFragment.setArguments(arg);

        dialogFragment.show(fm, "dialog_gcm_screen");
    }

    /**
     * Same dialog and tag as showGCMScreenSimpelAdd, with the extra strings stored under the keys
     * "d" and "c".
     */
    public void showGCMScreenCoinsAdd(String url, String linkUrl, String extraD, String extraC) {
        FragmentManager fm = getFragmentManager();
        DialogFragment dialogFragment = new CGMScreen();

        Bundle arg = new Bundle();
        arg.putString("url", url);
        arg.putString("linkUrl", linkUrl);
        arg.putString("d", extraD);
        arg.putString("c", extraC);
        dialogFragment.setArguments(arg);

        dialogFragment.show(fm, "dialog_gcm_screen");
    }

    /**
     * Requests the latest server message and acts on it at most once per message id. The type
     * field chooses a news dialog, a plain alert, a rating prompt or an update prompt.
     */
    protected void checkForUpdates() {
        ConnectionManager.sharedManger(this).checkForUpdates(this,  new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("checkForUpdates", response.toString());

                final SettingsManager settings = SettingsManager.sharedManager(MainScreen.this);

                JSONObject metaObject = response.optJSONObject("meta");
                // Only a "meta" code of 200 is acted on; other codes, or a missing code (0 from
                // optInt), do nothing.
                if (metaObject.optInt("code") == 200) {

                    JSONObject messageData = response.optJSONObject("data");
                    if (messageData != null) {
                        // The id is saved before anything is shown, so each message appears at
                        // most once even if it is dismissed. For example, with "7" stored, a reply
                        // with id "7" does nothing, while id "8" stores "8" and continues.
                        if (!messageData.optString("id").equals(settings.getLastUpdatedId())) {
                            settings.setLastUpdatedId(messageData.optString("id"));

                            // Types "1" to "4" are handled; any other type still updates the
                            // stored id but shows nothing.
                            String type = messageData.optString("type");
                            if (type.equals("2")) {
                                NewsDialogFragment news = new NewsDialogFragment();
                                news.setNews(messageData);
                                // commitAllowingStateLoss lets the dialog be added even if the
                                // reply arrives after the activity has saved its state.
                                MainScreen.this.getSupportFragmentManager().beginTransaction().add(news, "news").commitAllowingStateLoss();
                            } else if (type.equals("1")) {
                                // Type 1 shows the server's title and text; its button does
                                // nothing beyond closing.
                                Utils.showMessage(MainScreen.this, messageData.optString("title"),
                                        messageData.optString("text"), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) { }
                                        });
                            } else if (type.equals("3")) {
                                Utils.showMessage(MainScreen.this, "Info", "If you like our app, please take a minute to rate it. " +
                                        "Your rates are very important for us, as they help us in project development.\n" +
                                        "If you’ve faced a problem or you have any ideas and suggestions, please email us at support@mail.example.",
                                        new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The acceptance flag is stored before the store page
                                        // opens.
                                        settings.setAppLikeAccepted(true);
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        // NEW_TASK starts the store page as its own task.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                                        startActivity(intent);
                                    }
                                });
                            } else if (type.equals("4")) {
                                String currentVersion;
                                try {
                                    // Type 4 compares versions as numbers. With versionName "1.5"
                                    // and app_version 1.6 the prompt is shown; a missing
                                    // app_version gives NaN from optDouble, and NaN > x is false,
                                    // so nothing is shown.
                                    PackageInfo pInfo = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
                                    currentVersion = pInfo.versionName;

                                    Double currentVersionNumber = Double.valueOf(currentVersion);
                                    if (messageData.optDouble("app_version") > currentVersionNumber) {
                                        String title = "Update available.",
                                                text = "New version of the app is available on the App Store.";
                                        // The server's title and text replace the defaults only
                                        // when its text is non-empty; the title is then used even
                                        // if empty.
                                        if (messageData.optString("text") != null && messageData.optString("text").length() > 0) {
                                            title = messageData.optString("title");
                                            text = messageData.optString("text");
                                        }

                                        Utils.showMessage(MainScreen.this, title, text, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                                                startActivity(intent);
                                            }
                                        });
                                    }

                                } catch (PackageManager.NameNotFoundException e) {
                                    // If the app's own package is not found, the error is logged
                                    // and no prompt is shown.
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Logs a "UserEntered" event with the stored username and user id plus the default locale's
     * country and language codes, such as "US" and "en".
     */
    public void onKeyMetric() {
        String cCode =  Locale.getDefault().getCountry();
        String lCode =   Locale.getDefault().getLanguage();
        Answers.getInstance().logCustom(new CustomEvent("UserEntered")
                .putCustomAttribute("UserName", SettingsManager.sharedManager(getApplicationContext()).getUsername())
                .putCustomAttribute("UserId", SettingsManager.sharedManager(getApplicationContext()).getUserId())
                .putCustomAttribute("CountryCode", cCode)
                .putCustomAttribute("Language", lCode));
    }

    /**
     * Called to hide the toolbar buttons. loading is set only when btn_coins exists, so the coins
     * listener then keeps the button hidden until showToolbarItems runs.
     */
    public void hideToolbarItems() {
        if (btn_coins != null) {
            btn_coins.setVisibility(View.GONE);
            loading = true;
        }
        if (btn_info != null)
            btn_info.setVisibility(View.GONE);
    }

    /**
     * Shows both buttons and clears loading. The coins button is made visible here without
     * checking unlim(); the next coins change applies that check again.
     */
    public void showToolbarItems() {
        if (btn_coins != null) {
            btn_coins.setVisibility(View.VISIBLE);
            loading = false;
        }
        if (btn_info != null)
            btn_info.setVisibility(View.VISIBLE);
    }

}
