/*
 * Plain data holder with getters and setters and no logic of its own. Fields a caller does not set
 * keep Java defaults (0 or null). The eight-argument constructor fills every field except
 * likesAndCommentCount, which only its setter changes.
 */
package com.fenvafen.db;

/**
 * One row of DBHandler's visitors store: a user with like and comment counts. Rows of the
 * followers list (users_list) only fill id, userId and username.
 */
public class Users {

    /**
     * An int key, separate from userId, which is a string.
     */
    private int id;
    private String userId;
    private String username;
    private String fullname;
    private String profilePic;
    private int likesCount;
    private int commentsCount;
    /**
     * Kept as an int, not a boolean; nothing here limits it to 0 or 1.
     */
    private int isPrivate;
    /**
     * Not computed from likesCount and commentsCount here. It stays 0 until
     * setLikesAndCommentCount is called, so a row built with likes 3 and comments 2 still reports
     * 0.
     */
    private int likesAndCommentCount;

    /**
     * For rows filled field by field through the setters, such as followers rows that set only id,
     * userId and username.
     */
    public Users() {

    }

    /**
     * Watch the argument order: likesCount comes before commentsCount, then isPrivate. Swapping
     * the ints still compiles but mixes up the counts.
     */
    public Users(int id, String userId, String username, String fullname, String profilePic,
                 int likesCount, int commentsCount, int isPrivate) {
        this.id = id;
        this.userId = userId;
        this.username = username;
        this.fullname = fullname;
        this.profilePic = profilePic;
        this.likesCount = likesCount;
        this.commentsCount = commentsCount;
        this.isPrivate = isPrivate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public int getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(int isPrivate) {
        this.isPrivate = isPrivate;
    }

    /**
     * Likes plus comments, as computed by DBHandler.getAllUsersByCount.
     */
    public int getLikesAndCommentCount() {
        return likesAndCommentCount;
    }

    public void setLikesAndCommentCount(int likesAndCommentCount) {
        this.likesAndCommentCount = likesAndCommentCount;
    }
}
