/*
 * Drives the main statistics screen. onCreateView binds views, loads the stored user info and
 * counts, then takes one of two paths. On first use it schedules the repeating alarms, shows the
 * full loading overlay and starts CheckNotFollowersService; otherwise it only refreshes the
 * profile counts over the network. The service reports through onTaskFinished: code 1 moves the
 * progress ring, and code 2 hides the overlay, releases the wake lock and redraws every count with
 * putTexts. Each onResume reads a cached subscription flag and then re-queries billing, and that
 * flag gates the six show-all buttons. State is shared through tinyDB, databaseHelper and
 * mWakeLock, and the host activity must be a SubsActivity.
 */
package com.fenvafen.socailanalyzer.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.CustomSliderLayout;
import com.fenvafen.admires.R;
import com.fenvafen.instaapi.CheckNetworkConnection;
import com.fenvafen.instaapi.CircularProgressBar;
import com.fenvafen.instaapi.Constants;
import com.fenvafen.instaapi.InstaConn;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaapi.mapper.ConvertJSON;
import com.fenvafen.instaapi.models.UserInfo;
import com.fenvafen.socailanalyzer.ActivityMostActive;
import com.fenvafen.socailanalyzer.activities.ActivityGhostFollowers;
import com.fenvafen.socailanalyzer.activities.ActivityMutualFollowers;
import com.fenvafen.socailanalyzer.activities.ActivityNotFollowingBack;
import com.fenvafen.socailanalyzer.activities.ActivitySecretAdmirers;
import com.fenvafen.socailanalyzer.activities.ActivityUnfollowers;
import com.fenvafen.socailanalyzer.db.DatabaseHelper;
import com.fenvafen.socailanalyzer.dialogs.SubsDialog;
import com.fenvafen.socailanalyzer.receiver.Receiver;
import com.fenvafen.socailanalyzer.services.CheckNotFollowersService;
import com.fenvafen.socailanalyzer.services.Constants.ACTION;
import com.fenvafen.socailanalyzer.services.TaskRefreshReceiver;
import com.fenvafen.socailanalyzer.subscription.SubsActivity;
import com.fenvafen.socailanalyzer.util.IabHelper;
import com.fenvafen.socailanalyzer.util.IabResult;
import com.fenvafen.socailanalyzer.util.Inventory;
import com.fenvafen.socailanalyzer.util.Purchase;
import com.fenvafen.socailanalyzer.util.SkuDetails;
import com.joooonho.SelectableRoundedImageView;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing TaskRefreshReceiver.Receiver lets startChecking register this fragment, so the
 * service's progress and completion arrive in onTaskFinished.
 */
public class FragmentTab1 extends Fragment implements TaskRefreshReceiver.Receiver{

    /**
     * Cached in onCreateView. Used for the fragment manager, for TinyDB and in the casts to
     * SubsActivity, so it must be set before any of those run.
     */
    private Activity activity;
    private DatabaseHelper databaseHelper;
    /**
     * Persistent key-value store shared with the subscription check; it holds the cached
     * subscription flag, the parsed prices, the first-run flag, the comment count and the last
     * shown row counts.
     */
    private TinyDB tinyDB;
    /**
     * The view fields from here on are filled by FragmentTab1$$ViewBinder during ButterKnife.bind
     * and become null again after unbind.
     */
    @BindView(R.id.slider)
    SliderLayout mDemoSlider;
    @BindView(R.id.htab_tabs)
    View htab_tabs;

    @BindView(R.id.appbar)
    AppBarLayout appbar;

    @BindView(R.id.imgProfilePic)
    SelectableRoundedImageView imgProfilePic;

    /**
     * Its visibility doubles as the "run in progress" flag: onBackPressed refuses to leave and
     * onTaskFinished only moves the ring while it is visible.
     */
    @BindView(R.id.avloading)
    View avloading;

    @BindView(R.id.backdrop)
    ImageView backdrop;

    @BindView(R.id.textView4)
    TextView textView4;

    @BindView(R.id.mainView)
    View mainView;

    @BindView(R.id.refreshProgress)
    ProgressBar refreshProgress;
    @BindView(R.id.imgRefresh)
    ImageView imgRefresh;
    /**
     * A tap starts a full run; startChecking itself handles the offline case.
     */
    @OnClick(R.id.imgRefresh)
    public void onRefreshClicked(final View view) {
        startChecking();
    }

    @BindView(R.id.collapsing_toolbar)
    CollapsingToolbarLayout collapsingToolbarLayout;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Leaving is blocked while the loading overlay is visible, so the user cannot close the screen
     * in the middle of a run.
     */
    @OnClick(R.id.imgBack)
    public void onBackPressed(View view) {
        if (avloading.getVisibility() != View.VISIBLE) {
            getActivity().finish();
        } else {
            Toast.makeText(getActivity(),getResources().getString(R.string.waitUntilLoadingFinish),Toast.LENGTH_SHORT).show();
        }
    }

    @BindView(R.id.circularProgress)
    CircularProgressBar circularProgress;

    @BindView(R.id.circularProgress2)
    CircularProgressBar circularProgress2;

