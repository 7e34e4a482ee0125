/*
 * Holds app-wide constants: version and signing strings, notification ids, list-filter status
 * codes, GraphQL query ids and URL templates. It also holds static helpers that keep the logged-in
 * user's session in the default SharedPreferences. takeUserInfo reads back the keys written by
 * saveUserInfo and saveAdditionalData, and fills any missing key with "" or 0. deleteAll clears
 * that whole preferences file. instagramUrl points request URLs at another base address when a
 * system property asks for one.
 */
package com.fenvafen.instaapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenvafen.instaapi.models.UserInfo;

public class Constants{
	public static final String APP_VERSION = "10.21.0";
	public static final String SIG_KEY = "YOUR_SIG_KEY";
	public static final String SIG_VERSION = "4";
	public static final int NOTIFICATION_REMINDER_MORNING = 2720;
	public static final int NOTIFICATION_REMINDER_EVENING = 2721;
	public static final int NOTIFICATION_NEW_INFO = 2722;
	public static final String LAST_USER = "LAST_USER";
	public static final String LAST_USER_FULL_INFO = "LAST_USER_FULL_INFO";

	public static final String SKU_UPGRADE_PRO = "com.fenvafen.igcleaner.upgrade.pro";


	public static final int STATUS_ALL = 0;
	public static final int STATUS_MUTUAL = 2;
	public static final int STATUS_NOT_FOLLOWING = 3;



	/**
	 * These ids fill the #queryID placeholder in the URL templates below.
	 */
	public static final String WEB_QUERY_MEDIA_ID = "17880160963012870";
	public static final String WEB_QUERY_MEDIA_COMMENTS = "17852405266163336";
	public static final String WEB_QUERY_FOLLOWERS_ID = "17851374694183129";
	public static final String WEB_QUERY_FOLLOWING_ID = "17874545323001329";
	/**
	 * #queryID and #userID appear in these strings as literal text, so a URL is usable only after
	 * they are replaced. The value of first differs by template: 5000 here, 1000 for media, and
	 * 100 for comments and followers.
	 */
	public static final String WEB_API_QUERY_MAINURL =
			"https://www.instagram.com/graphql/query/?query_id=#queryID&id=#userID&first=5000";
	public static final String WEB_API_QUERY_MEDIA_MAINURL =
			"https://www.instagram.com/graphql/query/?query_id=#queryID&id=#userID&first=1000";
	public static final String WEB_API_QUERY_COMMENTS =
			"https://www.instagram.com/graphql/query/?query_id=#queryID&first=100";
	public static final String WEB_API_QUERY_FOLLOWERS_URL =
			"https://www.instagram.com/graphql/query/?query_id=#queryID&id=#userID&first=100";

	/**
	 * Instagram hosts the app talks to. When the system property instagram.url is set (for example
	 * "http://127.0.0.1:8123"), it takes the place of the scheme and host of these URLs.
	 */
	private static final String[] INSTAGRAM_HOSTS = {
			"https://www.instagram.com", "https://i.instagram.com", "https://api.instagram.com"};

	public static String instagramUrl(String url) {
		String base = System.getProperty("instagram.url");
		if (base == null) {
			return url;
		}
		for (String host : INSTAGRAM_HOSTS) {
			if (url.startsWith(host)) {
				return base + url.substring(host.length());
			}
		}
		return url;
	}

	private String token;
	private String csrfToken;
	private String userId;
	private String userName;
	private String password;
	private String firstCookie;
	private String finalCookie;

	/**
	 * Only non-null fields are written, so a null field leaves the value stored earlier in place
	 * rather than removing it. commit writes synchronously before it returns.
	 */
	public static void saveUserInfo(UserInfo userInfo, Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (userInfo.getCookie() != null) {
			editor.putString("cookie", userInfo.getCookie());
		}

		if (userInfo.getToken() != null) {
			editor.putString("token", userInfo.getToken());
		}

		if (userInfo.getUserId() != null) {
			editor.putString("userId", userInfo.getUserId());
		}
		if (userInfo.getUserName() != null) {
			editor.putString("userName", userInfo.getUserName());
		}
		if (userInfo.getUserPass() != null) {
			editor.putString("userPass", userInfo.getUserPass());
		}

		if (userInfo.getGuid() != null) {
			editor.putString("userGuid", userInfo.getGuid());
		}
		editor.commit();
	}

	/**
	 * With a null context, a UserInfo with default fields is returned and nothing is read. The
	 * picture, follower, following and media keys are written by saveAdditionalData, not by
	 * saveUserInfo. That is why they read "" or 0 until it has run.
	 */
	public static UserInfo takeUserInfo(Context context) {
		UserInfo userInfo = new UserInfo();
		if (context != null) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			userInfo.setCookie(pref.getString("cookie", ""));
			userInfo.setToken(pref.getString("token", ""));
			userInfo.setUserName(pref.getString("userName", ""));
			userInfo.setUserId(pref.getString("userId", ""));
			userInfo.setUserPass(pref.getString("userPass", ""));
			userInfo.setUserPicture(pref.getString("userPicture", ""));
			userInfo.setFollowers(pref.getInt("userFollowers", 0));
			userInfo.setFollowing(pref.getInt("userFollowing", 0));
			userInfo.setMedia(pref.getInt("userMedia", 0));
			userInfo.setGuid(pref.getString("userGuid", ""));
		}
		return userInfo;
	}

	/**
	 * A null context makes this do nothing. All four keys are always written. Passing null to
	 * putString removes the userPicture key, so takeUserInfo then returns "" for it.
	 */
	public static void saveAdditionalData(Context context, String userPicture, int followers, int followings, int media) {
		if (context != null) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("userPicture", userPicture);
			editor.putInt("userFollowers", followers);
			editor.putInt("userFollowing", followings);
			editor.putInt("userMedia", media);
			editor.commit();
		}
	}

	/**
	 * This clears every key in the default preferences file, including keys that other code may
	 * keep there. It does not stop at the session keys above.
	 */
	public static void deleteAll(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear().commit();
	}
}
