/*
 * Static helper that checks only the active network to say whether the device can currently reach
 * a network.
 */
package com.fenvafen.instaapi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetworkConnection {

    /**
     * True when the device has an active network that is connected (or connecting).
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null; the device is then treated as offline.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as available, so true does not mean a request
        // will get through yet.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
