/*
 * Stand-in for the Fabric Answers analytics kit (com.crashlytics.android.answers.Answers): not served here;
 * events are only logged with android.util.Log. Nothing is sent anywhere.
 */
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {

    private static final String TAG = "Answers";

    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        record(event);
    }

    public void logContentView(ContentViewEvent event) {
        record(event);
    }

    private void record(AnswersEvent<?> event) {
        Log.d(TAG, event.toString());
    }
}
