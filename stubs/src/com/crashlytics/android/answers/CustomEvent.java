/*
 * Stand-in for the Fabric Answers custom event (com.crashlytics.android.answers.CustomEvent): not served here;
 * it only holds the event name and attributes that Answers records.
 */
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {

    private final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public String toString() {
        return "CustomEvent{name=" + eventName + ", attributes=" + customAttributes + "}";
    }
}
