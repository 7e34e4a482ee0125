package com.fenvafen.instaapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Small typed store over the app's default SharedPreferences (the same file Constants keeps the
 * session in). Puts use apply(): readers see the value at once, the file is written after.
 */
public class TinyDB {

    private SharedPreferences preferences;

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * 0 when the key is not set.
     */
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * false when the key is not set.
     */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * "" when the key is not set.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Doubles are kept as their decimal text; defaultValue when the key is not set or unreadable.
     */
    public double getDouble(String key, double defaultValue) {
        String number = preferences.getString(key, null);
        if (number == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void putDouble(String key, double value) {
        preferences.edit().putString(key, String.valueOf(value)).apply();
    }

    /**
     * The list is kept as a JSON array of strings; an empty list when the key is not set.
     */
    public ArrayList<String> getListString(String key) {
        ArrayList<String> list = new ArrayList<>();
        String stored = preferences.getString(key, null);
        if (stored != null) {
            try {
                JSONArray array = new JSONArray(stored);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public void putListString(String key, ArrayList<String> stringList) {
        JSONArray array = new JSONArray();
        for (String value : stringList) {
            array.put(value);
        }
        preferences.edit().putString(key, array.toString()).apply();
    }

    /**
     * Removes every key of the default preferences.
     */
    public void clear() {
        preferences.edit().clear().apply();
    }
}
