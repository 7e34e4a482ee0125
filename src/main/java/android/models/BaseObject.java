package android.models;

import org.json.JSONObject;

/**
 * Common type of the list items. Each kind turns itself into JSON and fills itself back from it,
 * so an item can travel as a string (for example in intent extras).
 */
public abstract class BaseObject {

    public abstract JSONObject serialize();

    public abstract void deserialize(JSONObject json);
}
