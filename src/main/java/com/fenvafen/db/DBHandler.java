/*
 * Stores visitor records in a local SQLite database made of two tables: users, which holds profile
 * fields and like and comment counts for each username, and users_list, which holds only the id,
 * username and user id. The add methods insert rows. The doesUser methods answer by username
 * whether a row is present. addLikeToUser and addCommentToUser read a count, add one and write it
 * back. getAllUsersByCount returns users ranked by likes plus comments. SQLiteOpenHelper runs
 * onCreate when the database file is first opened, and runs onUpgrade when DATABASE_VERSION rises
 * above the stored version.
 */
package com.fenvafen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DBHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "visitors";

    // Table names
    private static final String TABLE_USERS = "users";
    /**
     * getAllUsers reads this table, and doesUserFollower checks against it.
     */
    private static final String TABLE_USERSLIST = "users_list";

    // Table column names
    private static final String KEY_ID = "id";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_USERID = "user_id";
    private static final String KEY_FULLNAME = "full_name";
    /**
     * This string is the real column name in existing databases. onCreate runs only once per
     * database, so changing it would not change stored tables unless DATABASE_VERSION also rises.
     */
    private static final String KEY_PROFILE_PIC = "proofile_pic";
    private static final String KEY_COMMENTS_COUNT = "comments";
    private static final String KEY_LIKES_COUNT = "likes";
    private static final String KEY_IS_PRIVATE = "is_private";



    /**
     * Only the name and version are passed here. The database is opened, and created if needed, on
     * the first getWritableDatabase or getReadableDatabase call.
     */
    public DBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here is id, username, user_id, full_name, proofile_pic, likes,
        // comments, is_private. Because id is INTEGER PRIMARY KEY, SQLite assigns it itself when
        // an insert leaves it out, as addUser does.
        String CREATE_USERS_TABLE = "CREATE TABLE " + TABLE_USERS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_USERNAME + " TEXT,"
                + KEY_USERID + " TEXT," +KEY_FULLNAME + " TEXT," + KEY_PROFILE_PIC + " TEXT," + KEY_LIKES_COUNT + " INTEGER," + KEY_COMMENTS_COUNT + " INTEGER,"
                + KEY_IS_PRIVATE + " INTEGER" +")";
        db.execSQL(CREATE_USERS_TABLE);



        // getAllUsers reads this table with SELECT * and picks columns by position. That makes the
        // order id, username, user_id here the indexes 0, 1 and 2 there.
        String CREATE_USERSLIST_TABLE = "CREATE TABLE " + TABLE_USERSLIST + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_USERNAME + " TEXT,"
                + KEY_USERID + " TEXT" +")";
        db.execSQL(CREATE_USERSLIST_TABLE);


    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);

        // Create tables again
        onCreate(db);
    }


    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */

    // Adding new user
    public void addUser(Users users) {
        // The schema puts no unique constraint on username, so each call adds a new row even when
        // the name is already stored. doesUserExist is the check for an existing name.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_USERID, users.getUserId()); // id
        values.put(KEY_USERNAME, users.getUsername()); // username
        values.put(KEY_FULLNAME, users.getFullname()); // full name
        values.put(KEY_PROFILE_PIC, users.getProfilePic()); // profile pic
        values.put(KEY_LIKES_COUNT, users.getLikesCount()); // likes count
        values.put(KEY_COMMENTS_COUNT, users.getCommentsCount()); // comments count
        values.put(KEY_IS_PRIVATE, users.getIsPrivate()); // is private

        // Inserting Row
        db.insert(TABLE_USERS, null, values);
        // Closing ends the helper's shared connection. The next getWritableDatabase or
        // getReadableDatabase call opens it again.
        db.close(); // Closing database connection
    }




    // Adding new user to the followers list
    public void addUserToFollowers(Users users) {
        // Only the user id and username are kept for this list. Any other fields of the Users
        // object are not stored.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_USERID, users.getUserId()); // id
        values.put(KEY_USERNAME, users.getUsername()); // username


        // Inserting Row
        db.insert(TABLE_USERSLIST, null, values);
        db.close(); // Closing database connection
    }

    // Getting single user
    public Users getUser(String user_Name) {
        // The username is bound through the ? argument rather than joined into the SQL text. The
        // order of the projection fixes the indexes: 0 is id, 1 is user_id, 2 is username, 3 is
        // full name, 4 is the picture, 5 is likes, 6 is comments and 7 is is_private. This is the
        // same order the Users constructor below takes its arguments in.
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_USERS, new String[] { KEY_ID,
                        KEY_USERID, KEY_USERNAME, KEY_FULLNAME , KEY_PROFILE_PIC, KEY_LIKES_COUNT, KEY_COMMENTS_COUNT ,
                        KEY_IS_PRIVATE}, KEY_USERNAME + "=?",
                new String[] { user_Name }, null, null, null, null);
        // The reads below need the cursor to sit on a row, so a user with this name has to exist.
        // doesUserExist answers that question.
        if (cursor != null)
            cursor.moveToFirst();

        // When several rows share the username, only the first row the query returns is used.
        Users users = new Users( cursor.getInt(0),cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
                 cursor.getInt(5) , cursor.getInt(6) , cursor.getInt(7));
        // return Users
        cursor.close();


        return users;
    }

    /**
     * Any count of matching users_list rows above zero gives true. Two rows for the same name
     * therefore still answer true.
     */
    public boolean doesUserFollower(String user_Name) {
        SQLiteDatabase db = this.getReadableDatabase();

        boolean exist = false;

        Cursor cursor = db.query(TABLE_USERSLIST, new String[] { KEY_ID,
                        KEY_USERID, KEY_USERNAME}, KEY_USERNAME + "=?",
                new String[] { user_Name }, null, null, null, null);


        if(cursor.getCount() > 0 ){
            exist=true;
            cursor.close();
        }else{
            exist=false;
            cursor.close();
        }

        return exist;
    }

    /**
     * This is the same count test as doesUserFollower, but against the users table.
     */
    public boolean doesUserExist(String user_Name) {
        SQLiteDatabase db = this.getReadableDatabase();

        boolean exist = false;

        Cursor cursor = db.query(TABLE_USERS, new String[] { KEY_ID,
                        KEY_USERID, KEY_USERNAME}, KEY_USERNAME + "=?",
                new String[] { user_Name }, null, null, null, null);


        if(cursor.getCount() > 0 ){
            exist=true;
            cursor.close();
        }else{
            exist=false;
            cursor.close();
        }

        return exist;
    }


    // Deleting all users
    public void deleteAllUsers() {
        // Both tables are emptied and their schema stays. With INTEGER PRIMARY KEY and no
        // AUTOINCREMENT, SQLite may give out the same ids again once the rows are gone.
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("DELETE FROM " + TABLE_USERS);
        db.execSQL("DELETE FROM " + TABLE_USERSLIST);
    }



    /**
     * Only the likes and comments columns are written, and the row is matched by id rather than by
     * username. users.getId() therefore has to hold an id read back from the database, for example
     * through getUser or getAllUsersByCount. The result is the number of rows changed: 1 when the
     * id is found and 0 when it is not.
     */
    public int updateUser(Users users) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_COMMENTS_COUNT, users.getCommentsCount()); // comments count
        values.put(KEY_LIKES_COUNT, users.getLikesCount()); // likes count


        // updating row
        int res = db.update(TABLE_USERS, values, KEY_ID + " = ?",
                new String[] { String.valueOf(users.getId()) });

        db.close();

        return res;
    }

    // Getting all users from the followers list
    public List<Users> getAllUsers() {
        // This reads users_list, not users, so only the id, user id and username are set. All
        // other fields keep whatever the no-argument Users constructor gives them.
        List<Users> usersList = new ArrayList<Users>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_USERSLIST ;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Users users = new Users();
                users.setId(cursor.getInt(0));
                users.setUserId(cursor.getString(2));
                users.setUsername(cursor.getString(1));
                // Adding user to list
                usersList.add(users);
            } while (cursor.moveToNext());
        }

        cursor.close();
        // return user list
        return usersList;
    }


    // Getting all users ordered by likes plus comments
    public List<Users> getAllUsersByCount() {
        // total_count is computed in SQL, and rows are sorted by it from highest to lowest. For
        // example, a row with 3 likes and 4 comments (7) comes before a row with 5 likes and 1
        // comment (6). The order among rows with equal totals is not fixed.
        List<Users> usersList = new ArrayList<Users>();
        // Select All Query
        String selectQuery = "SELECT "+KEY_ID+", "+KEY_USERNAME+", "+
                            KEY_USERID+", "+KEY_FULLNAME+", "+KEY_PROFILE_PIC+", "+
                            KEY_LIKES_COUNT+", "+KEY_COMMENTS_COUNT+", "+KEY_IS_PRIVATE+", "+
                            "("+KEY_LIKES_COUNT+"+"+KEY_COMMENTS_COUNT+") AS total_count FROM " + TABLE_USERS + " ORDER BY total_count DESC" ;


        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Users users = new Users();
                users.setId(cursor.getInt(0));
                users.setUserId(cursor.getString(2));
                users.setUsername(cursor.getString(1));
                users.setFullname(cursor.getString(3));
                users.setProfilePic(cursor.getString(4));
                users.setLikesCount(cursor.getInt(5));
                users.setCommentsCount(cursor.getInt(6));
                users.setIsPrivate(cursor.getInt(7));
                // Index 8 is the computed total_count column.
                users.setLikesAndCommentCount(cursor.getInt(8));

                // Adding user to list
                usersList.add(users);
            } while (cursor.moveToNext());
        }

        cursor.close();
        // return user list
        return usersList;
    }


    // Incrementing a user's comment count
    public void addCommentToUser(String user_Name) {
        // The new count is made by reading, adding one and writing back. For example, a stored 4
        // comments becomes 5. The update matches by username, so every row with that name gets the
        // value read from the first row.
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_USERS, new String[] { KEY_ID,
                        KEY_USERID, KEY_USERNAME, KEY_FULLNAME , KEY_PROFILE_PIC, KEY_LIKES_COUNT, KEY_COMMENTS_COUNT ,
                        KEY_IS_PRIVATE}, KEY_USERNAME + "=?",
                new String[] { user_Name }, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();

            // In this projection, index 6 is comments and index 5 is likes.
            int comments =  cursor.getInt(6);
            comments++;
            cursor.close();

            ContentValues values = new ContentValues();
            values.put(KEY_COMMENTS_COUNT, comments); // comments count


            // updating row
            db.update(TABLE_USERS, values, KEY_USERNAME + " = ?",
                    new String[] { user_Name });
        }

    }

    // Incrementing a user's like count
    public void addLikeToUser(String user_Name) {
        // This works like addCommentToUser, but it reads and writes the likes column, which is
        // index 5 in the projection.
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_USERS, new String[] { KEY_ID,
                        KEY_USERID, KEY_USERNAME, KEY_FULLNAME , KEY_PROFILE_PIC, KEY_LIKES_COUNT, KEY_COMMENTS_COUNT ,
                        KEY_IS_PRIVATE}, KEY_USERNAME + "=?",
                new String[] { user_Name }, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();

            int likes =  cursor.getInt(5);
            likes++;
            cursor.close();

            ContentValues values = new ContentValues();
            values.put(KEY_LIKES_COUNT, likes); // likes count

            // updating row
            db.update(TABLE_USERS, values, KEY_USERNAME + " = ?",
                    new String[] { user_Name });
        }

    }


}
