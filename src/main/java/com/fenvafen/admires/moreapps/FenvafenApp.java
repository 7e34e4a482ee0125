package com.fenvafen.admires.moreapps;

import android.models.BaseObject;

import org.json.JSONObject;

/**
 * One entry of the more-apps list as the backend sends it:
 * {"id", "name", "description", "icon_url", "link"}.
 */
public class FenvafenApp extends BaseObject {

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

    public void deserialize(JSONObject json) {
        name = json.optString("name");
        description = json.optString("description");
        iconUrl = json.optString("icon_url");
        link = json.optString("link");
    }
}
