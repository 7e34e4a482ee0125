package com.fenvafen.socailanalyzer.models;

/**
 * A liker who also follows the signed-in user, with the number of likes and comments left.
 * Only written to the database; it is read back as TopLikersSQL.
 */
public class MostActiveSQL extends TopLikersSQL {

    public MostActiveSQL(long userId, String userName, String profilePic, int likesNumber, int commentsNumber)
    {
        super(userId, userName, profilePic, likesNumber, commentsNumber);
    }
}
