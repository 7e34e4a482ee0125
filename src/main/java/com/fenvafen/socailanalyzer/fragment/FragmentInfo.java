/*
 * An AppCompatActivity with three actions: two rows both open this app's store listing, and a
 * log-out button asks for confirmation before wiping stored user data and restarting the app from
 * its launch activity. onCreate has to run first, because it sets activity, userInfo and tinyDB,
 * which the handlers use. Log-out carries only the isSubscribed flag across the wipe: it reads the
 * flag before the stores are cleared and writes it back afterwards.
 */
package com.fenvafen.socailanalyzer.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvafen.instaapi.SettingsManager;
import com.fenvafen.admires.R;
import com.fenvafen.instaapi.CheckNetworkConnection;
import com.fenvafen.instaapi.Constants;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaapi.models.UserInfo;
import com.fenvafen.socailanalyzer.db.DatabaseHelper;

public class FragmentInfo extends AppCompatActivity {


    CharSequence[] likeType;

    private int selectedType = 0;

    private UserInfo userInfo;

    TinyDB tinyDB;

    boolean is24HourFormat;
    boolean isAutoResumingTask;

    private Activity activity;


    @OnClick(R.id.relRow1)
    public void relRow1Clicked(View view) {

        rateApp();


    }

    @OnClick(R.id.relRow2)
    public void relRow2Clicked(View view) {

        rateApp();
    }

    @OnClick(R.id.btnLogOut)
    public void logOutClicked(View view) {

        showDialogAlert();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_info_analyzer);

        // Binding has to follow setContentView, so the generated binder can find relRow1, relRow2
        // and btnLogOut and attach their click handlers.
        ButterKnife.bind(this);

        // activity aliases this, so the anonymous listener and helper calls can reach the activity
        // without a qualified this.
        activity = this;


        userInfo = Constants.takeUserInfo(activity);
        tinyDB = new TinyDB(activity);

        // The up arrow this enables arrives as android.R.id.home in onOptionsItemSelected, which
        // finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * Opens the store listing through a market: URI, else the store's web page. Nothing is
     * attempted without a network connection, and a toast is shown if no app handles either.
     */
    public void rateApp() {
        String packageName = activity.getPackageName();

        if (CheckNetworkConnection.isNetworkAvailable(activity)) {
            packageName = "market://details?id=" + packageName;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(packageName));
            // If no app handles the market URI, the same intent is retried with the store's https
            // page, which a browser can open.
            if (!MyStartActivity(intent)) {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                if (!MyStartActivity(intent)) {
                    Toast.makeText(activity,
                            "Could not open Android market, please install the market app.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(activity, getResources().getString(R.string.internetIsOff), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ActivityNotFoundException is turned into false, so rateApp can try the next URI instead of
     * crashing.
     */
    private boolean MyStartActivity(Intent aIntent) {
        try {
            startActivity(aIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public void showDialogAlert() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button acts. The negative button does nothing, and the dialog
                // dismisses itself on either button.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        logOutFromAccount();

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        String yes = getResources().getString(R.string.yes);
        String no = getResources().getString(R.string.no);
        String message = getResources().getString(R.string.logout_message);
        String title = getResources().getString(R.string.logout_title);

        builder.setMessage(message).setTitle(title).setPositiveButton(yes, dialogClickListener)
                .setNegativeButton(no, dialogClickListener).show();

    }

    //sign out from account
    private void logOutFromAccount() {

        // The flag must be read first, because clearApplicationData below empties TinyDB and would
        // otherwise lose the subscription state.
        boolean isSubscribed = tinyDB.getBoolean("isSubscribed");

        Constants.deleteAll(activity);

        final DatabaseHelper databaseHelper = new DatabaseHelper(activity);
        databaseHelper.clearAllData();

        clearApplicationData();

        SettingsManager.sharedManager(getApplicationContext()).clear();

        // Writing the flag back after every clear keeps the subscription state across log-out.
        tinyDB.putBoolean("isSubscribed",isSubscribed);

        // FLAG_ACTIVITY_CLEAR_TOP brings the launch activity to the top and removes activities
        // above it if it is already in the task, so the app starts again from its entry screen.
        final Intent i = getBaseContext().getPackageManager().
                getLaunchIntentForPackage( getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

    }

    public void clearApplicationData() {
        // commit writes synchronously, so the user_info preferences are empty before the restart
        // intent is sent.
        final SharedPreferences editor = getSharedPreferences("user_info", MODE_PRIVATE);
        editor.edit().clear().commit();

        TinyDB tinyDB = new TinyDB(this);
        tinyDB.clear();

    }

    private void changeStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(activity.getResources().getColor(color));
        }
    }

    /**
     * The home case only finishes the activity. The super call still runs for every item, and its
     * result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
