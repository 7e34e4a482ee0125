/*
 * Stand-in for the Fabric SDK's kit base type (io.fabric.sdk.android.Kit): the SDK is not served here.
 * It is only the common type of the kits (Answers, Crashlytics) handed to Fabric.
 */
package io.fabric.sdk.android;

/**
 * A kit that Fabric starts. Fabric records each kit by its class.
 */
public abstract class Kit {
}
