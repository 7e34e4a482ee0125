/*
 * Stand-in for the Crashlytics crash-reporting kit (com.crashlytics.android.Crashlytics): not served here;
 * it is only a kit that Fabric records. No crash reports are collected or sent.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
