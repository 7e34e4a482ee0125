package com.fenvafen.socailanalyzer.models;

/**
 * A liker who does not follow the signed-in user, with the number of likes and comments left.
 */
public class SecretAdmirersSQL extends TopLikersSQL {

    public SecretAdmirersSQL()
    {

    }

    public SecretAdmirersSQL(long userId, String userName, String profilePic, int likesNumber, int commentsNumber)
    {
        super(userId, userName, profilePic, likesNumber, commentsNumber);
    }
}
