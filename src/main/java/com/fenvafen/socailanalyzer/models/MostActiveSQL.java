package com.fenvafen.socailanalyzer.models;

/**
 * A liker who also follows the signed-in user, with the number of likes and comments left.
 * Only written to the database; it is read back as TopLikersSQL.
 */
public class MostActiveSQL {

    private long userId;
    private String userName;
    private String profilePic;
    private int likesNumber;
    private int commentsNumber;

    public MostActiveSQL(long userId, String userName, String profilePic, int likesNumber, int commentsNumber)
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

    public String getUserName() {
        return userName;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public int getLikesNumber() {
        return likesNumber;
    }

    public int getCommentsNumber() {
        return commentsNumber;
    }
}
