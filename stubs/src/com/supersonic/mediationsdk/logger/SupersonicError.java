/*
 * Stand-in for the Supersonic mediation SDK's error (com.supersonic.mediationsdk.logger.SupersonicError): the ad
 * service is not served here; it only carries the code and message the stand-in Supersonic reports.
 */
package com.supersonic.mediationsdk.logger;

public class SupersonicError {

    private final int errorCode;
    private final String errorMessage;

    public SupersonicError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ", errorMessage:" + errorMessage;
    }
}
