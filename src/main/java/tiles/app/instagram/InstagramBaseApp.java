/*
 * Holds the client id, a session built from the context, and state that subclasses such as
 * InstagramAuthApp share: mProgress for a progress dialog and nextUrl for paging. Every address is
 * built from getApiUrl(), so setting the instagram.api system property redirects all calls; the
 * test harness does this. getJsonObjectByUrl issues a GET and parses the body, reading error
 * bodies too so that checkToken can inspect them. checkError is the check before a call, and
 * getErrorMessageByCode turns its codes into text.
 */
package tiles.app.instagram;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tiles.app.helper.ActionHelper;

/**
 * What every Instagram call shares: the session, the connection and token checks,
 * and reading an answer.
 */
public class InstagramBaseApp {

    /**
     * A Handler message code, in a separate space from the ERROR_* return codes below even though
     * both use 1.
     */
    protected static final int WHAT_ERROR = 1;

    public static final int NO_ERROR = 0;
    public static final int ERROR_NO_CONNECTION = 1;
    public static final int ERROR_NO_TOKEN = 2;
    /**
     * checkError never returns this; only getErrorMessageByCode knows it.
     */
    public static final int ERROR_INTERNAL = 3;

    protected Context context;
    protected InstagramSession mSession;
    /**
     * getFollows resets this cursor at its start and leaves it empty after the last page.
     */
    protected String nextUrl;
    protected ProgressDialog mProgress;
    protected String mClientId;

    public InstagramBaseApp(Context context, String clientId) {
        this.context = context;
        mClientId = clientId;
        mSession = new InstagramSession(context);
    }

    /**
     * @return Instagram's address, or the one the system property instagram.api names
     */
    public static String getApiUrl() {
        // Read on each call rather than cached, so a property set after construction still
        // applies.
        return System.getProperty("instagram.api", "https://api.instagram.com");
    }

    public boolean hasConnection() {
        return ActionHelper.hasConnection(context);
    }

    /**
     * @return NO_ERROR, ERROR_NO_CONNECTION or ERROR_NO_TOKEN
     */
    public int checkError() {
        // Connection is checked first, so an offline device without a token reports
        // ERROR_NO_CONNECTION.
        if (!hasConnection()) {
            return ERROR_NO_CONNECTION;
        }
        if (!hasAccessToken()) {
            return ERROR_NO_TOKEN;
        }
        return NO_ERROR;
    }

    /**
     * @return false when Instagram refused the access token
     */
    public boolean checkToken(JSONObject jsonObj) {
        JSONObject meta = jsonObj.optJSONObject("meta");
        // Only a meta.error_type of OAuthAccessTokenException counts as refused; a missing meta or
        // any other error type gives true.
        return meta == null || !"OAuthAccessTokenException".equals(meta.optString("error_type"));
    }

    public JSONObject getJsonObjectByUrl(URL url) throws IOException, JSONException {
        // getPath leaves out the query, so the access_token it carries is not logged.
        Log.d("InstagramAPI", "Opening URL " + url.getPath());
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod("GET");
        urlConnection.setDoInput(true);
        // For 4xx and 5xx answers, getErrorStream may return null; streamToString turns that into
        // an empty string, which nextValue rejects with a JSONException.
        InputStream stream = urlConnection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST
                ? urlConnection.getInputStream() : urlConnection.getErrorStream();
        return (JSONObject) new JSONTokener(streamToString(stream)).nextValue();
    }

    /**
     * readLine drops line breaks, so lines are joined with nothing between them, which JSON
     * parsing does not need.
     */
    public String streamToString(InputStream is) throws IOException {
        StringBuilder builder = new StringBuilder();
        if (is != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } finally {
                // Closing the reader also closes the stream it wraps.
                reader.close();
            }
        }
        return builder.toString();
    }

    public String getErrorMessageByCode(int code) {
        if (code == ERROR_NO_CONNECTION) {
            return "No internet connection";
        } else if (code == ERROR_NO_TOKEN) {
            return "Not connected to Instagram";
        } else if (code == ERROR_INTERNAL) {
            return "Instagram could not be reached";
        }
        // NO_ERROR and unknown codes give an empty string.
        return "";
    }

    public String getId() {
        return mSession.getId();
    }

    public boolean hasAccessToken() {
        // Any stored token counts, even one Instagram has since refused; checkToken is what
        // notices a refusal.
        return mSession.getAccessToken() != null;
    }

    public void resetAccessToken() {
        mSession.resetAccessToken();
    }
}
