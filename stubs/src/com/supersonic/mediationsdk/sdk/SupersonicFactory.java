/*
 * Stand-in for the Supersonic mediation SDK's factory (com.supersonic.mediationsdk.sdk.SupersonicFactory): the ad
 * service is not served here; it hands out the one stand-in Supersonic agent of the process.
 */
package com.supersonic.mediationsdk.sdk;

public class SupersonicFactory {

    private static Supersonic instance;

    public static synchronized Supersonic getInstance() {
        if (instance == null) {
            instance = new Supersonic();
        }
        return instance;
    }
}