    @BindView(R.id.txtUsername)
    TextView txtUsername;

    @BindView(R.id.txtFollowers)
    TextView txtFollowers;

    @BindView(R.id.txtFollowing)
    TextView txtFollowing;

    @BindView(R.id.txtComments)
    TextView txtComments;

    @BindView(R.id.txtLikes)
    TextView txtLikes;

    /**
     * These format strings are uppercased and joined with a count in putTexts to build the row
     * titles.
     */
    @BindString(R.string.strYouHave)
    String strYouHave;

    @BindString(R.string.whoViewedMyProfileFormatted)
    String whoViewedMyProfile;

    @BindString(R.string.whoViewedMyPhotosFormatted)
    String whoViewedMyPhotos;

    @BindString(R.string.notFollowingBackFormatted)
    String notFollowingBack;

    @BindString(R.string.mutualFollowersFormatted)
    String mutualFollowers;

    @BindString(R.string.unfollowersFormatted)
    String unfollowers;

    @BindString(R.string.ghostFollowersFormatted)
    String ghostFollowers;

    @BindView(R.id.relRow1)
    RelativeLayout relRow1;
    /**
     * Each show-all handler follows the same rule: a subscribed user opens that row's detail
     * activity, and anyone else gets the subscription dialog. isSubscribed holds the cached value
     * until the billing query in refreshSubsStatus replaces it.
     */
    @OnClick(R.id.btnShowAllRow1)
    public void onClickbtnShowAllRow1(View view) {
        if (isSubscribed) {
            Intent intent = new Intent(getActivity(), ActivityMostActive.class);
            startActivity(intent);
        } else {
            showDialogSubscribe();
        }
    }

    /**
     * Uses the host activity's framework fragment manager under the tag "dialog_subs"; each call
     * creates a new dialog instance.
     */
    private void showDialogSubscribe() {
        FragmentManager fm = activity.getFragmentManager();
        SubsDialog subsDialog = new SubsDialog();
        subsDialog.show(fm, "dialog_subs");
    }

    @OnClick(R.id.btnShowAllRow2)
    public void onClickbtnShowAllRow2(View view) {
        if (isSubscribed) {
            Intent intent = new Intent(getActivity(), ActivityGhostFollowers.class);
            startActivity(intent);
        } else {
            showDialogSubscribe();
        }
    }

    @OnClick(R.id.btnShowAllRow3)
    public void onClickbtnShowAllRow3(View view) {
        if (isSubscribed) {
            Intent intent = new Intent(getActivity(), ActivitySecretAdmirers.class);
            startActivity(intent);
        } else {
            showDialogSubscribe();
        }
    }

    @OnClick(R.id.btnShowAllRow4)
    public void onClickbtnShowAllRow4(View view) {
        if (isSubscribed) {
            Intent intent = new Intent(getActivity(), ActivityUnfollowers.class);
            startActivity(intent);
        } else {
            showDialogSubscribe();
        }
    }

    @OnClick(R.id.btnShowAllRow5)
    public void onClickbtnShowAllRow5(View view) {
        if (isSubscribed) {
            Intent intent = new Intent(getActivity(), ActivityNotFollowingBack.class);
            startActivity(intent);
        } else {
            showDialogSubscribe();
        }
    }

    @OnClick(R.id.btnShowAllRow6)
    public void onClickbtnShowAllRow6(View view) {
        if (isSubscribed) {
            Intent intent = new Intent(getActivity(), ActivityMutualFollowers.class);
            startActivity(intent);
        } else {
            showDialogSubscribe();
        }
    }

    @BindView(R.id.titleRow1)
    TextView titleRow1;

    @BindView(R.id.titleRow2)
    TextView titleRow2;

    @BindView(R.id.titleRow3)
    TextView titleRow3;

    @BindView(R.id.titleRow4)
    TextView titleRow4;

    @BindView(R.id.titleRow5)
    TextView titleRow5;

    @BindView(R.id.titleRow6)
    TextView titleRow6;

    @BindView(R.id.imgRow1_6)
    TextView imgRow1_6;

    @BindView(R.id.imgRow2_6)
    TextView imgRow2_6;

    @BindView(R.id.imgRow3_6)
    TextView imgRow3_6;

    @BindView(R.id.imgRow4_6)
    TextView imgRow4_6;

    @BindView(R.id.imgRow5_6)
    TextView imgRow5_6;

    @BindView(R.id.imgRow6_6)
    TextView imgRow6_6;

    @BindView(R.id.relativeLayoutUnfollowers)
    View relativeLayoutUnfollowers;

    @BindView(R.id.imgRow4_2)
    SelectableRoundedImageView imgRow4_2;

    @BindView(R.id.imgRow4_3)
    SelectableRoundedImageView imgRow4_3;

    @BindView(R.id.imgRow4_4)
    SelectableRoundedImageView imgRow4_4;

    @BindView(R.id.imgRow4_5)
    SelectableRoundedImageView imgRow4_5;

