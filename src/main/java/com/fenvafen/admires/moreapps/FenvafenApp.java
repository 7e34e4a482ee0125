package com.fenvafen.admires.moreapps;

import android.models.BaseObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the more-apps list as the backend sends it:
 * {"id", "name", "description", "icon_url", "link"}.
 */
public class FenvafenApp extends BaseObject {

    private String id;
    private String name;
    private String description;
    private String iconUrl;
    private String link;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLink() {
        return link;
    }

    @Override
    public JSONObject serialize() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
            json.put("description", description);
            json.put("icon_url", iconUrl);
            json.put("link", link);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void deserialize(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        description = json.optString("description");
        iconUrl = json.optString("icon_url");
        link = json.optString("link");
    }
}
