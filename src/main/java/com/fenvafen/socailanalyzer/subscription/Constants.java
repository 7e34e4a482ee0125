/*
 * Billing identifiers shared by IabActivity: the log tag, the purchase request code, the three
 * subscription SKUs it checks and consumes, and the error codes it passes to onIabPurchaseFailed.
 */
package com.fenvafen.socailanalyzer.subscription;

public class Constants {

    public static final String LOG_IAB = "InstaBot Pro";

    /**
     * Same value as IabActivity.RC_PURCHASE_REQUEST, which is the code the activity actually
     * passes and matches.
     */
    public static final int RC_PURCHASE_REQUEST = 10001;

    public static final String SKU_SUBSCRIPTION = "fenvafen.test.subs";

    public static final String SKU_SUBSCRIPTION_WEEKLY = "com.fenvafen.secretadmirers.oneweek";
    public static final String SKU_SUBSCRIPTION_MONTHLY = "com.fenvafen.secretadmirers.onemonth";
    public static final String SKU_SUBSCRIPTION_QUARTERLY = "com.fenvafen.secretadmirers.threemonths";




    /**
     * Passed as errornum to onIabPurchaseFailed: 101 when the store reports a failure, 102 when
     * the payload check rejects a purchase.
     */
    public static final int IAB_PURCHASE_FAILED = 101;
    public static final int IAB_PURCHASE_FAILED_PAYLOAD_PROBLEM = 102;
}