    /**
     * Loaded from Constants.takeUserInfo in onCreateView and reloaded after updateUserInfo saves
     * new counts; putTexts reads the name and counts from it.
     */
    private UserInfo userInfo;

    /**
     * Receives progress and completion results from CheckNotFollowersService
     */
    private TaskRefreshReceiver taskRefreshReceiver;
    /**
     * Created in onCreateView but not acquired there. showLoading acquires it; endRefreshTask, or
     * the offline branch of startChecking, releases it.
     */
    protected PowerManager.WakeLock mWakeLock;
    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    private IabHelper mHelper;
    /**
     * false until onResume reads the cached value; the inventory callback then overwrites it with
     * the result of the billing query.
     */
    private boolean isSubscribed = false;

    /***
     * Shows the small refresh spinner in place of the refresh icon
     */
    private void showSimpleLoading() {
        // The small spinner and the refresh icon take turns in the same place; hideSimpleLoading
        // reverses these three steps.
        refreshProgress.setVisibility(View.VISIBLE);
        refreshProgress.setActivated(true);
        imgRefresh.setVisibility(View.GONE);
    }

    /**
     * The cached flag is applied at once so the buttons respond before billing answers;
     * refreshSubsStatus then updates it asynchronously.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Guards against onResume running before onCreateView has created the store.
        if (tinyDB == null) {
            tinyDB = new TinyDB(activity);
        }
        isSubscribed = tinyDB.getBoolean("isSubscribed");
        refreshSubsStatus();
    }

    private void refreshSubsStatus() {
        // A new helper is created on every resume. The callbacks below read the mHelper field, not
        // this particular instance, when they check for null.
        mHelper = new IabHelper(getActivity(), base64EncodedPublicKey);
        mHelper.startSetup(new
                                   IabHelper.OnIabSetupFinishedListener() {
                                       public void onIabSetupFinished(IabResult result) {
                                           // Only a successful setup leads to an inventory query;
                                           // a failed setup leaves the cached subscription flag as
                                           // it was.
                                           if (result.isSuccess()) {
                                               if (mHelper == null) return;
                                               IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
                                                   public void onQueryInventoryFinished(IabResult result,
                                                                                        Inventory inventory) {

                                                       // A failed query changes nothing, neither the prices
                                                       // nor the subscription flag.
                                                       if (!result.isFailure()) {
                                                           //weekly sub
                                                           Purchase subscriptionWeekly = inventory.getPurchase("com.fenvafen.secretadmirers.oneweek");

                                                           //monthly sub
                                                           Purchase subscriptionMonthly = inventory.getPurchase("com.fenvafen.secretadmirers.onemonth");

                                                           //quarterly sub
                                                           Purchase subscriptionQuarterly = inventory.getPurchase("com.fenvafen.secretadmirers.threemonths");

                                                           // The product details supply the displayed prices;
                                                           // the Purchase objects above are non-null only for
                                                           // products the account owns.
                                                           SkuDetails skuDetailsWeekly = inventory.getSkuDetails("com.fenvafen.secretadmirers.oneweek");
                                                           SkuDetails skuDetailsMonthly = inventory.getSkuDetails("com.fenvafen.secretadmirers.onemonth");
                                                           SkuDetails skuDetailsQuarterly = inventory.getSkuDetails("com.fenvafen.secretadmirers.threemonths");

                                                           // When the weekly details are missing, the whole
                                                           // update is skipped, including the subscription flag
                                                           // and the metrics event.
                                                           if (skuDetailsWeekly != null) {
                                                               double priceWeekly = retrievePriceFromStr(skuDetailsWeekly.getPrice());
                                                               double priceMonthly = retrievePriceFromStr(skuDetailsMonthly.getPrice());
                                                               double priceQuarterly = retrievePriceFromStr(skuDetailsQuarterly.getPrice());
                                                               // Removes digits, dots, commas and whitespace from
                                                               // the weekly price and keeps the rest as the symbol;
                                                               // "€1,99" gives "€" and "US$ 4.99" gives "US$".
                                                               String currencySymbol = skuDetailsWeekly.getPrice().replaceAll("[0-9.,\\s]", "");

                                                               tinyDB.putDouble("priceWeekly", priceWeekly);
                                                               tinyDB.putDouble("priceMonthly", priceMonthly);
                                                               tinyDB.putDouble("priceQuarterly", priceQuarterly);
                                                               tinyDB.putString("currencySymbol", currencySymbol);

                                                               // The plan label starts as the weekly one; a later
                                                               // check replaces it only when that plan's purchase
                                                               // exists.
                                                               String type = "неделю";

                                                               // Remembers the earlier state so that only a change
                                                               // from not subscribed to subscribed is reported.
                                                               boolean wasSubscribedBefore = isSubscribed;

                                                               // The plans are checked in order, weekly first, then
                                                               // monthly, then quarterly, and the first plan that
                                                               // verifies sets the flag. Example: with no weekly
                                                               // purchase but a monthly one, the flag comes from
                                                               // the monthly purchase and the label becomes the
                                                               // monthly one.
                                                               isSubscribed = false;
                                                               if (subscriptionWeekly != null) {
                                                                   isSubscribed = verifyDeveloperPayload(subscriptionWeekly);
                                                               }

                                                               if (!isSubscribed) {
                                                                   if (subscriptionMonthly != null) {
                                                                       isSubscribed = verifyDeveloperPayload(subscriptionMonthly);
                                                                       type = "на месяц";
                                                                   }
                                                               }

                                                               if (!isSubscribed) {
                                                                   if (subscriptionQuarterly != null) {
                                                                       isSubscribed = verifyDeveloperPayload(subscriptionQuarterly);
                                                                       type = "на 3 месяца";
                                                                   }
                                                               }

                                                               // With no valid plan, the label switches to the
                                                               // not-subscribed one; it is never sent, since
                                                               // sendMetrics runs only for subscribed users.
                                                               if (!isSubscribed) {
                                                                   type = "не подписан";
                                                               }

                                                               // This local store shadows the field for the rest of
                                                               // the callback and is opened on the current
                                                               // activity.
                                                               TinyDB tinyDB = new TinyDB(getActivity());

                                                               // Persisted so the next onResume starts from this
                                                               // result before billing answers again.
                                                               tinyDB.putBoolean("isSubscribed", isSubscribed);

                                                               // Example: cached false and now true sends one
                                                               // event, true to true sends none, and true to false
                                                               // sends none.
                                                               if (isSubscribed && !wasSubscribedBefore) {
                                                                   sendMetrics(type);
                                                               }
                                                           }
                                                       }


                                                   }
                                               };
                                               // The same three product ids are passed so the query
                                               // returns their details as well as any owned
                                               // purchases.
                                               ArrayList<String> skusToBeListed = new ArrayList<String>();
                                               skusToBeListed.add("com.fenvafen.secretadmirers.oneweek");
                                               skusToBeListed.add("com.fenvafen.secretadmirers.onemonth");
                                               skusToBeListed.add("com.fenvafen.secretadmirers.threemonths");

                                               if (mHelper != null) {
                                                   mHelper.queryInventoryAsync(true, skusToBeListed, mGotInventoryListener);
                                               }
                                           }

                                       }
                                   }, getActivity().getApplicationContext());
    }

    /**
     * Logs one custom Answers event with the plan label, today's date from getCurrentDate, the
     * stored user id and name, and the country of the current configuration's locale.
     */
    private void sendMetrics(String type) {
        UserInfo userInfo = Constants.takeUserInfo(getActivity());
        //send params statistics to Fabric Answers
        //generate metrics for Fabric Answers
        Answers.getInstance().logCustom(new CustomEvent("Подписки")
                .putCustomAttribute("Type","Подписан на " + type)
                .putCustomAttribute("Date",getCurrentDate())
                .putCustomAttribute("User ID",userInfo.getUserId())
                .putCustomAttribute("Username",userInfo.getUserName())
                .putCustomAttribute("Country",getResources().getConfiguration().locale.getDisplayCountry()));
    }

