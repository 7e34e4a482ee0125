/*
 * Stand-in for the Supersonic mediation SDK's offerwall listener (com.supersonic.mediationsdk.sdk.OfferwallListener):
 * the ad service is not served here; the stand-in Supersonic reports through it.
 */
package com.supersonic.mediationsdk.sdk;

import com.supersonic.mediationsdk.logger.SupersonicError;

public interface OfferwallListener {

    void onOfferwallInitSuccess();

    void onOfferwallInitFail(SupersonicError supersonicError);

    void onOfferwallOpened();

    void onOfferwallShowFail(SupersonicError supersonicError);

    /**
     * Called when the user earned credits.
     *
     * @return true when the app has taken the credits
     */
    boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag);

    void onGetOfferwallCreditsFail(SupersonicError supersonicError);

    void onOfferwallClosed();
}
