/*
 * Fetches one media item by id on a new thread, after the base class's error check and with its
 * session token. It posts the outcome to a Handler bound to the thread that built this object,
 * which calls the listener there. A successful fetch carries the Feed, and a failure carries an
 * error code for the message.
 */
package tiles.app.instagram;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.URL;

import org.json.JSONObject;

import tiles.app.model.Feed;

public class InstagramSingleFeedApp extends InstagramBaseApp {

    /**
     * Message code for success; any other code is treated as a failure, with the error code in
     * arg2.
     */
    private static int WHAT_FEED_RECEIVED = 7;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // With no listener set, the result is dropped.
            if (mListener != null) {
                if (msg.what == WHAT_FEED_RECEIVED) {
                    mListener.feedReceived((Feed) msg.obj);
                } else {
                    mListener.onFail("Failed to get feed " + getErrorMessageByCode(msg.arg2));
                }
            }
        }
    };

    public InstagramSingleFeedApp(Context context, String clientId) {
        super(context, clientId);
    }

    public void fetchFeedById(final String feedId) {
        new Thread() {
            @Override
            public void run() {
                // The request is sent only when checkError reports NO_ERROR; otherwise that error
                // is passed on unchanged.
                int error = checkError();
                Feed feed = null;
                if (error == NO_ERROR) {
                    try {
                        URL url = new URL(getApiUrl() + "/v1/media/" + feedId + "?access_token=" +
                                mSession.getAccessToken());
                        JSONObject jsonObj = getJsonObjectByUrl(url);
                        // A response that fails checkToken becomes ERROR_NO_TOKEN. Any exception,
                        // from the network or from JSON, becomes ERROR_INTERNAL and is logged.
                        if (checkToken(jsonObj)) {
                            feed = Feed.getFeedFromJson(jsonObj.getJSONObject("data"));
                        } else {
                            error = ERROR_NO_TOKEN;
                        }
                    } catch (Exception ex) {
                        error = ERROR_INTERNAL;
                        Log.e("InstagramAPI", "Error getting feed " + feedId, ex);
                    }
                }
                // Whether a feed was parsed decides which message is sent; arg2 carries the error
                // code and obj carries the feed.
                mHandler.sendMessage(mHandler.obtainMessage(feed != null ? WHAT_FEED_RECEIVED : WHAT_ERROR,
                        0, error, feed));
            }
        }.start();
    }

    public void setListener(OSingleFeedApiListener listener) {
        mListener = listener;
    }

    /**
     * Only one listener is held, and setListener replaces it.
     */
    private OSingleFeedApiListener mListener;
    public interface OSingleFeedApiListener {
        void feedReceived(Feed feed);

        void onFail(String error);
    }
}
