/*
 * Shows Instagram's OAuth sign-in page in a WebView dialog and finishes the connection once that
 * page heads for CALLBACK_URL. At that point the WebView client closes the dialog and passes the
 * code query parameter to fetchAccessToken. fetchAccessToken shows a progress dialog, POSTs the
 * code with the client id and secret on a background thread, stores the returned token and user,
 * and posts one message to mHandler. The handler dismisses the progress dialog and calls the
 * listener, so setListener must be called before the exchange reports. getFollows pages through
 * the follows endpoint with the stored token.
 */
package tiles.app.instagram;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import tiles.app.helper.PersistenceHelper;
import tiles.app.model.User;

/**
 * Connects an Instagram account: the sign-in page in a dialog, then the code it gives
 * traded for an access token.
 */
public class InstagramAuthApp extends InstagramBaseApp {

    /**
     * Sent as redirect_uri both on the sign-in page and in the token request, and the WebView
     * client treats any URL beginning with it as the end of sign-in.
     */
    public static final String CALLBACK_URL = "https://tiles.app/instagram/callback";

    /**
     * The handler treats every what other than WHAT_ERROR (1) as success, so this value only has
     * to differ from 1.
     */
    private static int WHAT_FETCH_TOKEN = 5;

    private String mClientSecret;
    private Dialog mDialog;

