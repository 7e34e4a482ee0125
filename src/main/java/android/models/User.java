package android.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One visitor row: name, picture, likes and comments, and whether the row is free to open.
 * A User without a username is a blank spacer row.
 */
public class User extends BaseObject {

    private String username;
    private int likes;
    private int comments;
    private String profile_picture;
    private boolean free;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    public void setProfile_picture(String profile_picture) {
        this.profile_picture = profile_picture;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    /**
     * Null fields are left out, so deserialize gives them back as null.
     */
    public JSONObject serialize() {
        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            json.put("likes", likes);
            json.put("comments", comments);
            json.put("profile_picture", profile_picture);
            json.put("free", free);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void deserialize(JSONObject json) {
        username = json.isNull("username") ? null : json.optString("username");
        likes = json.optInt("likes");
        comments = json.optInt("comments");
        profile_picture = json.isNull("profile_picture") ? null : json.optString("profile_picture");
        free = json.optBoolean("free");
    }
}
