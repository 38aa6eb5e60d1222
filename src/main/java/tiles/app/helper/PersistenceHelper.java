/*
 * Maps User and Feed objects to and from the users and feeds SQLite tables, opening the database
 * through DatabaseManager for most calls and closing it before returning. Writes build
 * ContentValues from model getters, and reads turn cursor rows back into models through
 * getFeedFromCursor and getUserFromCursor. Feed rows refer to users by instagram_id through
 * user_id, feed_list_owner_id and caption_user_id, and list queries inner join feeds to users on
 * user_id. Reading a feed row also calls getUser for its poster and caption creator, so those open
 * and close calls nest inside an outer query.
 */
package tiles.app.helper;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import tiles.app.I_Callback_Loading;
import tiles.app.manager.DatabaseManager;
import tiles.app.model.Feed;
import tiles.app.model.User;

public class PersistenceHelper {
    private static final String TAG = "Covergram-Persistence" ;

    private static AtomicLong idCounter;


    /**
     * Inserts the user, or replaces a conflicting row, after adding instagram_id to the shared
     * profile columns. Returns the new row id, or -1 for a null user.
     */
    public static long createUser(User user) {
        long _id = -1;
        if (user != null) {
            Log.d(TAG, "add user: " + user.getUsername());
            SQLiteDatabase db = openDatabase();
            ContentValues values = PersistenceHelper.getUserContentValues(user);
            values.put("instagram_id", user.getId());
            _id = db.insertWithOnConflict("users", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            closeDatabase();
        }

        return _id;
    }

    /**
     * Updates the profile columns of the row whose instagram_id equals the user's id and leaves
     * instagram_id unchanged. Returns the updated row count, 0 when no such user exists, or -1 for
     * a null user.
     */
    public static int updateUser(User user) {
        int rowsAffeted = -1;
        if (user != null) {
            SQLiteDatabase db = openDatabase();
            ContentValues values = PersistenceHelper.getUserContentValues(user);
            rowsAffeted = db.update("users", values, "instagram_id = ?", new String[]{String.valueOf(user.getId())});
            closeDatabase();
        }

        return rowsAffeted;
    }

    /**
     * Holds only profile columns. Callers that insert add instagram_id themselves, so an update
     * built from this set cannot change the key.
     */
    private static ContentValues getUserContentValues(User user) {
        ContentValues cv = new ContentValues();
        cv.put("username", user.getUsername());
        cv.put("fullname", user.getFullName());
        cv.put("profile_picture", user.getProfilePicture());
        cv.put("bio", user.getBio());
        cv.put("website", user.getWebsite());
        return cv;
    }

    /**
     * Looks a user up by instagram_id and returns null when no row matches. When several rows
     * match, the first one wins.
     */
    public static User getUser(long userId) {
        Log.d(TAG, "get user by id: " + userId);

        SQLiteDatabase db = openDatabase();

        Cursor cursor = null;
        User user = null;

        try {

            cursor = db.query("users", AppSQLiteHelper.USER_COLUMNS,
                    "instagram_id = ?",
                    new String[]{String.valueOf(userId)}, null, null,
                    null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    user = PersistenceHelper.getUserFromCursor(cursor);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        closeDatabase();

        return user;
    }

    /**
     * A failure while reading a column is logged, and the partly filled User is still returned.
     * The result is null only for a null cursor.
     */
    private static User getUserFromCursor(Cursor c) {
        User user = null;
        if (c != null) {
            user = new User();
            try {
                user.setId(c.getLong(c.getColumnIndex("instagram_id")));
                user.setUsername(c.getString(c.getColumnIndex("username")));
                user.setFullName(c.getString(c.getColumnIndex("fullname")));
                user.setProfilePicture(c.getString(c.getColumnIndex("profile_picture")));
                user.setBio(c.getString(c.getColumnIndex("bio")));
                user.setWebsite(c.getString(c.getColumnIndex("website")));

            } catch (Exception e) {
                Log.i(TAG, "User does not exist", e);
            }
        }
        return user;
    }


    /**
     * Rewrites every column from getFeedContentValues on the row whose _id equals feed.getId().
     * Returns the updated row count, or -1 for a null feed.
     */
    public static int updateFeed(Feed feed) {

        int rowsAffeted = -1;

        if (feed != null) {
            SQLiteDatabase db = openDatabase();

            ContentValues values = getFeedContentValues(feed);

            rowsAffeted = db.update("feeds", values, "_id = ?", new String[]{String.valueOf(feed.getId())});

            closeDatabase();
        }

        return rowsAffeted;
    }

    private static ContentValues getFeedContentValuesForUpdate(Feed feed) {
        ContentValues cv = new ContentValues();
        cv.put("comments_count", feed.getCommentsCount());
        cv.put("likes_count", feed.getLikesCount());

        return cv;
    }

    /**
     * Owner and poster columns are set only for a nonzero id, and caption_user_id only for a
     * positive one, so missing links are left out of the values.
     */
    private static ContentValues getFeedContentValues(Feed feed) {
        ContentValues cv = new ContentValues();
        cv.put("feed_instagram_id", feed.getInstagramFeedId());
        if (feed.getFeedListOwner() != null && feed.getFeedListOwner().getId() != 0) {
            cv.put("feed_list_owner_id", feed.getFeedListOwner().getId());
            // Joins media id and owner id with an underscore. For example, media "abc" in the list
            // owned by 42 gives "abc_42".
            cv.put("feed_complex_id", feed.getInstagramFeedId() + "_" + Long.toString(feed.getFeedListOwner().getId()));
        }
        if (feed.getUser() != null && feed.getUser().getId() != 0) {
            cv.put("user_id", feed.getUser().getId());
        }
        cv.put("created_time", feed.getCreatedTime());
        cv.put("type", feed.getType());
        cv.put("link", feed.getLink());
        cv.put("comments_count", feed.getCommentsCount());
        cv.put("likes_count", feed.getLikesCount());
        // Booleans are stored as 1 or 0. The two sync flags below keep null as null, so
        // getFeedFromCursor can tell an unset flag from false.
        cv.put("user_has_liked", (feed.isUserHasLiked() ? 1 : 0));
        cv.put("like_unsync", feed.getLikeUnsync() == null ? null : (feed.getLikeUnsync() ? 1 : 0));
        cv.put("like_value", feed.getUnsyncLikeValue() != null ? (feed.getUnsyncLikeValue() ? 1 : 0): null);
        cv.put("caption_text", feed.getCaptionText());

        if (feed.getCaptionCreator() != null && feed.getCaptionCreator().getId() > 0) {
            cv.put("caption_user_id", feed.getCaptionCreator().getId());
        }
        cv.put("caption_creation_time", feed.getCaptionCreated());
        cv.put("photo_thumb", feed.getPhotoThumb());
        cv.put("photo_low", feed.getPhotoLowRes());
        cv.put("photo_standard", feed.getPhotoStandard());
        return cv;
    }

    /**
     * Deletes rows by _id inside one transaction, so if a delete throws, none of the deletions are
     * committed. A null or empty list does nothing.
     */
    public static void deleteFeeds(List<Feed> feeds) {
        if(feeds != null && feeds.size() > 0) {
            SQLiteDatabase db = openDatabase();
            db.beginTransaction();

            try {
                for (Feed feed : feeds) {
                    db.delete("feeds", "_id = ?", new String[]{String.valueOf(feed.getId())});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            closeDatabase();
        }
    }

    /**
     * Deletes the owner's feeds whose created_time is strictly less than this feed's, so the given
     * feed and newer ones stay. Errors are logged, and the database is closed in the finally
     * block.
     */
    public static void deleteFeedsOlderThen(Feed feed){

        if (feed!= null && feed.getFeedListOwner() != null && feed.getFeedListOwner().getId() > 0){
            try {
                SQLiteDatabase db = openDatabase();

                String feedOwnerId = Long.toString(feed.getFeedListOwner().getId());
                String time = Long.toString(feed.getCreatedTime());
                Log.i(TAG, "Deleting feeds older then " + time + " from owner " + feedOwnerId);
                int deletedFeeds = db.delete("feeds", "feed_list_owner_id = ? AND created_time < ?", new String[]{feedOwnerId, time});

                Log.i(TAG,"Delete " + Integer.toString(deletedFeeds) +" older feeds");
            }catch (Exception e){
                Log.e(TAG,"Error calling deleteFeedsOlderThen", e);
            }finally {
                closeDatabase();
            }
        }
    }


    /**
     * insert list of feeds into database.
     *
     * @param feeds list of feeds
     */
    public static synchronized void insertFeeds(List<Feed> feeds, Context context) {

        // Writes all feeds in one transaction. Each feed's failure is caught inside the loop, so
        // the transaction is still marked successful and the other feeds are kept.
        if (feeds != null && feeds.size() > 0) {
            SQLiteDatabase db = openDatabase();

            // beginTransactionNonExclusive exists only from API 11, so older devices fall back to
            // beginTransaction.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                db.beginTransactionNonExclusive();
            }else
                db.beginTransaction();

            try {


                for (Feed feed : feeds) {
                    try {
                        // store the user of the feed
                        if (feed.getUser() != null){
                            try {
                                ContentValues cv = PersistenceHelper.getUserContentValues(feed.getUser());
                                cv.put("instagram_id", feed.getUser().getId());
                                db.insertWithOnConflict("users", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                            } catch (Exception e) {
                                Log.i(TAG, "User already exist: ", e);
                            }
                        }
                        ContentValues cv = getFeedContentValues(feed);
                        long feedRowId = -1;
                        try {
                            // With CONFLICT_IGNORE, an existing row makes this return -1 instead
                            // of throwing, and the check below treats that as already stored.
                            feedRowId = db.insertWithOnConflict("feeds", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
                        } catch(SQLiteConstraintException e){
                            Log.e(TAG, "error inserting feed link: " + feed.getLink(), e);
                        }
                        if (feedRowId == -1){
                            Log.i(TAG, "insert fail, because feed exist id: " + feed.getInstagramFeedId());
                        }else{
                            // A broadcast carrying the media id is sent only for rows that were
                            // actually inserted.
                            Intent i = new Intent("tiles.app_LockScreenAppActivity_NEW_FEDD_RECIVER_ADD");
                            i.putExtra("tiles.app_LockScreenAppActivity_NEW_FEDD_RECIVER_ADD", feed.getInstagramFeedId());
                            context.sendBroadcast(i);
                        }
                    }catch(Exception e){
                        Log.e(TAG, "Error inserting list of feeds", e);
                        Log.e(TAG, "For feed id: " + feed.getInstagramFeedId());
                    }
                }

                db.setTransactionSuccessful();

            } finally {
                db.endTransaction();
            }
            closeDatabase();
        }
    }

    /**
     * Returns the first feed with this media id, or null if there is none. The query reads feeds
     * alone, so the user fields come from the getUser lookups in getFeedFromCursor.
     */
    public static Feed getFeedByInstagramId(String id) {

        SQLiteDatabase db = openDatabase();

        Cursor cursor = null;
        Feed feed = null;

        try {

            cursor = db.query("feeds",
                    AppSQLiteHelper.FEED_COLUMNS, " feed_instagram_id = ?",
                    new String[]{id}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                feed = PersistenceHelper.getFeedFromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        closeDatabase();
        return feed;
    }


    /**
     * Lists the owner's feeds, newest first. Feeds whose poster has no users row are dropped by
     * the inner join.
     */
    public static synchronized List<Feed> getFeeds(String userId, I_Callback_Loading i_callback_loading) {
        Log.d(TAG, "retrieve feeds from database");
        String query = "SELECT * FROM feeds INNER JOIN users ON feeds.user_id=users.instagram_id WHERE feed_list_owner_id = ? ORDER BY created_time DESC ";
        return getFeedsFromQuery(query, new String[]{String.valueOf(userId)}, i_callback_loading);
    }


    /**
     * Keeps only the owner's feeds that were posted by the owner or by one of the given ids. For
     * owner 7 and follows {3,5}, the clause becomes "instagram_id IN(?,?,?)" and the arguments are
     * 7, 7, 3, 5.
     */
    public static synchronized List<Feed> getFeedsWithNOtFollows(String userId, String[] follows, I_Callback_Loading i_callback_loading) {
        Log.d(TAG, "retrieve feeds from database");
        String query = "SELECT * FROM feeds INNER JOIN users ON feeds.user_id=users.instagram_id WHERE feed_list_owner_id = ?";
        List<String> args = new LinkedList<String>();
        args.add(String.valueOf(userId));

            query += " AND instagram_id  IN(";
            query +=  "?";
            args.add(String.valueOf(userId));
        if (follows!=null){
            for (int i = 0; i < follows.length; i++) {
                query += ",";
                query += "?";
                args.add(String.valueOf(follows[i]));
            }
        }
            query += ")";
        query += " ORDER BY created_time DESC ";
        return getFeedsFromQuery(query, args.toArray(new String[args.size()]), i_callback_loading);
    }


    /**
     * Excludes the owner's feeds posted by any of the given ids, using a NOT IN subquery. The
     * outer owner placeholder comes before the subquery's, so userId is inserted again at index 0:
     * for owner 7 and ids {3,5} the arguments are 7, 7, 3, 5. With no ids, the subquery has no IN
     * filter and lists every poster in the owner's feeds.
     */
    public static List<Feed> getAditionalFeeds(String userId, String[] notFollows, I_Callback_Loading i_callback_loading) {
        String filterQuery = "SELECT instagram_id FROM feeds INNER JOIN users ON feeds.user_id=users.instagram_id WHERE feed_list_owner_id = ?";
        List<String> args = new LinkedList<String>();
        args.add(String.valueOf(userId));
        if (notFollows!=null&&notFollows.length>0){
            filterQuery += " AND instagram_id  IN(";
            for (int i = 0; i < notFollows.length; i++) {
                if (i>=1)
                    filterQuery += ",";
                filterQuery += "?";
                args.add(String.valueOf(notFollows[i]));
            }
            filterQuery += ")";
        }
        String query = "SELECT * FROM feeds INNER JOIN users ON feeds.user_id=users.instagram_id WHERE feed_list_owner_id = ? AND instagram_id NOT IN(" + filterQuery + ") ORDER BY created_time DESC ";
        args.add(0, String.valueOf(userId));
        return getFeedsFromQuery(query, args.toArray(new String[args.size()]), i_callback_loading);
    }

    private static List<Feed> getFeedsFromQuery(String query, I_Callback_Loading i_callback_loading){
        return getFeedsFromQuery(query, null, i_callback_loading);
    }

    /**
     * Returns null when the cursor is null or the query fails for a reason other than a lock, and
     * an empty list when no rows match. Each feed is passed to the callback right after it is
     * added to the list.
     */
    private static List<Feed> getFeedsFromQuery(String query, String[] selectionArgs, I_Callback_Loading i_callback_loading){

        List<Feed> resultList = null;
        Cursor cursor = null;
        try {
            cursor = openDatabase()
                    .rawQuery(query, selectionArgs);

            if (cursor != null) {
                resultList = new LinkedList<Feed>();

                if (cursor.moveToFirst()) {
                    do {
                        Feed f = getFeedFromCursor(cursor);
                        resultList.add(f);
                        if (i_callback_loading != null){
                            i_callback_loading.doLoad(f);
                        }
                    } while (cursor.moveToNext());
                }
            }
        }catch(Exception ex){
            Log.e(TAG, "Exception in getFeeds", ex);
            // only a locked database is asked again
            if (ex instanceof SQLiteDatabaseLockedException) {
                try {
                    Thread.sleep(1000);
                    resultList = getFeedsFromQuery(query, selectionArgs, i_callback_loading);
                } catch (InterruptedException e) {
                    Log.e(TAG, "Exception in getFeeds ", e);
                }
            }
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();

        return resultList;
    }


    /**
     * Lists every stored feed across all owners, oldest first, without the callback or the lock
     * retry that getFeedsFromQuery has.
     */
    public static List<Feed> getFeedsAll() {
        Log.d(TAG, "retrieve feeds form database");
        List<Feed> resultList = null;
        Cursor cursor = null;
        try {
            cursor = openDatabase().rawQuery("SELECT * FROM feeds INNER JOIN users ON feeds.user_id=users.instagram_id ORDER BY created_time", null);

            if (cursor != null) {
                resultList = new LinkedList<Feed>();

                if (cursor.moveToFirst()) {
                    do {
                        Feed f = getFeedFromCursor(cursor);
                        resultList.add(f);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return resultList;
    }

    /**
     * Counts the owner's rows without joining users, so feeds with no users row are included.
     * Returns -1 when no row comes back.
     */
    public static int getFeedsCount(String userId) {
        Log.d(TAG, "retrieve feeds count form database");
        String query = "SELECT Count(*) FROM feeds WHERE feed_list_owner_id = ?";
        int result = -1;
        Cursor cursor = null;
        try {
            cursor = openDatabase().rawQuery(query, new String[]{String.valueOf(userId)});

            if (cursor != null) {

                if (cursor.moveToFirst()) {
                   result = cursor.getInt(0);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return result;
    }

    /**
     * Returns the owner's most recent feed that has a users row, or null when there is none.
     */
    public static Feed getNewestFeed(String userId) {
        Log.d(TAG, "retrieve latest feed form database");
        String query = "SELECT * FROM feeds INNER JOIN users ON feeds.user_id=users.instagram_id WHERE feeds.feed_list_owner_id=? ORDER BY feeds.created_time DESC LIMIT 1";
        return PersistenceHelper.getFeedByQuery(query, new String[]{String.valueOf(userId)});

    }


    /**
     * The owner id is a long concatenated into the SQL. Returns the newest feed whose like still
     * needs syncing, or null.
     */
    public static Feed getUnsyncLike(long userId) {
        String selectQuery = "SELECT * FROM feeds WHERE like_unsync=1 AND feed_list_owner_id=" + String.valueOf(userId) + " ORDER BY created_time DESC LIMIT 1";

        return PersistenceHelper.getFeedByQuery(selectQuery);

    }

    private static synchronized Feed getFeedByQuery(String query) {
        return getFeedByQuery(query, null);
    }

    /**
     * Steps through every row and keeps the last one, so callers rely on LIMIT 1 to choose the
     * row. A locked database is retried the same way as in getFeedsFromQuery.
     */
    private static synchronized Feed getFeedByQuery(String query, String[] selectionArgs) {

        Feed feed = null;
        Cursor cursor = null;
        try {

            cursor = openDatabase().rawQuery(query, selectionArgs);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        feed = getFeedFromCursor(cursor);
                    } while (cursor.moveToNext());
                }
            }

        }catch(Exception ex){
            Log.e(TAG, "getFeedByQuery exception", ex);
            // only a locked database is asked again
            if (ex instanceof SQLiteDatabaseLockedException) {
                try {
                    Thread.sleep(1000);
                    feed = PersistenceHelper.getFeedByQuery(query, selectionArgs);
                } catch (InterruptedException e) {
                    Log.e(TAG, "getFeedByQuery exception", e);
                }
            }
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        closeDatabase();

        return feed;
    }

    /**
     * Finds columns by name with getColumnIndex, so the same code reads both plain feeds rows and
     * rows joined with users.
     */
    private static synchronized Feed getFeedFromCursor(Cursor cr) {
        Feed feed = null;
        if (cr != null) {
            feed = new Feed();

            long feedOwnerId = cr.getLong(cr.getColumnIndex("feed_list_owner_id"));
            long userId = cr.getLong(cr.getColumnIndex("user_id"));
            Long captionUserId = cr.getLong(cr.getColumnIndex("caption_user_id"));

            feed.setId(cr.getInt(cr.getColumnIndex("_id")));
            feed.setInstagramFeedId(cr.getString(cr.getColumnIndex("feed_instagram_id")));
            feed.setCreatedTime(cr.getLong(cr.getColumnIndex("created_time")));
            feed.setType(cr.getString(cr.getColumnIndex("type")));
            feed.setLink(cr.getString(cr.getColumnIndex("link")));
            feed.setCommentsCount(cr.getInt(cr.getColumnIndex("comments_count")));
            feed.setLikesCount(cr.getInt(cr.getColumnIndex("likes_count")));
            feed.setUserHasLiked(cr.getInt(cr.getColumnIndex("user_has_liked")) == 1);
            try{
                // The flags are read as strings so that a NULL column maps to null rather than
                // false. "1" means true, and any other value means false.
                String likeUnsync = cr.getString(cr.getColumnIndex("like_unsync"));
                feed.setLikeUnsync(likeUnsync == null ? null : likeUnsync.equals("1"));
                String likeUnsyncValue =cr.getString(cr.getColumnIndex("like_value"));
                feed.setUnsyncLikeValue(likeUnsyncValue == null ? null : likeUnsyncValue.equals("1"));
            }catch (Exception e){
                Log.e(TAG, "Error getting likeUnsync value", e);
            }

            feed.setCaptionText(cr.getString(cr.getColumnIndex("caption_text")));
            feed.setCaptionCreated(cr.getLong(cr.getColumnIndex("caption_creation_time")));
            feed.setPhotoThumb(cr.getString(cr.getColumnIndex("photo_thumb")));
            feed.setPhotoLowRes(cr.getString(cr.getColumnIndex("photo_low")));
            feed.setPhotoStandard(cr.getString(cr.getColumnIndex("photo_standard")));


            // Joined rows carry the poster's profile columns. When the cursor lacks them, the
            // exception is logged and this block sets no user.
            try {
                User user = new User();

                user.setId(cr.getLong(cr.getColumnIndex("instagram_id")));
                user.setUsername(cr.getString(cr.getColumnIndex("username")));
                user.setFullName(cr.getString(cr.getColumnIndex("fullname")));
                user.setProfilePicture(cr.getString(cr.getColumnIndex("profile_picture")));
                feed.setUser(user);
            } catch (Exception e) {
                Log.i(TAG, "User is not defined", e);
            }


            // A positive caption id first gets an id-only placeholder User, which the lookup below
            // may replace with the full row.
            if (captionUserId != null && captionUserId > 0){
                feed.setCaptionCreator(new User(captionUserId));
            }
            if (feedOwnerId > 0){
                feed.setFeedListOwner(new User(feedOwnerId));
            }


            // The poster is then reloaded from the users table and replaces any user set above, so
            // a missing users row leaves the poster null. Each lookup opens and closes the
            // database again while the outer cursor is still open.
            feed.setUser(PersistenceHelper.getUser(userId));
            User captionCreator = PersistenceHelper.getUser(captionUserId);
            if (captionCreator != null) {
                feed.setCaptionCreator(captionCreator);
            }
        }

        return feed;
    }

    /**
     * Logs the owner id of every feed row for debugging, and closes the cursor and the database in
     * the finally block.
     */
    public static void logTabel(){

        Cursor c = null;
        String query = "SELECT feed_list_owner_id FROM feeds";
        try {
            c = openDatabase().rawQuery(query,null);
                logCursor(c);
        }finally {
            if (c != null) {
                c.close();
            }
            closeDatabase();
        }

    }
    /**
     * Logs each row as "column = value; " pairs under the "tabels" tag. The cursor is left after
     * the last row and is not closed here.
     */
    public static void logCursor(Cursor c){
        if (c!=null){

            if ( c.moveToFirst() ) {
                do {
                    String row = "";
                    for (String cn: c.getColumnNames()) {
                        row += cn +" = "+c.getString(c.getColumnIndex(cn)) + "; ";
                    }
                    Log.d("tabels",row);
                } while (c.moveToNext());
            }
        }else{
            Log.d("tabels", "Cursor is null");
        }
    }

    /**
     * All access goes through the DatabaseManager instance. Callers pair this call with
     * closeDatabase once their work is done.
     */
    private static synchronized SQLiteDatabase openDatabase() {
        return DatabaseManager.getInstance().openDatabase();
    }

    private static synchronized void closeDatabase() {
        DatabaseManager.getInstance().closeDatabase();
    }

}
