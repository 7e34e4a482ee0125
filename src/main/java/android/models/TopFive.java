package android.models;

import org.json.JSONObject;

/**
 * The "share top five" row of the visitors list. It carries no data of its own: the five users
 * are taken from the list when the row is tapped.
 */
public class TopFive extends BaseObject {

    @Override
    public JSONObject serialize() {
        return new JSONObject();
    }

    @Override
    public void deserialize(JSONObject json) {
        // Nothing to read: the row has no fields.
    }
}
