package com.fenvafen.instaapi.mapper;

import org.json.JSONException;
import org.json.JSONObject;

public class ConvertJSON {

    /**
     * Parses a response body. Never returns null: a null, empty or malformed body gives an empty
     * JSONObject, so optString("status") and the like read as missing.
     */
    public static JSONObject convertStringToJson(String text) {
        if (text != null) {
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }
}
