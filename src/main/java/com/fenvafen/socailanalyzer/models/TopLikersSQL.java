/*
 * Plain data record of one liker and their like and comment counts, filled either all at once by
 * the five-argument constructor or field by field through setters after the empty one;
 * MostActiveSQL and SecretAdmirersSQL reuse it unchanged.
 */
package com.fenvafen.socailanalyzer.models;

/**
 * A user who liked the signed-in user's posts, with the number of likes and comments left.
 */
public class TopLikersSQL {

    private long userId;
    private String userName;
    private String profilePic;
    /**
     * The counts are plain ints with no bound checks, so any value a setter receives is kept as
     * given.
     */
    private int likesNumber;
    private int commentsNumber;

    /**
     * Leaves the strings null and the numbers 0 until the setters run.
     */
    public TopLikersSQL()
    {

    }

    public TopLikersSQL(long userId, String userName, String profilePic, int likesNumber, int commentsNumber)
    {
        this.userId = userId;
        this.userName = userName;
        this.profilePic = profilePic;
        this.likesNumber = likesNumber;
        this.commentsNumber = commentsNumber;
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

    public int getLikesNumber() {
        return likesNumber;
    }

    public void setLikesNumber(int likesNumber) {
        this.likesNumber = likesNumber;
    }

    public int getCommentsNumber() {
        return commentsNumber;
    }

    public void setCommentsNumber(int commentsNumber) {
        this.commentsNumber = commentsNumber;
    }
}