    /**
     * Strips everything except digits, dots and commas, then parses with the device locale rather
     * than the store's. Example: "1,99 €" becomes "1,99", which reads as 1.99 under a
     * comma-decimal locale and as 199 where the comma groups digits.
     */
    private double retrievePriceFromStr(String price) {
        //remove all letters from price str
        String priceNum = price.replaceAll("[^0-9.,]+","");
        Locale current = getResources().getConfiguration().locale;
        NumberFormat format = NumberFormat.getInstance(current);
        Number number = null;
        try {
            number = format.parse(priceNum);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return number.doubleValue();
    }

    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();

            /*
             * TODO: вместо этого нужно проверить developerPayload
             * покупки, чтобы убедиться, что это правильная транзакция.
             */

        return true;
    }

    /**
     * Mandatory. View that was created as home view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before anything else here because the helper calls below read it.
        activity = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_tab1, container, false);
        // Binding must come before any field access; the view fields are null until this returns.
        ButterKnife.bind(this, rootView);

        tinyDB = new TinyDB(activity);

        userInfo = Constants.takeUserInfo(getActivity());

        databaseHelper = new DatabaseHelper(getActivity());

        // Making both title colors transparent hides the collapsing toolbar's title whether it is
        // expanded or collapsed.
        collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.transparent));
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.transparent));

        //prevent screen auto turn off
        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // Created here but acquired only by showLoading, so the screen stays on only while a run
        // is in progress.
        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");

        ViewTreeObserver vto = relRow1.getViewTreeObserver();
        // Fires once: the listener removes itself on the first global layout and then gives
        // mainView one pixel of bottom padding.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                relRow1.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                mainView.setPadding(0, 0, 0, 1);

            }
        });

        // An empty picture URL skips the Glide load and keeps the view's default image.
        if (userInfo.getUserPicture().length() > 0) {
            Glide.with(getActivity())
                    .load(userInfo.getUserPicture())
                    .crossFade()
                    .into(imgProfilePic);
        }

        // The rings are styled before any run can start, so startChecking below finds them ready.
        prepareLoading();

        // Shows the stored counts at once; a finished run calls putTexts again with fresh data.
        putTexts();

        //check whether data retrieved or not.
        //If retrieved, only retrive additional user info
        if (!tinyDB.getBoolean("isDataRetrievedFirstTime")) {
            //schedule notification for update and notifying
            scheduleNotification();
            // The overlay goes up before startChecking checks the network, so the first launch
            // opens on the loading screen.
            showLoading();
            startChecking();
        } else {
            // Returning users get only the profile counts refreshed; the detailed lists come from
            // the database as stored.
            updateUserInfo();
        }

        // Written on every view creation, whichever branch ran above.
        tinyDB.putBoolean("isTaskDone", true);

        // Slide images and descriptions are keyed by the localized row title. Two titles that
        // resolve to the same text would share one entry, and HashMap order decides the slide
        // order.
        HashMap<String,Integer> file_maps = new HashMap<String, Integer>();
        file_maps.put(getResources().getString(R.string.mostActiveFollowers),R.drawable.most_active_img);
        file_maps.put(getResources().getString(R.string.ghostFollowers),R.drawable.ghost_img);
        file_maps.put(getResources().getString(R.string.secretAdmirers),R.drawable.secret_admirers_img);
        file_maps.put(getResources().getString(R.string.unfollowers),R.drawable.unfollowers_img);
        file_maps.put(getResources().getString(R.string.notFollowingBack),R.drawable.not_following_img);
        file_maps.put(getResources().getString(R.string.mutualFollowers),R.drawable.mutual_img);


        HashMap<String,String> descrMap = new HashMap<String,String>();
        descrMap.put(getResources().getString(R.string.mostActiveFollowers),getResources().getString(R.string.mostActiveDescr));
        descrMap.put(getResources().getString(R.string.ghostFollowers),getResources().getString(R.string.ghostFollowersDescr));
        descrMap.put(getResources().getString(R.string.secretAdmirers),getResources().getString(R.string.secretAdmirersDescr));
        descrMap.put(getResources().getString(R.string.unfollowers),getResources().getString(R.string.unfollowersDescr));
        descrMap.put(getResources().getString(R.string.notFollowingBack),getResources().getString(R.string.notFollowingBackDescr));
        descrMap.put(getResources().getString(R.string.mutualFollowers),getResources().getString(R.string.mutualFollowersDescr));

        // Each slide gets its description, title and drawable, plus a bundle whose "extra" value
        // is the title.
        for(String name : file_maps.keySet()){
            CustomSliderLayout textSliderView = new CustomSliderLayout(getActivity());
            textSliderView
                    .description(descrMap.get(name))
                    .title(name)
                    .image(file_maps.get(name));

            //add your extra information
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putString("extra",name);

            mDemoSlider.addSlider(textSliderView);
        }
        // Each slide stays on screen for 8000 ms.
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        mDemoSlider.setDuration(8000);

        // getArguments() returns null when no Bundle was supplied, so this fragment must be
        // created with arguments; "shouldRefresh" defaults to false.
        boolean shouldRefresh = getArguments().getBoolean("shouldRefresh", false);
        if (shouldRefresh){
            startChecking();
        }

        return rootView;
    }

    /**
     * circularProgress draws the full background ring at 100 with no text, and circularProgress2
     * draws the blue foreground, which starts at 0 and shows its percentage.
     */
    private void prepareLoading() {
        circularProgress.setProgressColor(getResources().getColor(R.color.progressBg));
        circularProgress.setProgressWidth(6);
        circularProgress.setProgressDefault(100);
        circularProgress.showProgressText(false);

        circularProgress2.setProgressColor(getResources().getColor(R.color.progressBlue));
        circularProgress2.setProgressWidth(6);
        circularProgress2.setTextColor(getResources().getColor(R.color.black));
        circularProgress2.setProgress(0);
        circularProgress2.showProgressText(true);

        circularProgress.clearAnimation();
    }

