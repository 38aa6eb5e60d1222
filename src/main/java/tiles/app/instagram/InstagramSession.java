/*
 * Stores the Instagram login in the app's default SharedPreferences and reads it back, with null
 * for any absent key. One editor is kept for the object's lifetime, and every write method commits
 * synchronously, so values are on disk when it returns.
 */
package tiles.app.instagram;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class InstagramSession {

    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;

    public static final String API_USERNAME = "username";
    private static final String API_ID = "id";
    private static final String API_NAME = "name";
    public static final String API_ACCESS_TOKEN="access_token";
    private static final String API_LATEST_ID = "latest_id";

    public InstagramSession(Context context) {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPref.edit();
    }

    /**
     * The four-argument form saves the full profile; the one-argument form replaces only the token
     * and leaves id, name and username as they were.
     */
    public void storeAccessToken(String accessToken, String id, String username,String name) {
        editor.putString(API_ID, id);
        editor.putString(API_NAME, name);
        editor.putString(API_ACCESS_TOKEN, accessToken);
        editor.putString(API_USERNAME, username);
        editor.commit();
    }
    public void storeAccessToken(String accessToken) {
        editor.putString(API_ACCESS_TOKEN, accessToken);
        editor.commit();
    }

    public void resetAccessToken() {
        // Order matters: this reads the id before the next line clears it. Putting null removes
        // each key, so the getters then return null.
        editor.putString(API_LATEST_ID,getId());// keeps the id of the user being logged out
        editor.putString(API_ID, null);
        editor.putString(API_NAME, null);
        editor.putString(API_ACCESS_TOKEN, null);
        editor.putString(API_USERNAME, null);
        editor.commit();
    }

    public String getUsername() {
        return sharedPref.getString(API_USERNAME, null);
    }

    public String getId() {
        return sharedPref.getString(API_ID, null);
    }

    public String getName() {
        return sharedPref.getString(API_NAME, null);
    }

    public String getAccessToken() {
        return sharedPref.getString(API_ACCESS_TOKEN, null);
    }

    public String getLatestId(){
        return sharedPref.getString(API_LATEST_ID,null);
    }
}
