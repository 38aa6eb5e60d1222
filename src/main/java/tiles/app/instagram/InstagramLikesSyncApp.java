/*
 * Pushes likes and unlikes recorded locally to the Instagram media likes endpoint, one item per
 * background thread. syncLikes starts a worker that takes one unsynced feed for the logged-in
 * user, sends POST or DELETE, marks the feed synced and posts a message to mHandler. The handler
 * then calls syncLikes again, so the loop runs until no unsynced feed is left and onSyncSuccess
 * fires. Any error stops the loop, dismisses mProgress and calls onSyncFail.
 */
package tiles.app.instagram;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.json.JSONTokener;

import tiles.app.helper.PersistenceHelper;
import tiles.app.model.Feed;

public class InstagramLikesSyncApp extends InstagramBaseApp {

    /**
     * Message codes for mHandler; WHAT_FEED_SYNCING also travels in arg1 of every message this
     * class sends.
     */
    private static int WHAT_FEED_SYNCING = 6;
    private static int WHAT_FINALIZE_FEED_SYNCING = 50;

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * this object; listener callbacks and the next syncLikes call run there, not on the worker.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_ERROR) {
                if (mProgress != null) {
                    if (mProgress.isShowing()) {
                        try {
                            mProgress.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                if (mListener != null) {
                    // Always true for messages from syncLikes, since arg1 is always
                    // WHAT_FEED_SYNCING; arg2 holds the error code.
                    if ( msg.arg1 == WHAT_FEED_SYNCING) {

                        mListener.onSyncFail("Fail sync likes. " +
                                getErrorMessageByCode(msg.arg2));
                    }
                }
            } else if (msg.what == WHAT_FEED_SYNCING) {
                // one like was synced, look for the next one
                syncLikes();
            } else if (msg.what==WHAT_FINALIZE_FEED_SYNCING){
                Log.i("InstagramAPI","Syncing finish");
                if (mListener!=null){
                    mListener.onSyncSuccess();
                }
            }
        }
    };

    public InstagramLikesSyncApp(Context context, String clientId) {
        super(context, clientId);
    }

    /**
     * Each call handles at most one unsynced like. With two pending items, three workers run in
     * turn: two end with WHAT_FEED_SYNCING, and the third finds none and ends with
     * WHAT_FINALIZE_FEED_SYNCING.
     */
    public void syncLikes(){
        Thread t = new Thread(){
         @Override
         public void run() {
             int what;
             int error = checkError();
             // what starts as the finish code and drops to WHAT_FEED_SYNCING once a feed is found,
             // or to WHAT_ERROR on failure.
             if (error == NO_ERROR) {
                 what = WHAT_FINALIZE_FEED_SYNCING;
             } else  {
                 what = WHAT_ERROR;
             }
             if(what == WHAT_FINALIZE_FEED_SYNCING) {
                 try {
                     String userId = mSession.getId();
                     // A missing or non-numeric session id throws here, and the catch below
                     // reports it as ERROR_INTERNAL.
                     long loggedUserId = Long.parseLong(userId);
                     Feed feed =
                             PersistenceHelper.getUnsyncLike(loggedUserId);
                     if (feed!= null){
                         what = WHAT_FEED_SYNCING;
                         URL url = new URL(getApiUrl() + "/v1/media/" + feed.getInstagramFeedId() + "/likes" +
                                 "?access_token=" + mSession.getAccessToken());
                         HttpURLConnection urlConnection =
                                 (HttpURLConnection) url.openConnection();
                         String responseJSONString;
                         // The pending value picks the verb: true posts a like, false deletes it.
                         if (feed.getUnsyncLikeValue()) {
                             urlConnection.setRequestMethod("POST");
                             urlConnection.setRequestProperty("User-Agent",
                                     System.getProperties().getProperty("http.agent"));
                             urlConnection.setRequestProperty("Content-Type",
                                     "application/x-www-form-urlencoded; charset=UTF-8");
                             urlConnection.setDoInput(true);
                             urlConnection.setDoOutput(true);
                             OutputStreamWriter out =
                                     new OutputStreamWriter(urlConnection.getOutputStream());
                             out.flush();
                             responseJSONString = streamToString(urlConnection.getInputStream());
                         } else {
                             urlConnection.setRequestMethod("DELETE");
                             urlConnection.setRequestProperty("User-Agent",
                                     System.getProperties().getProperty("http.agent"));
                             urlConnection.setDoInput(true);
                             responseJSONString = streamToString(urlConnection.getInputStream());
                         }
                         // A null response leaves what at WHAT_FEED_SYNCING without updating the
                         // feed.
                         if (responseJSONString!=null){
                             Log.i("InstagramAPI","Response: " + responseJSONString);
                             JSONObject jsonObj = (JSONObject) new JSONTokener(responseJSONString).nextValue();
                             if(checkToken(jsonObj)){
                                 // The synced flag is cleared and the pending value copied into
                                 // userHasLiked before one updateFeed call persists both.
                                 feed.setLikeUnsync(false);
                                 feed.setUserHasLiked(feed.getUnsyncLikeValue());
                                 PersistenceHelper.updateFeed(feed);
                             } else {
                                 what = WHAT_ERROR;
                                 error = ERROR_NO_TOKEN;
                             }
                         }
                     }
                 } catch (Exception ex) {
                     // Any exception, including network and JSON failures, ends the loop with
                     // ERROR_INTERNAL.
                     what = WHAT_ERROR;
                     error = ERROR_INTERNAL;
                     Log.e("InstagramAPI","error syncing",ex);
                 }
             }
             mHandler.sendMessage(mHandler.obtainMessage(what,
                     WHAT_FEED_SYNCING, error));
         }
        };
        
        t.start();
    }

    public void setListener(OSyncApiLister listener) {
        mListener = listener;
    }

    private OSyncApiLister mListener;
    /**
     * Gets the outcome of the loop on the handler's thread; while no listener is set, results are
     * dropped.
     */
    public interface OSyncApiLister {
        void onSyncSuccess();

        void onSyncFail(String error);
    }

}
