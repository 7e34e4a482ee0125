/*
 * Stand-in for Google Cloud Messaging's client class (com.google.android.gms.gcm.GoogleCloudMessaging,
 * play-services-gcm): not served here. Only the token scope constant the app uses.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