    /**
     * Online, this shows the overlay, acquires the wake lock and starts the service in the
     * foreground action with a fresh receiver. Offline, it only shows a toast and undoes the small
     * spinner and the wake lock.
     */
    private void startChecking() {
        if (CheckNetworkConnection.isNetworkAvailable(getActivity())) {
            showLoading();
            Intent intent = new Intent(getActivity(), CheckNotFollowersService.class);
            intent.setAction(ACTION.STARTFOREGROUND_ACTION);
            // new Handler() attaches to the calling thread's looper, the main thread here, so
            // onTaskFinished runs where it can touch views; each call replaces the previous
            // receiver.
            taskRefreshReceiver = new TaskRefreshReceiver(new Handler());
            taskRefreshReceiver.setReceiver(this);
            // The service reports its progress and completion back through this receiver.
            intent.putExtra("receiver", taskRefreshReceiver);
            getActivity().startService(intent);
        } else {
            Toast.makeText(getActivity(),getResources().getString(R.string.internetIsOff),Toast.LENGTH_SHORT).show();
            hideSimpleLoading();
            // No run starts, so none will end it: the screen may sleep again.
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
    }

    /**
     * Acts only when the icon is hidden, so calling it when no spinner is showing changes nothing.
     */
    private void hideSimpleLoading() {
        if (imgRefresh.getVisibility() == View.GONE) {
            refreshProgress.setVisibility(View.GONE);
            refreshProgress.setActivated(false);
            imgRefresh.setVisibility(View.VISIBLE);
        }
    }

    /***
     * Refreshes follower, following and post counts and the profile picture
     */
    private void updateUserInfo() {
        // Offline, nothing happens and the stored counts stay.
        if (CheckNetworkConnection.isNetworkAvailable(getActivity())) {
            InstaConn instaConn = new InstaConn();
            instaConn.setInstaConnListener(new InstaConn.InstaConnListener() {
                @Override
                public void onTaskFinished(String result, int statusCode) {
                    // InstaConn signals failure with the literal result "error", in which case
                    // nothing is saved.
                    if (!result.equals("error")) {
                        JSONObject jsonObject = ConvertJSON.convertStringToJson(result);
                        int followers = 0;
                        int following = 0;
                        int posts = 0;
                        try {
                            // getJSONObject throws when a section is missing, while optInt returns
                            // 0 when only "count" is missing; so {"followed_by":{}} gives 0
                            // followers, but a missing "media" section aborts the whole update.
                            followers = jsonObject.getJSONObject("followed_by").optInt("count");
                            following = jsonObject.getJSONObject("follows").optInt("count");
                            posts = jsonObject.getJSONObject("media").optInt("count");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Without all three counts the stored ones are kept.
                            return;
                        }
                        // optString returns an empty string when the key is absent, and that empty
                        // value is what gets saved.
                        String picture = jsonObject.optString("profile_pic_url");
                        Constants.saveAdditionalData(getActivity(), picture, followers, following, posts);
                        //update userinfo
                        userInfo = Constants.takeUserInfo(getActivity());
                    }
                }
            });
            instaConn.retrieveUserProfileInfo(userInfo.getUserId(), getActivity().getApplicationContext());
        }
    }

    /***
     * Add "+{value}" text to the views
     */
    private void putTexts() {
        // Comments come from tinyDB, while likes and every row count come from databaseHelper.
        int commentsCount = tinyDB.getInt("commentsCount");

        txtUsername.setText(userInfo.getUserName());
        txtFollowers.setText(String.valueOf(userInfo.getFollowers()));
        txtFollowing.setText(String.valueOf(userInfo.getFollowing()));
        txtComments.setText(String.valueOf(commentsCount));
        txtLikes.setText(String.valueOf(databaseHelper.getLikesSize()));

        // Each row count is the size of the matching list currently in the database.
        int newMostActive = databaseHelper.getAllMostActiveSorted().size();
        int newGhostFollowers = databaseHelper.getAllGhosts().size();
        int newSecretAdmirers = databaseHelper.getAllSecretAdmirers().size();
        int newNotFollowers = databaseHelper.getAllNotFollowing().size();
        int newMutualFollowers = databaseHelper.getAllMutualFollowers().size();

        // The counts just shown are stored under last* keys in tinyDB.
        tinyDB.putInt("lastMostActiveNumber", newMostActive);
        tinyDB.putInt("lastGhostFollowersNumber", newGhostFollowers);
        tinyDB.putInt("lastSecretAdmirersNumber", newSecretAdmirers);
        tinyDB.putInt("lastNotFollowersNumber", newNotFollowers);
        tinyDB.putInt("lastMutualFollowersNumber", newMutualFollowers);

        // The badges read "+N" and show the total, so "+0" appears when a list is empty.
        imgRow1_6.setText("+"+String.valueOf(newMostActive));
        imgRow2_6.setText("+"+String.valueOf(newGhostFollowers));
        imgRow3_6.setText("+"+String.valueOf(newSecretAdmirers));
        // Rows 1 and 3 show only their uppercased format string, with no count.
        String row1Text = whoViewedMyProfile.toUpperCase();
        titleRow1.setText(Html.fromHtml(row1Text));
        // Example: "You have", 3 and "ghost followers" build "YOU HAVE <font
        // color='#00c217'>3</font> GHOST FOLLOWERS", which renders with a green 3. The count is
        // inserted after uppercasing, so the markup is left untouched.
        String row2Text = strYouHave.toUpperCase() + " " + "<font color='#00c217'>" + newGhostFollowers+"</font> "+
                ghostFollowers.toUpperCase();
        titleRow2.setText(Html.fromHtml(row2Text));

        String row3Text = whoViewedMyPhotos.toUpperCase();
        titleRow3.setText(Html.fromHtml(row3Text));

        String row5Text = strYouHave.toUpperCase() + " " + "<font color='#00c217'>" + newNotFollowers+"</font> "+
                notFollowingBack.toUpperCase();
        titleRow5.setText(Html.fromHtml(row5Text));

        String row6Text = strYouHave.toUpperCase() + " " + "<font color='#00c217'>" + newMutualFollowers+"</font> "+
                mutualFollowers.toUpperCase();
        titleRow6.setText(Html.fromHtml(row6Text));

        // Unlike the other rows, the unfollowers row is hidden entirely when its count is zero.
        int unfollowersCount = databaseHelper.getAllUnfollowers().size();
        tinyDB.putInt("lastUnfollowersNumber", unfollowersCount);
        if (unfollowersCount > 0) {
            imgRow4_6.setText("+" + String.valueOf(unfollowersCount));
            String row4Text = strYouHave.toUpperCase() + " " + "<font color='#00c217'>" + unfollowersCount+"</font> "+
                    unfollowers.toUpperCase();
            titleRow4.setText(Html.fromHtml(row4Text));
            relativeLayoutUnfollowers.setVisibility(View.VISIBLE);
            // Fewer than five unfollowers leaves empty preview slots, so the unused images are
            // blanked; with five or more, all previews stay as they are.
            if (unfollowersCount < 5) {
                validatePreviewImagesUnfollowers(unfollowersCount);
            }
        } else {
            relativeLayoutUnfollowers.setVisibility(View.GONE);
        }

        tinyDB.putInt("lastUnfollowersNumber", unfollowersCount);

        imgRow5_6.setText("+"+String.valueOf(newNotFollowers));

        imgRow6_6.setText("+"+String.valueOf(newMutualFollowers));
    }

    /***
     * Put grey previews for images that doesn't exist
     * @param unfollowersCount
     */
    private void validatePreviewImagesUnfollowers(int unfollowersCount) {
        // Slots 2 to 5 are blanked from position count+1 onward. Example: 3 blanks imgRow4_4 and
        // imgRow4_5, 1 blanks all four, and any value other than 1 to 4 changes nothing.
        switch (unfollowersCount) {
            case (1) :
                imgRow4_2.setImageResource(R.drawable.blank_bg);
                imgRow4_3.setImageResource(R.drawable.blank_bg);
                imgRow4_4.setImageResource(R.drawable.blank_bg);
                imgRow4_5.setImageResource(R.drawable.blank_bg);
                break;
            case (2) :
                imgRow4_3.setImageResource(R.drawable.blank_bg);
                imgRow4_4.setImageResource(R.drawable.blank_bg);
                imgRow4_5.setImageResource(R.drawable.blank_bg);
                break;
            case (3):
                imgRow4_4.setImageResource(R.drawable.blank_bg);
                imgRow4_5.setImageResource(R.drawable.blank_bg);
                break;
            case (4):
                imgRow4_5.setImageResource(R.drawable.blank_bg);
                break;
        }
    }

    /**
     * isAdded() drops results that arrive after the fragment is detached, when getResources() and
     * the views can no longer be used. Code 1 reports progress, code 2 completion, and other codes
     * are ignored.
     */
    @Override
    public void onTaskFinished(int resultCode, Bundle resultData) {

        if(isAdded()) {
            if (resultCode == 1) {
                Double progress = resultData.getDouble("progress");

                // Rounding to the nearest integer gives, for example, 42.7 → 43 and 99.6 → 100.
                int percent = (int) Math.round(progress);

                // Since percent is an integer, "> 99" below matches the same values as ">= 100":
                // at 100 or more the ring is pinned at 100 and the text switches to the finishing
                // message.
                if (percent >= 100) {
                    circularProgress2.setProgress(100);
                }

                if (percent > 99)   {
                    textView4.setText(getResources().getString(R.string.finishingTask));
                } else {
                    // Below 100, the ring moves only while the overlay is showing, and 0 is
                    // ignored so a restarted run does not snap back to empty.
                    if (avloading.getVisibility() == View.VISIBLE && percent > 0) {
                        circularProgress2.setProgress(percent);
                    }
                }
            } else if (resultCode == 2) {
                // The overlay is hidden first, then putTexts redraws every count from the database
                // the service has just filled.
                endRefreshTask();
                putTexts();
            }
        }
    }



    /***
     * Fetching finished. Hide loading views, show mainView, release wakelock
     */
    private void endRefreshTask() {
        hideLoading();
        hideSimpleLoading();
        mWakeLock.release();
    }

    /**
     * Tells the host SubsActivity that loading has stopped; the cast fails with any other host
     * activity.
     */
    private void hideLoading() {
        avloading.setVisibility(View.GONE);
        mDemoSlider.setVisibility(View.GONE);
        mainView.setVisibility(View.VISIBLE);
        htab_tabs.setVisibility(View.VISIBLE);
        ((SubsActivity)activity).setLoading(false);
    }

    /***
     * Fetching is going on. Hide mainView, displays loading, acquire wakelock
     */
    private void showLoading() {
        ((SubsActivity)activity).setLoading(true);
        // Both the default and the current value are reset so each run's ring starts empty.
        circularProgress2.setProgressDefault(0);
        circularProgress2.setProgress(0);
        avloading.setVisibility(View.VISIBLE);
        mDemoSlider.setVisibility(View.VISIBLE);
        textView4.setText(getResources().getString(R.string.loading));
        mainView.setVisibility(View.GONE);
        htab_tabs.setVisibility(View.GONE);
        // The icon stays hidden until hideSimpleLoading, which restores it only because it finds
        // it GONE.
        imgRefresh.setVisibility(View.GONE);
        // The isHeld check prevents a second acquire when a run is restarted while one is in
        // progress.
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    /***
     * Part of Android Alarm Manager functionality.
     * Scheduling services which will run and check followers and send notifications
     */
    public void scheduleNotification() {

        // Three broadcasts go to Receiver, each told apart by its request code.
        // FLAG_UPDATE_CURRENT updates the extras of an existing PendingIntent with the same code,
        // so calling this again replaces the alarms rather than adding new ones.
        Intent intentMorning = new Intent(getActivity(), Receiver.class);//
        intentMorning.putExtra("type", "update");
        intentMorning.putExtra("time", "morning");
        PendingIntent pendingIntentMorning = PendingIntent.getBroadcast(getActivity(),
                Constants.NOTIFICATION_REMINDER_MORNING, intentMorning,
                PendingIntent.FLAG_UPDATE_CURRENT);


        Intent intentEvening = new Intent(getActivity(), Receiver.class);//
        intentEvening.putExtra("type", "update");
        intentEvening.putExtra("time", "evening");
        PendingIntent pendingIntentEvening = PendingIntent.getBroadcast(getActivity(),
                Constants.NOTIFICATION_REMINDER_EVENING, intentEvening,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intentNotification = new Intent(getActivity(), Receiver.class);//
        intentNotification.putExtra("type", "notify");
        PendingIntent pendingIntentNotification = PendingIntent.getBroadcast(getActivity(),
                Constants.NOTIFICATION_NEW_INFO, intentNotification,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarm = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

        // The daily times are set on today's date; AlarmManager fires a start time already past at
        // once. Example: called at 14:00, the 11:00 alarm fires immediately and then daily, while
        // the 19:00 one first fires this evening.
        Calendar calendarEvening = Calendar.getInstance();
        calendarEvening.set(Calendar.HOUR_OF_DAY, 19);
        calendarEvening.set(Calendar.MINUTE, 0);
        calendarEvening.set(Calendar.SECOND, 0);

        Calendar calendarMorning = Calendar.getInstance();
        calendarMorning.set(Calendar.HOUR_OF_DAY, 11);
        calendarMorning.set(Calendar.MINUTE, 0);
        calendarMorning.set(Calendar.SECOND, 0);

        // The "notify" alarm starts seven days from now at 15:00 and then repeats every seven
        // days.
        Calendar calendarWeekly = Calendar.getInstance();
        calendarWeekly.add(Calendar.DATE, 7);
        calendarWeekly.set(Calendar.HOUR_OF_DAY, 15);
        calendarWeekly.set(Calendar.MINUTE, 0);
        calendarWeekly.set(Calendar.SECOND, 0);


        // RTC_WAKEUP uses wall-clock time and wakes the device when each alarm is due.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendarMorning.getTime().getTime(), AlarmManager.INTERVAL_DAY, pendingIntentMorning);
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendarEvening.getTime().getTime(), AlarmManager.INTERVAL_DAY, pendingIntentEvening);
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendarWeekly.getTime().getTime(), AlarmManager.INTERVAL_DAY * 7, pendingIntentNotification);
    }

    /**
     * Formats the current date as zero-padded year-month-day for the metrics event, after printing
     * the raw time to standard output.
     */
    public String getCurrentDate() {
        Calendar c = Calendar.getInstance();

        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = df.format(c.getTime());

        return formattedDate;
    }

    /**
     * Maps each currency to one locale that uses it; later locales with the same currency
     * overwrite earlier ones in the map, and locales whose currency lookup throws are skipped.
     */
    static class Utils {
        public static SortedMap<Currency, Locale> currencyLocaleMap;

        static {
            // Ordering by currency code makes the map independent of Currency's own equality, so
            // two instances with the same code share one entry.
            currencyLocaleMap = new TreeMap<Currency, Locale>(new Comparator<Currency>() {
                public int compare(Currency c1, Currency c2) {
                    return c1.getCurrencyCode().compareTo(c2.getCurrencyCode());
                }
            });
            for (Locale locale : Locale.getAvailableLocales()) {
                try {
                    Currency currency = Currency.getInstance(locale);
                    currencyLocaleMap.put(currency, locale);
                } catch (Exception exc) {
                    // Locale not found
                }
            }
        }

        /**
         * Gets the currency's symbol based on the passed currency code
         *
         * @param currencyCode (e.g. The Euro Dollar Code is "EUR" The Great Britain Dollar Code is "GBP" The USA Dollar Code is "USD")
         * @return The respective currency's symbol (e.g. "€" for EUR, "$" for USD, £ for GBP)
         */
        public static String getCurrencySymbol(String currencyCode) {
            // Currency.getInstance throws for a code that is not a valid ISO 4217 code. The symbol
            // is written as in the mapped locale, so it is the local symbol rather than the
            // default locale's form.
            Currency currency = Currency.getInstance(currencyCode);
            System.out.println(currencyCode + ":-" + currency.getSymbol(currencyLocaleMap.get(currency)));
            return currency.getSymbol(currencyLocaleMap.get(currency));
        }
    }
}
