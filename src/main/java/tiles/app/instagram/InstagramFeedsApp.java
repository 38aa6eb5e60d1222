/*
 * Fetches Instagram feed pages on background threads, stores them through PersistenceHelper and
 * reports the outcome to a listener through mHandler. fetchFeedsAction chooses a full fetch or an
 * incremental one, depending on whether a newest stored feed exists. The full and incremental
 * paths hand the pagination URL to fetchMoreFeeds through the shared nextUrl field. fetchMoreFeeds
 * then follows pages until the stored count reaches 150 or no next page remains. Every page goes
 * through deserializeAndPersistFeedData, and each worker ends by sending one message: what is the
 * result, arg1 the operation and arg2 the error code. The returned threads are not started here,
 * so the caller must call start().
 */
package tiles.app.instagram;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tiles.app.helper.PersistenceHelper;
import tiles.app.model.Feed;
import tiles.app.model.User;

public class InstagramFeedsApp extends InstagramBaseApp {

    /**
     * These codes are used as the message what and also as arg1, where they tell the handler which
     * operation produced an error.
     */
    private static int WHAT_FETCH_FEEDS = 2;
    private static int WHAT_FETCH_MORE_FEEDS = 3;
    private static int WHAT_FETCH_NEW_FEEDS = 4;
    private static int WHAT_FINALIZE_FEEDS = 20;

    /**
     * Built with the no-argument constructor, so messages are handled on the looper of the thread
     * that creates this object, not on the worker threads that send them.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("InstagramAPI", "handler-handle message");
            // For errors, arg1 selects the text and arg2 carries the error code. An error whose
            // arg1 is neither WHAT_FINALIZE_FEEDS nor WHAT_FETCH_NEW_FEEDS reaches no listener.
            if (msg.what == WHAT_ERROR) {
                if (mListener != null) {
                    if (msg.arg1 == WHAT_FINALIZE_FEEDS) {
                        mListener.onFail("Failed to get user feeds " +
                                getErrorMessageByCode(msg.arg2));
                    } else if (msg.arg1 == WHAT_FETCH_NEW_FEEDS) {
                        mListener.onFail("Failed to get new feeds " +
                                getErrorMessageByCode(msg.arg2));
                    }
                }

            } else if (msg.what == WHAT_FETCH_FEEDS) {
                // nothing to report for this
            } else if (msg.what == WHAT_FETCH_NEW_FEEDS || msg.what == WHAT_FETCH_MORE_FEEDS) {
                // Sent on success by getNewestFeeds, and by getOlderFeeds with
                // WHAT_FETCH_MORE_FEEDS when a further older page exists. Either way, stored feeds
                // may have changed.
                if (mListener != null) {
                    mListener.feedsUpdated();
                }
            } else if (msg.what == WHAT_FINALIZE_FEEDS) {
                // Sent by fetchFeeds once the first page and all pagination it followed succeeded.
                if (mListener != null) {
                    mListener.feedsUpdated();
                }
            }
        }
    };

    public InstagramFeedsApp(Context context, String clientId) {
        super(context, clientId);
    }

    /***
     * Returns a thread fetching the feeds newer than the newest stored one,
     * or all feeds if none is stored yet
     */
    public Thread fetchFeedsAction() {
        Log.d("InstagramAPI", "fetch feeds action");
        // Without a session id the hard-coded id string is used, so the lookup below and the
        // fetched feeds refer to the same owner as in deserializeAndPersistFeedData.
        String userId;
        if (getId() != null) {
            userId = getId();
        } else {
            userId = "25025320";
        }
        // A stored feed means an earlier fetch ran, so only newer items are requested; with none
        // stored, everything is fetched.
        Feed newestPersistentFeed = PersistenceHelper.getNewestFeed(userId);
        Thread tr;
        if (newestPersistentFeed != null) {
            Log.i("InstagramAPI", "Catching feeds newer then: " + newestPersistentFeed.getLink() + " " +
                    "feed id:" + newestPersistentFeed.getInstagramFeedId() + " " +
                    "created at:" + Long.toString(newestPersistentFeed.getCreatedTime()));
            tr = getNewestFeeds(newestPersistentFeed);
        } else {
            Log.i("InstagramAPI", "Fetching all feeds");
            tr = fetchFeeds();
        }
        // The thread is returned unstarted.
        return tr;
    }

