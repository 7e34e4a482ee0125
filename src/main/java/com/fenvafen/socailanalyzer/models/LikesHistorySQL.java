/*
 * Plain data holder for one like record: a media id, the liking user's numeric id and name, their
 * profile picture and a thumbnail URL. The no-argument constructor leaves every string null and
 * userId 0, so the fields are filled through the setters. The five-argument constructor sets all
 * of them at once, in the order mediaId, userId, userName, profilePic, thumbUrl, which differs
 * from the field order.
 */
package com.fenvafen.socailanalyzer.models;

public class LikesHistorySQL {

    private String mediaId;
    private String profilePic;
    private String thumbUrl;
    private long userId;
    private String userName;

    public LikesHistorySQL()
    {

    }

    public LikesHistorySQL(String mediaId, long userId, String userName,String profilePic,String thumbUrl)
    {
        this.mediaId = mediaId;
        this.userId = userId;
        this.userName = userName;
        this.profilePic = profilePic;
        this.thumbUrl = thumbUrl;

    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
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
}
