package com.fenvafen.socailanalyzer.models;

/**
 * A former follower, with the time (epoch milliseconds) the analysis found them gone.
 */
public class UnfollowersSQL extends Users {

    private long unfollowTime;

    public UnfollowersSQL()
    {

    }

    public long getUnfollowTime() {
        return unfollowTime;
    }

    public void setUnfollowTime(long unfollowTime) {
        this.unfollowTime = unfollowTime;
    }
}
