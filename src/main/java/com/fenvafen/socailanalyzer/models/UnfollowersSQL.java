package com.fenvafen.socailanalyzer.models;

/**
 * A former follower, with the time (epoch milliseconds) the analysis found them gone.
 */
public class UnfollowersSQL {

    private long userId;
    private String userName;
    private String profilePic;
    private String fullName;
    private long unfollowTime;

    public UnfollowersSQL()
    {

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

    public long getUnfollowTime() {
        return unfollowTime;
    }

    public void setUnfollowTime(long unfollowTime) {
        this.unfollowTime = unfollowTime;
    }
}
