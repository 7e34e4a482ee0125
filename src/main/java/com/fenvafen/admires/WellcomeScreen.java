/*
 * Login screen: after checking for a network connection and non-blank fields, it passes the login
 * and password to InstaConn and waits for its listener. On any result other than "error" it marks
 * the task done, stores profile details from the response's "user" object through SettingsManager
 * and Constants, then opens MainScreen and closes itself; on "error" it shows a toast. isLoading
 * blocks a second sign-in while one is running. A separate permission flow writes the
 * "readPhoneStateAvailable" flag that ShareActivity reads.
 */
package com.fenvafen.admires;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvafen.instaapi.SettingsManager;
import com.fenvafen.instaapi.CheckNetworkConnection;
import com.fenvafen.instaapi.Constants;
import com.fenvafen.instaapi.InstaConn;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaapi.mapper.ConvertJSON;
import com.fenvafen.instaapi.models.UserInfo;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONException;
import org.json.JSONObject;

public class WellcomeScreen extends Activity {

    private MaterialEditText etLogin, etPass;
    private Button btn_signin;
    private TextView txtAppName;
    private AVLoadingIndicatorView loadingIndicatorView;

    private TinyDB tinyDB;
    /**
     * True from the start of signInToAccount until the listener runs; while it is set,
     * checkFieldsIsOK returns false without any toast, so extra taps do nothing.
     */
    private boolean isLoading = false;
    /**
     * Request code that onRequestPermissionsResult matches for the phone-state request.
     */
    private static final int REQUEST_PHONE_STATE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to be called before content is set, so it and the fullscreen
        // flags come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        tinyDB = new TinyDB(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wellcome_screen);

        etPass = (MaterialEditText) findViewById(R.id.etPass);
        etLogin = (MaterialEditText) findViewById(R.id.etLogin);

        loadingIndicatorView = (AVLoadingIndicatorView) findViewById(R.id.avloadingIndicatorView);

        btn_signin = (Button) findViewById(R.id.btn_signin);
        btn_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is started first, then the keyboard is hidden and the spinner shown;
                // the listener hides the spinner again.
                if ( checkFieldsIsOK() ) {
                    signInToAccount();
                    hideKeyboard();
                    loadingIndicatorView.setVisibility(View.VISIBLE);
                }
            }
        });

        Typeface typeface = Typeface.createFromAsset(getAssets(), "Multicolore.ttf");
    }

    private void hideKeyboard() {
        // Only hide the keyboard when some view has focus
        View view =  getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns true only when a network is available, no sign-in is running and both fields hold
     * non-blank text after trimming. The network check comes first and shows its own toast; for
     * example, a login of "  " with any password shows the fill-all-fields toast and returns
     * false.
     */
    private boolean checkFieldsIsOK() {
        boolean result = false;
        if ( !CheckNetworkConnection.isNetworkAvailable(getApplicationContext()) ) {
            showToast(getResources().getString(R.string.internetIsOff));
        } else if ( !isLoading ){
            if ( etLogin.getText().toString().trim().length() > 0 &&
                    etPass.getText().toString().trim().length() > 0 ) {
                result = true;
            } else {
                showToast( getResources().getString(R.string.fillAllFields) );
            }
        }
        return(result);
    }

    private void showToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public void signInToAccount() {
        // Set before the request starts so a second tap is rejected by checkFieldsIsOK until the
        // listener clears it.
        isLoading = true;
        InstaConn conn = new InstaConn();
        // The login is trimmed as in the emptiness check in checkFieldsIsOK; the password is sent
        // as typed, since spaces may belong to it.
        conn.loginWithResource(getApplicationContext(), etLogin.getText().toString().trim(),
                etPass.getText().toString());
        conn.setInstaConnListener(new InstaConn.InstaConnListener() {
            @Override
            public void onTaskFinished(String result, int status) {


                // View changes have to happen on the UI thread, so hiding the spinner is posted
                // there; the rest of this callback runs on whatever thread delivers the result.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        loadingIndicatorView.setVisibility(View.GONE);
                    }
                });

            // Cleared for both outcomes, so the user can try again after a failed login.
            isLoading = false;
                // Any result other than the literal "error" is treated as success and parsed as
                // JSON holding a "user" object.
                if ( !result.equals("error") ) {
                    tinyDB.putBoolean("isTaskDone", true);
                    saveData(ConvertJSON.convertStringToJson(result));
                    JSONObject jsonObject = ConvertJSON.convertStringToJson(result);
                    try {
                        JSONObject user = jsonObject.getJSONObject("user");
                        // optInt and optString fall back to 0 and an empty string for absent keys,
                        // so missing counts are stored as 0; only a missing "user" object throws,
                        // which skips saveAdditionalData while MainScreen is still opened.
                        int follower_count = user.optInt("follower_count");
                        int following_count = user.optInt("following_count");
                        int posts_count = user.optInt("media_count");
                        String ava_url = user.optString("profile_pic_url");
                        Constants.saveAdditionalData(getApplicationContext(), ava_url, follower_count,
                                following_count, posts_count);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent(WellcomeScreen.this, MainScreen.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_login),
                            Toast.LENGTH_SHORT ).show();
                }
            }
        });
    }

    /**
     * The user id comes from Constants.takeUserInfo, not from the response; picture URL, username
     * and full name come from the response's "user" object. A missing "user" throws at the first
     * setter that reads it, after the id has already been stored.
     */
    private void saveData(JSONObject jsonObject) {
        UserInfo userInfo = Constants.takeUserInfo(getApplicationContext());
        SettingsManager manager = SettingsManager.sharedManager(getApplicationContext());
        try {
            manager.setUserId(userInfo.getUserId());
            manager.setPicUrl(jsonObject.getJSONObject("user").optString("profile_pic_url"));
            manager.setUsername(jsonObject.getJSONObject("user").optString("username"));
            manager.setFullName(jsonObject.getJSONObject("user").optString("full_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks WAKE_LOCK; when it is held the shared flag is set to true, otherwise
     * requestPermission runs.
     */
    public void showPermissionRequest() {
        int permissionCheck = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WAKE_LOCK);
         if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestPermission();
        } else {
            tinyDB.putBoolean("readPhoneStateAvailable", true);
        }
    }

    /**
     * When a rationale is due, only the toast is shown and no request is made on that call;
     * otherwise READ_PHONE_STATE is requested under REQUEST_PHONE_STATE.
     */
    private void requestPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WAKE_LOCK)) {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.permission_info), Toast.LENGTH_SHORT).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_STATE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PHONE_STATE:
                // Only a single granted entry stores true; anything else, including an empty array
                // from an interrupted request, stores false.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    tinyDB.putBoolean("readPhoneStateAvailable", true);
                } else {
                    tinyDB.putBoolean("readPhoneStateAvailable", false);
                }
                break;
        }
    }
}