    /***
     * Fetch Feeds Thread
     */
    public Thread fetchFeeds() {
        Thread tr = new Thread() {
            @Override
            public void run() {
                Log.d("InstagramAPI", "fetch feeds");
                int what = WHAT_ERROR;
                // With no connection, what stays WHAT_ERROR and the handler reports
                // ERROR_NO_CONNECTION.
                int error = hasConnection() ? NO_ERROR : ERROR_NO_CONNECTION;
                if (error == NO_ERROR) {
                    what = WHAT_FINALIZE_FEEDS;
                }
                if (what == WHAT_FINALIZE_FEEDS) {
                    try {
                        URL url;
                        // A session id selects the logged-in user's feed with the access token;
                        // otherwise the hard-coded user's recent media is requested with
                        // client_id.
                        if (mSession.getId() != null) {
                            url = new URL(getApiUrl() + "/v1/users/self/feed?access_token=" +
                                    mSession.getAccessToken() + "&count=250");
                        } else {
                            url = new URL(getApiUrl() + "/v1/users/25025320/media/recent/?client_id=YOUR_CLIENT_ID&count=250");
                        }

                        JSONObject jsonObj = getJsonObjectByUrl(url);
                        // A failed token check skips persisting and pagination and reports
                        // ERROR_NO_TOKEN.
                        if (checkToken(jsonObj)) {
                            deserializeAndPersistFeedData(jsonObj);
                            JSONObject paginationObj = jsonObj.optJSONObject("pagination");
                            if (paginationObj != null) {
                                // nextUrl is how fetchMoreFeeds learns where to continue.
                                // optString gives an empty string when next_url is missing, which
                                // makes the loop there exit at once.
                                nextUrl = paginationObj.optString("next_url");
                                error = fetchMoreFeeds();
                                // Any pagination error replaces the success result, even though
                                // the first page is already persisted.
                                what = error == NO_ERROR ? what : WHAT_ERROR;
                            }
                        } else {
                            what = WHAT_ERROR;
                            error = ERROR_NO_TOKEN;
                        }

                    } catch (Exception ex) {
                        // Any exception, including a malformed URL or network failure, is
                        // collapsed into ERROR_INTERNAL.
                        what = WHAT_ERROR;
                        error = ERROR_INTERNAL;
                        Log.e("InstagramAPI", "Error getting user feeds", ex);
                    }
                }
                // arg1 is always WHAT_FINALIZE_FEEDS here, so the handler reports failures as user
                // feed failures.
                mHandler.sendMessage(mHandler.obtainMessage(what,
                        WHAT_FINALIZE_FEEDS, error));
            }
        };

        return tr;
    }

    /***
     * Fetch newest feeds after given  newestKnownFeed
     */
    public Thread getNewestFeeds(final Feed newestKnownFeed) {
        Thread tr = new Thread() {
            @Override
            public void run() {
                Log.d("InstagramAPI", "get newest feeds");
                int what = WHAT_ERROR;
                int error = hasConnection() ? NO_ERROR : ERROR_NO_CONNECTION;
                if (error == NO_ERROR) {
                    what = WHAT_FETCH_NEW_FEEDS;
                }
                if (what == WHAT_FETCH_NEW_FEEDS) {
                    try {
                        URL url;
                        // If the stored feed's owner id differs from the hard-coded id, the
                        // logged-in feed is used. The feed's created time becomes min_timestamp,
                        // so only items at or after it are returned.
                        if (newestKnownFeed.getFeedListOwner().getId() != Long.parseLong("25025320")) {
                            url = new URL(getApiUrl() + "/v1/users/self/feed?access_token=" +
                                    mSession.getAccessToken() + "&min_timestamp=" +
                                    newestKnownFeed.getCreatedTime());
                        } else {
                            url = new URL(getApiUrl() + "/v1/users/25025320/media/recent/?client_id=YOUR_CLIENT_ID&min_timestamp=" +
                                    newestKnownFeed.getCreatedTime());
                        }

                        JSONObject jsonObj = getJsonObjectByUrl(url);
                        if (checkToken(jsonObj)) {
                            deserializeAndPersistFeedData(jsonObj);
                            JSONObject paginationObj = jsonObj.optJSONObject("pagination");
                            if (paginationObj != null) {
                                nextUrl = paginationObj.optString("next_url");
                                error = fetchMoreFeeds();
                                what = error == NO_ERROR ? what : WHAT_ERROR;
                            } else {
                                // Clears any URL left from an earlier run so it cannot be followed
                                // later.
                                nextUrl = null;
                            }
                        } else {
                            what = WHAT_ERROR;
                            error = ERROR_NO_TOKEN;
                        }
                    } catch (Exception ex) {
                        what = WHAT_ERROR;
                        error = ERROR_INTERNAL;
                        Log.e("InstagramAPI", "Error getting user feeds", ex);
                    }
                }
                // Success and failure both carry arg1 WHAT_FETCH_NEW_FEEDS, selecting the new
                // feeds error text.
                mHandler.sendMessage(mHandler.obtainMessage(what, WHAT_FETCH_NEW_FEEDS, error));
            }
        };
        return tr;
    }