    /**
     * A Handler made with no looper argument binds to the looper of the thread that builds this
     * object, so handleMessage runs there and not on the worker thread. Build the object on the UI
     * thread, because this handler touches dialogs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mProgress != null && mProgress.isShowing()) {
                // An exception from dismissing is printed and swallowed, so the listener below is
                // still told the outcome.
                try {
                    mProgress.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (mListener != null) {
                // msg.obj carries text only on WHAT_ERROR messages; the success message has no
                // object.
                if (msg.what == WHAT_ERROR) {
                    mListener.onFail((String) msg.obj);
                } else {
                    mListener.onSuccess();
                }
            }
        }
    };

    public InstagramAuthApp(Context context, String clientId, String clientSecret) {
        super(context, clientId);
        mClientSecret = clientSecret;
    }

    /**
     * Opens Instagram's sign-in page; the listener hears how it ended.
     */
    public void authorize() {
        WebView webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the callback is intercepted. Returning false for other URLs lets the
                // WebView load the sign-in pages itself, and returning true keeps the callback
                // address from loading.
                if (url.startsWith(CALLBACK_URL)) {
                    mDialog.dismiss();
                    // The dialog closes before the exchange starts, so only the progress dialog
                    // shows while the token is fetched.
                    fetchAccessToken(Uri.parse(url).getQueryParameter("code"));
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(getApiUrl() + "/oauth/authorize/?client_id=" + mClientId + "&redirect_uri="
                + Uri.encode(CALLBACK_URL) + "&response_type=code");

        // mDialog is a field so that the WebView client above can dismiss it when the callback
        // arrives; a second authorize() replaces it.
        mDialog = new Dialog(context);
        mDialog.setTitle("Instagram");
        mDialog.setContentView(webView);
        mDialog.show();
    }

    private void fetchAccessToken(final String code) {
        // Kept in the inherited mProgress field so that the handler can dismiss it once the worker
        // reports.
        mProgress = new ProgressDialog(context);
        mProgress.setMessage("Connecting to Instagram...");
        mProgress.show();
        // Android does not allow network calls on the main thread, so the exchange runs here and
        // its result returns only through mHandler.
        new Thread() {
            @Override
            public void run() {
                // Defaults to a failure with generic text, so a caught exception or an answer
                // without a token still sends onFail.
                Message msg = mHandler.obtainMessage(WHAT_ERROR, "Failed to connect to Instagram");
                try {
                    HttpURLConnection urlConnection =
                            (HttpURLConnection) new URL(getApiUrl() + "/oauth/access_token").openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
                    try {
                        // The body is form-encoded by hand: only redirect_uri goes through
                        // URLEncoder, and the client id, secret and code are written as they are.
                        out.write("client_id=" + mClientId + "&client_secret=" + mClientSecret
                                + "&grant_type=authorization_code&redirect_uri=" + URLEncoder.encode(CALLBACK_URL, "UTF-8")
                                + "&code=" + code);
                    } finally {
                        // Closing the writer flushes the body before getResponseCode sends the
                        // request and waits for the answer.
                        out.close();
                    }

                    // getInputStream throws for 4xx and 5xx answers, so those bodies are read from
                    // getErrorStream and Instagram's JSON error can still be shown.
                    boolean ok = urlConnection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST;
                    // A body that is empty or is not an object throws here and lands in the catch,
                    // which keeps the generic error.
                    JSONObject jsonObj = (JSONObject) new JSONTokener(streamToString(ok
                            ? urlConnection.getInputStream() : urlConnection.getErrorStream())).nextValue();
                    // Success is decided by the presence of access_token, not by the status code.
                    if (jsonObj.has("access_token")) {
                        User user = User.getUserFromJson(jsonObj.getJSONObject("user"));
                        // Token and user are stored before the success message is built, so
                        // onSuccess already finds them in the session.
                        mSession.storeAccessToken(jsonObj.getString("access_token"), String.valueOf(user.getId()),
                                user.getUsername(), user.getFullName());
                        PersistenceHelper.createUser(user);
                        // A fresh message replaces the error one, which is then never sent.
                        msg = mHandler.obtainMessage(WHAT_FETCH_TOKEN);
                    } else {
                        // A refusal's meta.error_message replaces the generic text. If meta is
                        // missing, getJSONObject throws and the generic text stays.
                        msg.obj = jsonObj.getJSONObject("meta").optString("error_message", (String) msg.obj);
                    }
                } catch (Exception ex) {
                    Log.e("InstagramAPI", "Error getting access token", ex);
                }
                // Sent after both success and a caught failure, so the progress dialog is
                // dismissed either way.
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * @return the JSON strings (id, username, full_name) of the people the account follows,
     * or null when Instagram could not tell them
     */
    public Set<String> getFollows() {
        // Each follow is stored as the string of a new JSON object, so the set drops a person seen
        // twice only when the strings are identical.
        Set<String> follows = new HashSet<String>();
        try {
            // The paging cursor lives in the inherited nextUrl. The first URL is built here, and
            // each page's pagination.next_url replaces it.
            nextUrl = getApiUrl() + "/v1/users/self/follows?access_token=" + mSession.getAccessToken();
            // optString gives an empty string when next_url is absent, which ends the loop after
            // the last page.
            while (nextUrl != null && nextUrl.length() > 0) {
                JSONObject jsonObj = getJsonObjectByUrl(new URL(nextUrl));
                // An error answer has no data array, so this throws and the whole call returns
                // null rather than a partial set.
                JSONArray data = jsonObj.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject person = data.getJSONObject(i);
                    // full_name becomes an empty string when it is absent; a person without id or
                    // username aborts the whole call.
                    follows.add(new JSONObject().put("id", person.getString("id"))
                            .put("username", person.getString("username"))
                            .put("full_name", person.optString("full_name")).toString());
                }
                nextUrl = jsonObj.getJSONObject("pagination").optString("next_url");
            }
        } catch (Exception ex) {
            Log.e("InstagramAPI", "Error getting follows", ex);
            return null;
        }
        return follows;
    }

    public void setListener(OAuthAuthenticationListener listener) {
        mListener = listener;
    }

    /**
     * Read on the handler's thread when the exchange reports. While it is null, the outcome only
     * shows as the progress dialog closing.
     */
    private OAuthAuthenticationListener mListener;
    public interface OAuthAuthenticationListener {
        void onSuccess();

        void onFail(String error);
    }
}
