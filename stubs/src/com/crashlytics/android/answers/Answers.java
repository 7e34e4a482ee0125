/*
 * Stand-in for the Fabric Answers analytics kit (com.crashlytics.android.answers.Answers): not served here;
 * events are only recorded in a list and logged with android.util.Log. Nothing is sent anywhere.
 */
package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Answers extends Kit {

    private static final String TAG = "Answers";

    /** Used when no Answers kit was started with Fabric; it records into the same list. */
    private static final Answers unstarted = new Answers();

    /** Every logged event of this process, in order, as its text. */
    private static final List<String> events = new ArrayList<String>();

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

    /**
     * Returns the events logged so far, oldest first (e.g. "CustomEvent{name=..., attributes={...}}").
     */
    public List<String> getLoggedEvents() {
        synchronized (events) {
            return Collections.unmodifiableList(new ArrayList<String>(events));
        }
    }

    private void record(AnswersEvent<?> event) {
        String text = event.toString();
        synchronized (events) {
            events.add(text);
        }
        Log.d(TAG, text);
    }
}
