/*
 * Stores the results of follower and engagement analysis in a local SQLite database of nine
 * tables, one per result list, and reads them back as model objects. SQLiteOpenHelper creates the
 * tables through onCreate the first time the database is opened, and onUpgrade drops and recreates
 * every table when DATABASE_VERSION rises, so stored results do not survive a version change. Each
 * add method maps one model object into ContentValues and inserts one row. Each get method runs a
 * query and copies every cursor row into a new model object, looking columns up through the shared
 * column-name constants. clearAllData empties all nine tables but keeps their schema.
 */
package com.fenvafen.socailanalyzer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fenvafen.socailanalyzer.models.LikesHistorySQL;
import com.fenvafen.socailanalyzer.models.MostActiveSQL;
import com.fenvafen.socailanalyzer.models.SecretAdmirersSQL;
import com.fenvafen.socailanalyzer.models.TopLikersSQL;
import com.fenvafen.socailanalyzer.models.UnfollowersSQL;
import com.fenvafen.socailanalyzer.models.Users;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Tag passed to Log.e with the text of each query the read methods run.
     */
    private static final String LOG = "DatabaseHelper";

    //Database version
    private static final int DATABASE_VERSION = 4;

    //Database name
    private static final String DATABASE_NAME = "insta_analyzer";

    //Tables names
    private static final String TABLE_NOT_FOLLOWING_BACK = "not_following_back";
    /**
     * The table-name constants are used in three lists that must stay in step: the create calls in
     * onCreate, the drop list in onUpgrade and the delete list in clearAllData. A table added to
     * onCreate but left out of the drop list would keep its old layout across upgrades, because
     * every create statement uses IF NOT EXISTS.
     */
    private static final String TABLE_UNFOLLOWERS = "unfollowers";
    private static final String TABLE_MUTUAL_FOLLOWERS = "mutual_followers";
    private static final String TABLE_GHOST_FOLLOWERS = "ghosts";
    private static final String TABLE_SECRET_ADMIRERS = "secret_admirers";
    private static final String TABLE_TOP_LIKERS = "top_likers";
    private static final String TABLE_MOST_ACTIVE = "most_active";
    private static final String TABLE_LIKES_HISTORY = "likes_history";
    private static final String TABLE_FOLLOWERS = "followers";


    //Columns names
    private static final String KEY_USER_ID = "userId";
    /**
     * Column names are shared across tables, so a column such as userName has the same name
     * wherever it appears, and every reader can find it with getColumnIndex on the same constant.
     */
    private static final String KEY_USERNAME = "userName";
    private static final String KEY_PROFILE_PIC = "profilePic";
    private static final String KEY_LIKES_NUMBER = "likesNumber";
    private static final String KEY_COMMENTS_NUMER = "commentsNumber";
    private static final String KEY_FULL_NAME = "fullName";
    private static final String KEY_MEDIA_ID = "mediaId";
    private static final String KEY_THUMB_URL = "thumbUrl";
    private static final String KEY_UNFOLLOW_TIME = "unfollowTime";


    // Table create statement
    private static final String CREATETABLE_NOT_FOLLOWING_BACK = "CREATE TABLE  IF NOT EXISTS "
            + TABLE_NOT_FOLLOWING_BACK + "(" + KEY_USER_ID + " INTEGER PRIMARY KEY," + KEY_USERNAME
            + " TEXT," + KEY_PROFILE_PIC + " TEXT," + KEY_FULL_NAME + " TEXT" + ")";

    /**
     * Same layout as the followers table plus unfollowTime, an INTEGER that getAllUnfollowers
     * reads with getLong and uses for ordering.
     */
    private static final String CREATETABLE_UNFOLLOWERS = "CREATE TABLE  IF NOT EXISTS "
            + TABLE_UNFOLLOWERS + "(" + KEY_USER_ID + " INTEGER PRIMARY KEY," + KEY_USERNAME
            + " TEXT," + KEY_PROFILE_PIC + " TEXT," + KEY_FULL_NAME + " TEXT," + KEY_UNFOLLOW_TIME + " INTEGER" + ")";

    /**
     * top_likers, secret_admirers and most_active share this layout; likes and comments are kept
     * in separate INTEGER columns and are summed only at query time by the sorted readers.
     */
    private static final String CREATETABLE_TOP_LIKERS = "CREATE TABLE  IF NOT EXISTS "
            + TABLE_TOP_LIKERS + "(" + KEY_USER_ID + " INTEGER PRIMARY KEY," + KEY_USERNAME
            + " TEXT," + KEY_PROFILE_PIC + " TEXT," + KEY_LIKES_NUMBER + " INTEGER," + KEY_COMMENTS_NUMER + " INTEGER" + ")";

    private static final String CREATETABLE_SECRET_ADMIRERS = "CREATE TABLE  IF NOT EXISTS "
            + TABLE_SECRET_ADMIRERS + "(" + KEY_USER_ID + " INTEGER PRIMARY KEY," + KEY_USERNAME
            + " TEXT," + KEY_PROFILE_PIC + " TEXT," + KEY_LIKES_NUMBER + " INTEGER," + KEY_COMMENTS_NUMER + " INTEGER" + ")";

    private static final String CREATETABLE_MOST_ACTIVE = "CREATE TABLE  IF NOT EXISTS "
            + TABLE_MOST_ACTIVE + "(" + KEY_USER_ID + " INTEGER PRIMARY KEY," + KEY_USERNAME
            + " TEXT," + KEY_PROFILE_PIC + " TEXT," + KEY_LIKES_NUMBER + " INTEGER," + KEY_COMMENTS_NUMER + " INTEGER" + ")";

    /**
     * likes_history is keyed by mediaId rather than userId, so one user can own many rows, one per
     * media item; isActiveUser and getAllLikedPhotosByUser filter on the non-key userId column.
     */
    private static final String CREATETABLE_LIKES_HISTORY = "CREATE TABLE  IF NOT EXISTS "
            + TABLE_LIKES_HISTORY + "(" + KEY_MEDIA_ID + " STRING PRIMARY KEY," + KEY_USER_ID
            + " INTEGER," + KEY_USERNAME + " TEXT," + KEY_PROFILE_PIC + " TEXT," + KEY_THUMB_URL + " TEXT" + ")";

    private static final String CREATETABLE_MUTUAL_FOLLOWERS = "CREATE TABLE  IF NOT EXISTS "
            + TABLE_MUTUAL_FOLLOWERS + "(" + KEY_USER_ID + " INTEGER PRIMARY KEY," + KEY_USERNAME
            + " TEXT," + KEY_PROFILE_PIC + " TEXT," + KEY_FULL_NAME + " TEXT" + ")";

    /**
     * ghosts has no fullName column, which is why addNewGhostsFollower and getAllGhosts skip that
     * field.
     */
    private static final String CREATETABLE_GHOSTS = "CREATE TABLE  IF NOT EXISTS "
            + TABLE_GHOST_FOLLOWERS + "(" + KEY_USER_ID + " INTEGER PRIMARY KEY," + KEY_USERNAME
            + " TEXT," + KEY_PROFILE_PIC + " TEXT" + ")";


    private static final String CREATETABLE_FOLLOWERS_LIST = "CREATE TABLE  IF NOT EXISTS "
            + TABLE_FOLLOWERS + "(" + KEY_USER_ID + " INTEGER PRIMARY KEY," + KEY_USERNAME
            + " TEXT," + KEY_PROFILE_PIC + " TEXT," + KEY_FULL_NAME + " TEXT" + ")";


    /**
     * The null argument selects the default cursor factory. Nothing is opened here:
     * SQLiteOpenHelper compares DATABASE_VERSION with the version stored in the file on the first
     * getReadableDatabase or getWritableDatabase call, and a higher value runs onUpgrade, which
     * discards all data.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs when the database file is first created, and again from onUpgrade after the drops. The
     * IF NOT EXISTS in each statement keeps a rerun from failing on a table that already exists.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATETABLE_NOT_FOLLOWING_BACK);
        db.execSQL(CREATETABLE_TOP_LIKERS);
        db.execSQL(CREATETABLE_LIKES_HISTORY);
        db.execSQL(CREATETABLE_MUTUAL_FOLLOWERS);
        db.execSQL(CREATETABLE_GHOSTS);
        db.execSQL(CREATETABLE_SECRET_ADMIRERS);
        db.execSQL(CREATETABLE_FOLLOWERS_LIST);
        db.execSQL(CREATETABLE_UNFOLLOWERS);
        db.execSQL(CREATETABLE_MOST_ACTIVE);

    }

    /**
     * oldVersion and newVersion are ignored, so any upgrade, for example from 3 to 4, drops all
     * nine tables and rebuilds them empty through onCreate; every stored list has to be collected
     * again afterwards.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOT_FOLLOWING_BACK);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LIKES_HISTORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TOP_LIKERS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MUTUAL_FOLLOWERS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GHOST_FOLLOWERS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SECRET_ADMIRERS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FOLLOWERS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_UNFOLLOWERS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MOST_ACTIVE);

        onCreate(db);
    }

    // Add new not following
    public long addNewNotFollower(Users users) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_USER_ID, users.getUserId());
        values.put(KEY_USERNAME, users.getUserName());
        values.put(KEY_PROFILE_PIC, users.getProfilePic());
        values.put(KEY_FULL_NAME, users.getFullName());

        // insert row
        long notFollowerId=0;
        try{
            // insertOrThrow reports a constraint failure as SQLException instead of returning -1.
            // In SQLite an INTEGER PRIMARY KEY column is the row id, so a successful insert of
            // user 42 returns 42, while inserting 42 a second time fails, prints the message and
            // leaves the returned value at 0.
            notFollowerId = db.insertOrThrow(TABLE_NOT_FOLLOWING_BACK, null, values);
        }catch(SQLException ex){
            System.out.println(ex.getMessage());
        }
        return notFollowerId;
    }

    // Get all not in following lists
    public List<Users> getAllNotFollowing() {
        // An empty table makes moveToFirst return false, so the caller gets an empty list, never
        // null.
        List<Users> notFollowingBackLists = new ArrayList<Users>();
        String selectQuery = "SELECT  * FROM " + TABLE_NOT_FOLLOWING_BACK;

        Log.e(LOG,selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                Users user = new Users();
                // Columns are looked up by name rather than by position, so the column order in
                // the create statement can change without breaking this reader.
                user.setUserId((c.getLong(c.getColumnIndex(KEY_USER_ID))));
                user.setUserName(c.getString(c.getColumnIndex(KEY_USERNAME)));
                user.setProfilePic(c.getString(c.getColumnIndex(KEY_PROFILE_PIC)));
                user.setFullName(c.getString(c.getColumnIndex(KEY_FULL_NAME)));

                // adding to users
                notFollowingBackLists.add(user);
            } while (c.moveToNext());
        }

        // Only the cursor is closed; the helper keeps the database open, and later calls reuse it.
        c.close();
        return notFollowingBackLists;
    }

    // Add new mutual followers
    public long addNewMutualFollower(Users user) {
        // Unlike addNewNotFollower, this uses insert, which returns -1 instead of throwing when
        // the row cannot be added, so a userId that is already present gives -1.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_USER_ID, user.getUserId());
        values.put(KEY_USERNAME, user.getUserName());
        values.put(KEY_PROFILE_PIC, user.getProfilePic());
        values.put(KEY_FULL_NAME, user.getFullName());

        // insert row
        return db.insert(TABLE_MUTUAL_FOLLOWERS, null, values);
    }

    // Get all mutual followers
    public List<Users> getAllMutualFollowers() {
        // The query has no ORDER BY, so rows come back in whatever order SQLite returns them.
        List<Users> usersList = new ArrayList<Users>();
        String selectQuery = "SELECT  * FROM " + TABLE_MUTUAL_FOLLOWERS;

        Log.e(LOG,selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                Users user = new Users();
                user.setUserId((c.getLong(c.getColumnIndex(KEY_USER_ID))));
                user.setUserName(c.getString(c.getColumnIndex(KEY_USERNAME)));
                user.setProfilePic(c.getString(c.getColumnIndex(KEY_PROFILE_PIC)));
                user.setFullName(c.getString(c.getColumnIndex(KEY_FULL_NAME)));

                // adding to users
                usersList.add(user);
            } while (c.moveToNext());
        }

        c.close();
        return usersList;
    }

    // Add new ghost followers
    public long addNewGhostsFollower(Users users) {
        // Only three columns are written because ghosts has no fullName; a duplicate userId makes
        // insert return -1.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_USER_ID, users.getUserId());
        values.put(KEY_USERNAME, users.getUserName());
        values.put(KEY_PROFILE_PIC, users.getProfilePic());

        // insert row
        return db.insert(TABLE_GHOST_FOLLOWERS, null, values);
    }

    // Check whether the user has any entry in the likes history
    public boolean isActiveUser(long userId) {

        // A user counts as active when at least one likes_history row carries their userId.
        String sql="SELECT  * FROM "+TABLE_LIKES_HISTORY+" WHERE userId="+userId;
        Log.e(LOG,sql);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            // moveToFirst is true as soon as one matching row exists, so the first match decides,
            // and no column of it is read.
            if (cursor.moveToFirst()) {
                return true;
            }
        } finally {
            // The finally block closes the cursor both on the early return of true and on the path
            // that falls through to false.
            if (cursor != null) cursor.close();
        }
        return false;
    }

    // Get all ghost followers
    public List<Users> getAllGhosts() {
        // Ghost rows have no fullName, so the returned Users objects never have that field set by
        // this method.
        List<Users> usersList = new ArrayList<Users>();
        String selectQuery = "SELECT  * FROM " + TABLE_GHOST_FOLLOWERS;

        Log.e(LOG,selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                Users user = new Users();
                user.setUserId((c.getLong(c.getColumnIndex(KEY_USER_ID))));
                user.setUserName(c.getString(c.getColumnIndex(KEY_USERNAME)));
                user.setProfilePic(c.getString(c.getColumnIndex(KEY_PROFILE_PIC)));

                // adding to users
                usersList.add(user);
            } while (c.moveToNext());
        }

        c.close();
        return usersList;
    }

    // Add new top liker
    public long addNewLiker(TopLikersSQL topLikers) {
        // Likes and comments go into separate columns; the sorted readers add them together later.
        // A userId already in top_likers makes insert return -1.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_USER_ID, topLikers.getUserId());
        values.put(KEY_USERNAME, topLikers.getUserName());
        values.put(KEY_PROFILE_PIC, topLikers.getProfilePic());
        values.put(KEY_COMMENTS_NUMER, topLikers.getCommentsNumber());
        values.put(KEY_LIKES_NUMBER, topLikers.getLikesNumber());

        // insert row
        return db.insert(TABLE_TOP_LIKERS, null, values);
    }

    // Get all top likers
    public List<TopLikersSQL> getAllLikers() {
        // Rows are returned unsorted; the ordering by likes plus comments is only done by the two
        // Sorted readers.
        List<TopLikersSQL> usersList = new ArrayList<TopLikersSQL>();
        String selectQuery = "SELECT  * FROM " + TABLE_TOP_LIKERS;

        Log.e(LOG,selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                TopLikersSQL user = new TopLikersSQL();
                user.setUserId((c.getLong(c.getColumnIndex(KEY_USER_ID))));
                user.setUserName(c.getString(c.getColumnIndex(KEY_USERNAME)));
                user.setProfilePic(c.getString(c.getColumnIndex(KEY_PROFILE_PIC)));
                user.setLikesNumber(c.getInt(c.getColumnIndex(KEY_LIKES_NUMBER)));
                user.setCommentsNumber(c.getInt(c.getColumnIndex(KEY_COMMENTS_NUMER)));

                // adding to users
                usersList.add(user);
            } while (c.moveToNext());
        }

        c.close();
        return usersList;
    }

    // Add new MostActive
    public long addNewMostActive(MostActiveSQL mostActiveSQL) {
        // most_active has the same layout as top_likers, and the same -1 result applies to a
        // duplicate userId.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_USER_ID, mostActiveSQL.getUserId());
        values.put(KEY_USERNAME, mostActiveSQL.getUserName());
        values.put(KEY_PROFILE_PIC, mostActiveSQL.getProfilePic());
        values.put(KEY_COMMENTS_NUMER, mostActiveSQL.getCommentsNumber());
        values.put(KEY_LIKES_NUMBER, mostActiveSQL.getLikesNumber());

        // insert row
        return db.insert(TABLE_MOST_ACTIVE, null, values);
    }

    // Get all most active users, sorted by likes plus comments
    public List<TopLikersSQL> getAllMostActiveSorted() {
        List<TopLikersSQL> usersList = new ArrayList<TopLikersSQL>();
        // total_count is computed by SQLite for each row and used only for ordering; it is never
        // copied into the model. A row with 5 likes and 3 comments (total 8) comes before one with
        // 4 likes and 2 comments (total 6), and rows with equal totals have no defined order
        // between them.
        String selectQuery = "SELECT  " + KEY_USER_ID +", " + KEY_USERNAME +", " + KEY_PROFILE_PIC +", " + KEY_LIKES_NUMBER +", " + KEY_COMMENTS_NUMER +", (" + KEY_LIKES_NUMBER + "+" + KEY_COMMENTS_NUMER + ") AS total_count FROM " + TABLE_MOST_ACTIVE
                + " ORDER BY total_count DESC";

        Log.e(LOG,selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                // Rows from most_active are returned as TopLikersSQL objects, filled through the
                // same setters that getAllLikers uses.
                TopLikersSQL user = new TopLikersSQL();
                user.setUserId((c.getLong(c.getColumnIndex(KEY_USER_ID))));
                user.setUserName(c.getString(c.getColumnIndex(KEY_USERNAME)));
                user.setProfilePic(c.getString(c.getColumnIndex(KEY_PROFILE_PIC)));
                user.setLikesNumber(c.getInt(c.getColumnIndex(KEY_LIKES_NUMBER)));
                user.setCommentsNumber(c.getInt(c.getColumnIndex(KEY_COMMENTS_NUMER)));

                // adding to users
                usersList.add(user);
            } while (c.moveToNext());
        }

        c.close();
        return usersList;
    }

    // Add new secret admirer
    public long addNewSecretAdmirer(SecretAdmirersSQL secretAdmirer) {
        // Same mapping as addNewLiker, but into secret_admirers; a duplicate userId makes insert
        // return -1.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_USER_ID, secretAdmirer.getUserId());
        values.put(KEY_USERNAME, secretAdmirer.getUserName());
        values.put(KEY_PROFILE_PIC, secretAdmirer.getProfilePic());
        values.put(KEY_COMMENTS_NUMER, secretAdmirer.getCommentsNumber());
        values.put(KEY_LIKES_NUMBER, secretAdmirer.getLikesNumber());

        // insert row
        return db.insert(TABLE_SECRET_ADMIRERS, null, values);
    }

    // Get all secret admirers
    public List<SecretAdmirersSQL> getAllSecretAdmirers() {
        List<SecretAdmirersSQL> usersList = new ArrayList<SecretAdmirersSQL>();
        // Unsorted counterpart of getAllSecretAdmirersSorted, which reads the same columns.
        String selectQuery = "SELECT  * FROM " + TABLE_SECRET_ADMIRERS;

        Log.e(LOG,selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                SecretAdmirersSQL user = new SecretAdmirersSQL();
                user.setUserId((c.getLong(c.getColumnIndex(KEY_USER_ID))));
                user.setUserName(c.getString(c.getColumnIndex(KEY_USERNAME)));
                user.setProfilePic(c.getString(c.getColumnIndex(KEY_PROFILE_PIC)));
                user.setLikesNumber(c.getInt(c.getColumnIndex(KEY_LIKES_NUMBER)));
                user.setCommentsNumber(c.getInt(c.getColumnIndex(KEY_COMMENTS_NUMER)));

                // adding to users
                usersList.add(user);
            } while (c.moveToNext());
        }

        c.close();
        return usersList;
    }

    // Get all secret admirers, sorted by likes plus comments
    public List<SecretAdmirersSQL> getAllSecretAdmirersSorted() {
        List<SecretAdmirersSQL> usersList = new ArrayList<SecretAdmirersSQL>();
        // Same ordering as getAllMostActiveSorted: descending by likes plus comments, computed per
        // row in SQL.
        String selectQuery = "SELECT  " + KEY_USER_ID +", " + KEY_USERNAME +", " + KEY_PROFILE_PIC +", " + KEY_LIKES_NUMBER +", " + KEY_COMMENTS_NUMER +", (" + KEY_LIKES_NUMBER + "+" + KEY_COMMENTS_NUMER + ") AS total_count FROM " + TABLE_SECRET_ADMIRERS
                + " ORDER BY total_count DESC";

        Log.e(LOG,selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                SecretAdmirersSQL user = new SecretAdmirersSQL();
                user.setUserId((c.getLong(c.getColumnIndex(KEY_USER_ID))));
                user.setUserName(c.getString(c.getColumnIndex(KEY_USERNAME)));
                user.setProfilePic(c.getString(c.getColumnIndex(KEY_PROFILE_PIC)));
                user.setLikesNumber(c.getInt(c.getColumnIndex(KEY_LIKES_NUMBER)));
                user.setCommentsNumber(c.getInt(c.getColumnIndex(KEY_COMMENTS_NUMER)));

                // adding to users
                usersList.add(user);
            } while (c.moveToNext());
        }

        c.close();
        return usersList;
    }

    // Add new likes history
    public long addNewLikeHistory(LikesHistorySQL likesHistory) {
        // mediaId is the key, so a second row for the same media id is refused and insert returns
        // -1. Because the key is not an INTEGER PRIMARY KEY, a successful insert returns the
        // hidden row id, not the media id.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_MEDIA_ID, likesHistory.getMediaId());
        values.put(KEY_USER_ID, likesHistory.getUserId());
        values.put(KEY_USERNAME, likesHistory.getUserName());
        values.put(KEY_PROFILE_PIC, likesHistory.getProfilePic());
        values.put(KEY_THUMB_URL, likesHistory.getThumbUrl());

        // insert row
        return db.insert(TABLE_LIKES_HISTORY, null, values);
    }

    // Count likes history rows
    public int getLikesSize() {
        // COUNT(*) always yields exactly one row, so an empty table gives 0 from that row; the
        // default of 0 for i only matters if moveToFirst were false.
        String selectQuery = "SELECT COUNT(*) FROM " + TABLE_LIKES_HISTORY;

        Log.e(LOG,selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        int i=0;
        if (c.moveToFirst()) {
            i=c.getInt(0);
        }

        c.close();
        return i;
    }






    // ------------------------ "followers" and "unfollowers" table methods ----------------//

    // Add new user to followers list
    public long addNewFollower(Users users) {
        // Same pattern as addNewNotFollower: it returns the userId on success and 0 after a
        // printed SQLException, for example a userId that is already stored.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_USER_ID, users.getUserId());
        values.put(KEY_USERNAME, users.getUserName());
        values.put(KEY_PROFILE_PIC, users.getProfilePic());
        values.put(KEY_FULL_NAME, users.getFullName());

        // insert row
        long followerId=0;
        try{
            followerId = db.insertOrThrow(TABLE_FOLLOWERS, null, values);
        }catch(SQLException ex){
            System.out.println(ex.getMessage());
        }
        return followerId;
    }

    // Get all followers
    public List<Users> getAllFollowers() {
        List<Users> followersList = new ArrayList<Users>();
        String selectQuery = "SELECT  * FROM " + TABLE_FOLLOWERS;

        Log.e(LOG,selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                Users user = new Users();
                user.setUserId((c.getLong(c.getColumnIndex(KEY_USER_ID))));
                user.setUserName(c.getString(c.getColumnIndex(KEY_USERNAME)));
                user.setProfilePic(c.getString(c.getColumnIndex(KEY_PROFILE_PIC)));
                user.setFullName(c.getString(c.getColumnIndex(KEY_FULL_NAME)));

                // adding to users
                followersList.add(user);
            } while (c.moveToNext());
        }

        c.close();
        return followersList;
    }

    // Add new user to unfollowers lists
    public void addNewUnfollower(UnfollowersSQL unfollowers) {
        // Failures are printed and swallowed, so the caller cannot tell whether the row was
        // stored. For a userId already present, the first stored row and its unfollowTime are
        // kept.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_USER_ID, unfollowers.getUserId());
        values.put(KEY_USERNAME, unfollowers.getUserName());
        values.put(KEY_PROFILE_PIC, unfollowers.getProfilePic());
        values.put(KEY_FULL_NAME, unfollowers.getFullName());
        values.put(KEY_UNFOLLOW_TIME, unfollowers.getUnfollowTime());

        // insert row
        try{
            db.insertOrThrow(TABLE_UNFOLLOWERS, null, values);
        }catch(SQLException ex){
            System.out.println(ex.getMessage());
        }
    }

    // Get all unfollowers
    public List<UnfollowersSQL> getAllUnfollowers() {
        List<UnfollowersSQL> unfollowersList = new ArrayList<UnfollowersSQL>();
        // Sorted by the stored unfollowTime, largest value first, compared as numbers because the
        // column is INTEGER.
        String selectQuery = "SELECT  * FROM " + TABLE_UNFOLLOWERS + " ORDER BY " + KEY_UNFOLLOW_TIME + " DESC";

        Log.e(LOG,selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                UnfollowersSQL unfollower = new UnfollowersSQL();
                unfollower.setUserId((c.getLong(c.getColumnIndex(KEY_USER_ID))));
                unfollower.setUserName(c.getString(c.getColumnIndex(KEY_USERNAME)));
                unfollower.setProfilePic(c.getString(c.getColumnIndex(KEY_PROFILE_PIC)));
                unfollower.setFullName(c.getString(c.getColumnIndex(KEY_FULL_NAME)));
                unfollower.setUnfollowTime(c.getLong(c.getColumnIndex(KEY_UNFOLLOW_TIME)));

                // adding to users
                unfollowersList.add(unfollower);
            } while (c.moveToNext());
        }

        c.close();
        return unfollowersList;
    }

    // Get a follower by id, or null if not found
    public UnfollowersSQL getFollowerById(Long userId) {
        UnfollowersSQL unfollower = null;
        // Reads from the followers table and returns the match as an UnfollowersSQL object;
        // unfollowTime is not set here because followers has no such column. A null userId becomes
        // the text null, and userId=null matches no row, so the method returns null.
        String selectQuery = "SELECT  * FROM " + TABLE_FOLLOWERS + " WHERE " + KEY_USER_ID + "=" + userId;

        Log.e(LOG,selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // reading the first matching row
        if (c.moveToFirst()) {
            // userId is the primary key, so at most one row can match, and the object is created
            // only when it does.
            unfollower = new UnfollowersSQL();
            unfollower.setUserId((c.getLong(c.getColumnIndex(KEY_USER_ID))));
            unfollower.setUserName(c.getString(c.getColumnIndex(KEY_USERNAME)));
            unfollower.setProfilePic(c.getString(c.getColumnIndex(KEY_PROFILE_PIC)));
            unfollower.setFullName(c.getString(c.getColumnIndex(KEY_FULL_NAME)));
        }

        c.close();
        return unfollower;
    }

    // Delete all rows from all tables
    public void clearAllData() {
        // Rows are deleted but the tables stay, so the schema and version are unchanged and later
        // inserts work without onCreate. Because the add methods refuse a userId that is already
        // present, re-adding a user fails until the rows are cleared here. The statements run one
        // at a time with no transaction, so if one throws, the tables before it are already empty.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from "+ TABLE_MOST_ACTIVE);
        db.execSQL("delete from "+ TABLE_NOT_FOLLOWING_BACK);
        db.execSQL("delete from "+ TABLE_FOLLOWERS);
        db.execSQL("delete from "+ TABLE_UNFOLLOWERS);
        db.execSQL("delete from "+ TABLE_LIKES_HISTORY);
        db.execSQL("delete from "+ TABLE_SECRET_ADMIRERS);
        db.execSQL("delete from "+ TABLE_MUTUAL_FOLLOWERS);
        db.execSQL("delete from "+ TABLE_GHOST_FOLLOWERS);
        db.execSQL("delete from "+ TABLE_TOP_LIKERS);
    }

    // Get all liked photos of a user
    public List<LikesHistorySQL> getAllLikedPhotosByUser(long userId) {
        // Returns one LikesHistorySQL per media row stored for the user, and an empty list for an
        // id with no rows. Unlike isActiveUser, which stops at the first match, this reads every
        // match.
        List<LikesHistorySQL> likesList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_LIKES_HISTORY + " WHERE " + KEY_USER_ID + "=" + userId;

        Log.e(LOG,selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                LikesHistorySQL history = new LikesHistorySQL();
                history.setUserId((c.getLong(c.getColumnIndex(KEY_USER_ID))));
                history.setUserName(c.getString(c.getColumnIndex(KEY_USERNAME)));
                history.setProfilePic(c.getString(c.getColumnIndex(KEY_PROFILE_PIC)));
                history.setMediaId(c.getString(c.getColumnIndex(KEY_MEDIA_ID)));
                history.setThumbUrl(c.getString(c.getColumnIndex(KEY_THUMB_URL)));

                // adding to users
                likesList.add(history);
            } while (c.moveToNext());
        }

        c.close();
        return likesList;
    }

}
