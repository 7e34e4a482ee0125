/*
 * Stand-in for the Supersonic ads adapter's configuration (com.supersonic.adapters.supersonicads.SupersonicConfig):
 * the ad service is not served here; it only keeps the settings the app makes.
 */
package com.supersonic.adapters.supersonicads;

public class SupersonicConfig {

    private static final SupersonicConfig configObj = new SupersonicConfig();

    private boolean clientSideCallbacks;

    private SupersonicConfig() {
    }

    public static SupersonicConfig getConfigObj() {
        return configObj;
    }

    /**
     * True: credits are handed to the app through OfferwallListener.onOfferwallAdCredited.
     */
    public void setClientSideCallbacks(boolean clientSideCallbacks) {
        this.clientSideCallbacks = clientSideCallbacks;
    }

    public boolean getClientSideCallbacks() {
        return clientSideCallbacks;
    }
}
