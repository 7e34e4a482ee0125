/*
 * Exercises DBHandler on the app context: adding and looking up visitors by username, raising
 * their like and comment counts, sorting them by the sum of both, keeping a separate followers
 * list, and emptying both with deleteAllUsers.
 */
package com.fenvafen.db;

import com.fenvafen.admires.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The visitors store. */
@RunWith(RobolectricTestRunner.class)
public class DBHandlerTest {

    @Test
    public void storesCountsAndFollowersOfUsers() {
        DBHandler db = new DBHandler(Host.app());
        // Arguments as the asserts read them: id, user id, username, full name, picture, likes,
        // comments, private flag; Anna starts with 1 like and 0 comments.
        db.addUser(new Users(0, "11", "anna", "Anna L", "http://pic/anna", 1, 0, 0));
        db.addUser(new Users(0, "12", "ben", "Ben R", "http://pic/ben", 2, 2, 1));
        assertTrue(db.doesUserExist("anna"));
        assertFalse(db.doesUserExist("carla"));

        Users anna = db.getUser("anna");
        assertEquals("11", anna.getUserId());
        assertEquals("anna", anna.getUsername());
        assertEquals("Anna L", anna.getFullname());
        assertEquals("http://pic/anna", anna.getProfilePic());
        assertEquals(1, anna.getLikesCount());
        assertEquals(1, db.getUser("ben").getIsPrivate());

        // Two likes and two comments by username take Anna from 1 and 0 to 3 and 2.
        db.addLikeToUser("anna");
        db.addLikeToUser("anna");
        db.addCommentToUser("anna");
        db.addCommentToUser("anna");
        assertEquals(3, db.getUser("anna").getLikesCount());
        assertEquals(2, db.getUser("anna").getCommentsCount());
        anna = db.getUser("anna");
        anna.setLikesCount(10);
        anna.setCommentsCount(4);
        // updateUser writes the counts set on the object and reports one row changed.
        assertEquals(1, db.updateUser(anna));

        // Sorted by likes plus comments, highest first: Anna 10 + 4 = 14, then Ben 2 + 2 = 4.
        List<Users> byCount = db.getAllUsersByCount();
        assertEquals("anna", byCount.get(0).getUsername());
        assertEquals(14, byCount.get(0).getLikesAndCommentCount());
        assertEquals("ben", byCount.get(1).getUsername());
        assertEquals(4, byCount.get(1).getLikesAndCommentCount());

        // Followers are kept apart from visitors: Anna is a visitor but not a follower, and
        // getAllUsers returns only the single follower.
        Users follower = new Users();
        follower.setUserId("21");
        follower.setUsername("dario");
        db.addUserToFollowers(follower);
        assertTrue(db.doesUserFollower("dario"));
        assertFalse(db.doesUserFollower("anna"));
        List<Users> followers = db.getAllUsers();
        assertEquals(1, followers.size());
        assertEquals("21", followers.get(0).getUserId());
        assertEquals("dario", followers.get(0).getUsername());

        db.deleteAllUsers();
        assertFalse(db.doesUserExist("anna"));
        assertFalse(db.doesUserFollower("dario"));
        assertTrue(db.getAllUsersByCount().isEmpty());
    }
}
