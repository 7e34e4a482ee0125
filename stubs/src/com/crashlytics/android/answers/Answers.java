/*
 * Stand-in for the Fabric Answers analytics kit (com.crashlytics.android.answers.Answers): not served here;
 * events are only logged with android.util.Log. Nothing is sent anywhere.
 */
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Answers extends Kit {

    private static final String TAG = "Answers";

    /** Used when no Answers kit was started with Fabric. */
    private static final Answers unstarted = new Answers();

    /**
     * Returns the Answers kit started with Fabric, or a shared one when Fabric has none.
     */
    public static Answers getInstance() {
        Answers kit = Fabric.getKit(Answers.class);
        return kit != null ? kit : unstarted;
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
