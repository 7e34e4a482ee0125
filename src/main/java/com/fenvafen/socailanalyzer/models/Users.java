/*
 * Plain data record of one account in the follower lists, built whole by the four-argument
 * constructor or step by step through setters; UnfollowersSQL extends it with an unfollow time.
 */
package com.fenvafen.socailanalyzer.models;

/**
 * One account in the analyzer's follower lists (followers, not following back, mutual, ghosts).
 */
public class Users {

    private long userId;
    private String userName;
    private String profilePic;
    private String fullName;

    /**
     * Leaves userId 0 and every string null until the setters fill them; UnfollowersSQL's
     * constructor starts from this one.
     */
    public Users()
    {

    }

    public Users(long userId, String userName, String profilePic, String fullName)
    {
        this.userId = userId;
        this.userName = userName;
        this.profilePic = profilePic;
        this.fullName = fullName;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
}
