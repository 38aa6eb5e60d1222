/*
 * Models an Instagram user. getUserFromJson fills only the id, username, full name and picture,
 * while bio and website are set only through setters. Serializable along with Feed.
 */
package tiles.app.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class User implements Serializable {

    private long id;
    private String username;
    private String fullName;
    private String profilePicture;
    private String bio;
    private String website;

    /**
     * Leaves id at 0 and every string null.
     */
    public User() {
    }

    public User(long id) {
        this.id = id;
    }

    /**
     * @param json an Instagram user object (id, username, full_name, profile_picture)
     */
    public static User getUserFromJson(JSONObject json) throws JSONException {
        // id and username are required and throw JSONException when missing. getLong also accepts
        // a numeric string such as "42".
        User user = new User(json.getLong("id"));
        user.setUsername(json.getString("username"));
        // full_name and profile_picture are optional and become "" rather than null when absent.
        user.setFullName(json.optString("full_name"));
        user.setProfilePicture(json.optString("profile_picture"));
        return user;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
