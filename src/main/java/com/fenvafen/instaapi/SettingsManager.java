/*
 * Keeps settings and profile values in the private "user_info" SharedPreferences file, behind a
 * singleton that is created on first use. Each setter writes one key and calls commit, so the
 * value is on disk when the call returns. Each getter supplies a default for a missing key: "" for
 * strings, -1 for the two timestamps, 1 for saveClicked, true for isFirstStart and saveSound, and
 * false for the other flags. The list of opened visitor usernames is kept in a separate TinyDB
 * store, which clear does not touch.
 */
package com.fenvafen.instaapi;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class SettingsManager {
	public static String APP_INSTAGRAM_ID = "YOUR_INSTAGRAM_ACCOUNT_ID";
	public static int SAVE_COST = 1;
	/**
	 * manager is the single shared instance. tinyDB is static as well, and sharedManager replaces
	 * it on every call.
	 */
	private static SettingsManager manager;
	private static TinyDB tinyDB;
	private SharedPreferences preferences;

	/**
	 * Only the context from the first sharedManager call reaches this constructor. Later contexts
	 * never change which preferences object is used.
	 */
	private SettingsManager(Context context) {
		preferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	/**
	 * The instance is built only once. A new TinyDB is made from the given context on every call,
	 * so the opened-users methods use the store from the most recent caller's context.
	 */
	public static SettingsManager sharedManager(Context context) {
		if (manager == null) {
			manager = new SettingsManager(context);
		}
		tinyDB = new TinyDB(context);
		return manager;

	}

	public String getAccessToken() {
		return preferences.getString("access_token", "");
	}

	/**
	 * The stored token is returned, so the call can feed straight into an assignment.
	 */
	public String setAccessToken(String token) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("access_token", token);
		editor.commit();
		return token;
	}

	public String getUserId() {
		return preferences.getString("userId", "");
	}

	public void setUserId(String userId) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("userId", userId);
		editor.commit();
	}

	public String getAmazonUserId() {
		return preferences.getString("amazon_user_id", "");
	}

	public void setAmazonUserId(String amazon_user_id) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("amazon_user_id", amazon_user_id);
		editor.commit();
	}

	public String getPicUrl() {
		return preferences.getString("picUrl", "");
	}

	public void setPicUrl(String picUrl) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("picUrl", picUrl);
		editor.commit();
	}

	public String getUsername() {
		return preferences.getString("username", "");
	}

	public void setUsername(String username) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("username", username);
		editor.commit();
	}

	public String getFullName() {
		return preferences.getString("full_name", "");
	}

	public void setFullName(String full_name) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("full_name", full_name);
		editor.commit();
	}

	public String getWebsite() {
		return preferences.getString("website", "");
	}

	public void setWebsite(String website) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("website", website);
		editor.commit();
	}

	public String getBio() {
		return preferences.getString("bio", "");
	}

	public void setBio(String bio) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("bio", bio);
		editor.commit();
	}

	/**
	 * This stays true until setFirstStart(false) is stored, and it reads true again after clear.
	 */
	public boolean isFirstStart() {
		return preferences.getBoolean("isFirstStart", true);
	}

	public void setFirstStart(boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isFirstStart", value);
		editor.commit();
	}

	public boolean needSaveSound() {
		return preferences.getBoolean("saveSound", true);
	}

	public void setNeedSaveSound(boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("saveSound", value);
		editor.commit();
	}

	public boolean isProVersion() {
		return preferences.getBoolean("proVersion", false);
	}

	public void setProVersion(boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("proVersion", value);
		editor.commit();
	}

	/**
	 * The count starts at 1 when it has never been set.
	 */
	public int getSaveClicked() {
		return preferences.getInt("saveClicked", 1);
	}

	public void setSaveClicked(int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("saveClicked", value);
		editor.commit();
	}

	public boolean isAppLikeAccepted() {
		return preferences.getBoolean("appLikeAccepted", false);
	}

	public void setAppLikeAccepted(boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("appLikeAccepted", value);
		editor.commit();
	}

	public boolean isAppFollowed() {
		return preferences.getBoolean("isAppFollowed", false);
	}

	public void setAppFollowed(boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isAppFollowed", value);
		editor.commit();
	}

	public void setShowSaveAlert(boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("showSaveAlert", value);
		editor.commit();
	}

	/**
	 * Every key in user_info is removed, so each getter goes back to its default, for example -1
	 * for getLastUpdateDate. The TinyDB opened-users list is kept.
	 */
	public void clear() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * -1 means no date has ever been stored.
	 */
	public long getLastUpdateDate() {
		return preferences.getLong("lastUpdateDate", -1);
	}

	public void setLastUpdateDate(long date) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("lastUpdateDate", date);
		editor.commit();
	}

	/**
	 * Matching uses String equality, so it is case-sensitive. A missing list gives false.
	 */
	public boolean isUserOpened(String username) {
		boolean isOpened = false;
		if (tinyDB.getListString("openedVisitorsList") != null) {
			ArrayList<String> opendUsers = tinyDB.getListString("openedVisitorsList");
			if (opendUsers.contains(username)) {
				isOpened = true;
			}
		}
		return isOpened;
	}

	/**
	 * The name is appended without a duplicate check, and the whole list is written back. For
	 * example, [a] plus b becomes [a, b], and adding a again gives [a, b, a]. isUserOpened is
	 * unaffected by the repeats.
	 */
	public void addToOpenedUsersJS(String username) {
		ArrayList<String> openedUsers;
		if (tinyDB.getListString("openedVisitorsList") != null) {
			openedUsers = tinyDB.getListString("openedVisitorsList");
		} else {
			openedUsers = new ArrayList<>();
		}
		openedUsers.add(username);
		tinyDB.putListString("openedVisitorsList", openedUsers);

	}

	public String getLastUpdatedId() {
		return preferences.getString("lastUpdatedId", "");
	}

	public void setLastUpdatedId(String value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("lastUpdatedId", value);
		editor.commit();
	}

	/**
	 * -1 means no future update time has been stored.
	 */
	public long getFutureUpdate() {
		return preferences.getLong("futureUpdateDate", -1);
	}

	public void setFutureUpdate(long date) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("futureUpdateDate", date);
		editor.commit();
	}
}