    /***
     * Follows the pagination from {@link #fetchFeeds} and {@link #getNewestFeeds}
     * until about 150 feeds are stored or there are no more pages
     *
     * @return NO_ERROR, or the error that stopped it
     */
    private int fetchMoreFeeds() {
        Log.d("InstagramAPI", "fetch more feeds");
        int what = WHAT_ERROR;
        int error = hasConnection() ? NO_ERROR : ERROR_NO_CONNECTION;
        if (error == NO_ERROR) {
            what = WHAT_FINALIZE_FEEDS;
        }
        if (what == WHAT_FINALIZE_FEEDS) {
            try {
                // Only checked against 150 after each page, so the count can overshoot; for
                // example 140 stored plus a 20 item page gives 160 before the loop stops.
                int currentlyRetrievedFeeds = 0;
                // Strips any count=150 parameter from the URL before requesting it.
                nextUrl = nextUrl.replace("count=150","");
                // TextUtils.isEmpty covers both null and an empty string, the two ways pagination
                // signals the last page.
                while (!TextUtils.isEmpty(nextUrl)) {
                    URL url = new URL(nextUrl);
                    JSONObject jsonObj = getJsonObjectByUrl(url);
                    if (checkToken(jsonObj)) {
                        deserializeAndPersistFeedData(jsonObj);
                        // The count is only refreshed for URLs containing max_id. It is the total
                        // stored for the owner, including feeds saved by earlier runs, not just
                        // this loop's pages.
                        if (nextUrl.contains("max_id")) {
                            if (nextUrl.contains("users/self/feed")) {
                                Log.i("InstagramAPI", "logged user more feeds received");
                                currentlyRetrievedFeeds = PersistenceHelper.getFeedsCount(mSession.getId());
                            } else {
                                currentlyRetrievedFeeds = PersistenceHelper.getFeedsCount("25025320");
                            }
                        }
                        // A missing pagination object ends the loop on the next check.
                        JSONObject paginationObj = jsonObj.optJSONObject("pagination");
                        if (paginationObj != null) {
                            nextUrl = paginationObj.optString("next_url");
                        } else {
                            nextUrl = null;
                        }
                    } else {
                        what = WHAT_ERROR;
                        error = ERROR_NO_TOKEN;
                        break;
                    }
                    if (currentlyRetrievedFeeds >= 150) {
                        break;
                    }
                }
            } catch (Exception ex) {
                what = WHAT_ERROR;
                error = ERROR_INTERNAL;
                Log.e("InstagramAPI", "Error getting user feeds", ex);
            }

        }
        // Only the error code is returned; the caller decides the message what from it.
        return error;
    }

