/*
 * Stand-in for the Fabric Answers event base type (com.crashlytics.android.answers.AnswersEvent): not served
 * here; it only holds an event's custom attributes so Answers can record them.
 */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the custom attributes of an event in the order they were put.
 *
 * @param <T> the event type, returned by the putters for chaining
 */
public abstract class AnswersEvent<T extends AnswersEvent<T>> {

    final Map<String, Object> customAttributes = new LinkedHashMap<String, Object>();

    public T putCustomAttribute(String key, String value) {
        customAttributes.put(key, value);
        return self();
    }

    public T putCustomAttribute(String key, Number value) {
        customAttributes.put(key, value);
        return self();
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
