/*
 * Stand-in for the Supersonic mediation SDK's agent (com.supersonic.mediationsdk.sdk.Supersonic): the ad service
 * is not served here. Init checks its arguments and reports success or failure through the listener, showing
 * the offerwall always reports that no offer can be shown, and no credits are ever made up: credits reach the
 * app only through the listener.
 */
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.mediationsdk.logger.SupersonicError;

public class Supersonic {

    private static final String TAG = "Supersonic";

    /** Error codes of this stand-in. */
    static final int ERROR_CODE_INIT_FAILED = 508;
    static final int ERROR_CODE_NO_OFFERS = 509;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OfferwallListener listener;
    private boolean offerwallAvailable;

    Supersonic() {
    }

    public void setOfferwallListener(OfferwallListener listener) {
        this.listener = listener;
    }

    /**
     * Reports onOfferwallInitSuccess (the offerwall is then available) or onOfferwallInitFail when the
     * activity or app key is missing. The listener is called later on the main thread, as after a real init.
     */
    public void initOfferwall(Activity activity, String appKey, String userId) {
        final SupersonicError error;
        if (activity == null) {
            error = new SupersonicError(ERROR_CODE_INIT_FAILED, "Init Fail - activity is null");
        } else if (TextUtils.isEmpty(appKey)) {
            error = new SupersonicError(ERROR_CODE_INIT_FAILED, "Init Fail - appKey is empty");
        } else {
            error = null;
        }
        Log.d(TAG, "initOfferwall userId=" + userId + " clientSideCallbacks="
                + SupersonicConfig.getConfigObj().getClientSideCallbacks());
        handler.post(new Runnable() {
            @Override
            public void run() {
                offerwallAvailable = error == null;
                if (listener == null) {
                    return;
                }
                if (error == null) {
                    listener.onOfferwallInitSuccess();
                } else {
                    listener.onOfferwallInitFail(error);
                }
            }
        });
    }

    public boolean isOfferwallAvailable() {
        return offerwallAvailable;
    }

    /**
     * No offer can be shown here: reports onOfferwallShowFail on the main thread.
     */
    public void showOfferwall() {
        final SupersonicError error = offerwallAvailable
                ? new SupersonicError(ERROR_CODE_NO_OFFERS, "Show Fail - no offers to show")
                : new SupersonicError(ERROR_CODE_INIT_FAILED, "Show Fail - offerwall is not initialized");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onOfferwallShowFail(error);
                }
            }
        });
    }

    public void onResume(Activity activity) {
        Log.d(TAG, "onResume " + activity.getClass().getSimpleName());
    }

    public void onPause(Activity activity) {
        Log.d(TAG, "onPause " + activity.getClass().getSimpleName());
    }
}
