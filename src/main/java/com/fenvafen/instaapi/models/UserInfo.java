/*
 * Holds the signed-in account's session, credentials and profile counts as plain fields that
 * callers fill through setters; nothing is checked or converted, so a value read back is the one
 * last set, or null or 0 if it was never set.
 */
package com.fenvafen.instaapi.models;

/**
 * The signed-in account as kept by Constants.saveUserInfo / takeUserInfo: session cookie and token,
 * credentials, and the profile picture and counts stored by saveAdditionalData.
 */
public class UserInfo {
    private String cookie;
    private String token;
    /**
     * Receiver reads an empty userId as no user signed in and calls length() on it, so a stored
     * account should carry a non-null value here.
     */
    private String userId;
    private String userName;
    private String userPass;
    private String guid;
    private String userPicture;
    /**
     * The counts stay 0 until a caller sets them.
     */
    private int followers;
    private int following;
    private int media;

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPass() {
        return userPass;
    }

    public void setUserPass(String userPass) {
        this.userPass = userPass;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getUserPicture() {
        return userPicture;
    }

    public void setUserPicture(String userPicture) {
        this.userPicture = userPicture;
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public int getFollowing() {
        return following;
    }

    public void setFollowing(int following) {
        this.following = following;
    }

    public void setMedia(int media) {
        this.media = media;
    }
}