    /**
     * Pulling Older Feeds from Instagram accessing by "max_timestamp" param
     */
    public Thread getOlderFeeds(final Feed existingOldestFeed) {
        Thread tr = new Thread() {
            @Override
            public void run() {
                Log.d("InstagramAPI", "get newest feeds");
                int what = WHAT_ERROR;
                int error = hasConnection() ? NO_ERROR : ERROR_NO_CONNECTION;
                if (error == NO_ERROR) {
                    // Reuses the new feeds code, so its errors reach the listener as "Failed to
                    // get new feeds".
                    what = WHAT_FETCH_NEW_FEEDS;
                }
                if (what == WHAT_FETCH_NEW_FEEDS) {
                    try {
                        URL url;
                        // Same owner test as getNewestFeeds, but max_timestamp requests items
                        // created at or before the oldest stored feed.
                        if (existingOldestFeed.getFeedListOwner().getId() != Long.parseLong("25025320")) {
                            url = new URL(getApiUrl() + "/v1/users/self/feed?access_token=" +
                                    mSession.getAccessToken() + "&max_timestamp=" +
                                    existingOldestFeed.getCreatedTime());
                        } else {
                            url = new URL(getApiUrl() + "/v1/users/25025320/media/recent/?client_id=YOUR_CLIENT_ID&max_timestamp=" +
                                    existingOldestFeed.getCreatedTime());
                        }
                        JSONObject jsonObj = getJsonObjectByUrl(url);
                        if (checkToken(jsonObj)) {
                            deserializeAndPersistFeedData(jsonObj);
                            JSONObject paginationObj = jsonObj.optJSONObject("pagination");
                            if (paginationObj != null) {
                                nextUrl = paginationObj.optString("next_url");
                                // Unlike the other fetches, no further pages are followed here.
                                // The message only signals that more older feeds exist, and
                                // nextUrl is kept for later use.
                                if (nextUrl != null && nextUrl.length()>0) {
                                    what = WHAT_FETCH_MORE_FEEDS;
                                }
                            } else {
                                nextUrl = null;
                            }
                        } else {
                            what = WHAT_ERROR;
                            error = ERROR_NO_TOKEN;
                        }
                    } catch (Exception ex) {
                        what = WHAT_ERROR;
                        error = ERROR_INTERNAL;
                        Log.e("InstagramAPI", "Error getting user feeds", ex);
                    }
                }
                // what is WHAT_FETCH_MORE_FEEDS when another page exists, WHAT_FETCH_NEW_FEEDS
                // when none does, or WHAT_ERROR.
                mHandler.sendMessage(mHandler.obtainMessage(what, WHAT_FETCH_NEW_FEEDS, error));
            }
        };
        return tr;
    }

    /**
     * Retrieving data from JSON Response and persisting it
     */
    private void deserializeAndPersistFeedData(JSONObject jsonObj) {
        Log.d("InstagramAPI", "deserialize and persist feed data");

        try {
            JSONArray data = jsonObj.optJSONArray("data");
            // An absent or empty data array persists nothing and is not an error.
            if (data != null && data.length() > 0) {
                User feedListOwner;
                // With a session, the owner is the stored user for that id. Without one, an
                // unsaved User is built carrying only the hard-coded id.
                if (mSession.getId() != null) {
                    feedListOwner = PersistenceHelper.getUser(Long.parseLong(mSession.getId()));
                } else {
                    feedListOwner = new User();
                    feedListOwner.setId(Long.parseLong("25025320"));
                }

                List<Feed> feedsList = new ArrayList<Feed>();
                for (int i = 0; i < data.length(); i++) {
                    // Items whose type contains "video" in any case are dropped before being
                    // assigned an owner.
                    Feed tempFeed = Feed.getFeedFromJson(data.getJSONObject(i));

                    // videos are skipped
                    if (!tempFeed.getType().toLowerCase().contains("video")) {
                        tempFeed.setFeedListOwner(feedListOwner);
                        feedsList.add(tempFeed);
                    }
                }
                // Runs only after every item parsed. A JSONException from any item skips this
                // call, so none of that page is stored, and the exception is logged rather than
                // passed to the caller.
                PersistenceHelper.insertFeeds(feedsList, context);
            } else {
                Log.i("InstagramAPI", "NO feeds for deserialization");
            }
        } catch (JSONException e) {
            Log.e("InstagramAPI", "Error retrieving data from ", e);
        }
    }

    /**
     * Set before starting a thread; with no listener, results are discarded silently.
     */
    public void setListener(OFeedsApiListener listener) {
        mListener = listener;
    }

    private OFeedsApiListener mListener;
    /**
     * Callbacks run on mHandler's thread. onFail receives a prefix naming the operation followed
     * by the text for the error code.
     */
    public interface OFeedsApiListener {
        void feedsUpdated();

        void onFail(String error);
    }

}
