/*
 * Creates and versions the app's SQLite database with a users table and a feeds table, and exposes
 * table and column names as constants that other code uses to build queries. getInstance hands out
 * one shared instance. onCreate builds both tables when the database is first created. On a
 * version change, onUpgrade drops both tables and rebuilds them, so stored users and feeds are
 * discarded.
 */
package tiles.app.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

public class AppSQLiteHelper extends SQLiteOpenHelper {
    private final static String TAG = "COVERGRAM SQL HELPER";
    /**
     * Shared instance, created lazily by getInstance and kept in a static field.
     */
    private static AppSQLiteHelper helper;

    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "Covergram.db";
    // Users table name
    public static final String TABLE_USERS = "users";
    // Feeds table name
    public static final String TABLE_FEEDS = "feeds";

    // User table FIELDS
    public static final String USER_INST_ID = "instagram_id";
    public static final String USER_USERNAME = "username";
    public static final String USER_FULL_NAME = "fullname";
    public static final String USER_PROFILE_PICTURE = "profile_picture";
    public static final String USER_BIO = "bio";
    public static final String USER_WEBSITE = "website";
    // User fields
    public static final String[] USER_COLUMNS = {USER_INST_ID, USER_USERNAME, USER_FULL_NAME,
            USER_PROFILE_PICTURE, USER_BIO, USER_WEBSITE};

    // Feeds table FIELDS
    // Table ID
    public static final String FEED_ID = "_id";
    // Unique complex feed id
    public static final String FEED_COMPLEX_ID = "feed_complex_id";
    // Instagram feeds feeds id
    public static final String FEED_INST_ID = "feed_instagram_id";
    // Instagram feed owner id
    public static final String FEED_USER_FEED_LIST_ID = "feed_list_owner_id";
    // Instagram owner of the feed
    public static final String FEED_USER_ID = "user_id";
    // Time of feed creation
    public static final String FEED_CREATED_TIME = "created_time";
    // Feed type (image, video, ...)...
    public static final String FEED_TYPE = "type";
    // Link to Instagram
    public static final String FEED_LINK = "link";
    // Link to thumb picture
    public static final String FEED_PHOTO_THUMB = "photo_thumb";
    // Link to low resolution picture
    public static final String FEED_PHOTO_LOW = "photo_low";
    // Link to standard resolution picture
    public static final String FEED_PHOTO_STANDARD = "photo_standard";
    // Likes count
    public static final String FEED_LIKES_COUNT = "likes_count";
    // Comments count
    public static final String FEED_COMMENTS_COUNT = "comments_count";
    // Does user has like on this feeds
    public static final String FEED_USER_HAS_LIKED = "user_has_liked";
    // Does user like value unsynced
    public static final String FEED_IS_LIKE_UNSYNC = "like_unsync";
    // User like value for this feed
    public static final String FEED_UNSYNC_LIKE_VALUE = "like_value";
    // Caption text under feed
    public static final String FEED_CAPTION_TEXT = "caption_text";
    // Feed caption creation time
    public static final String FEED_CAPTION_CREATED = "caption_creation_time";
    // UserId, who created the caption
    public static final String FEED_CAPTION_USER_ID = "caption_user_id";
    // All fields of feeds
    public static final String[] FEED_COLUMNS = {FEED_ID, FEED_COMPLEX_ID, FEED_INST_ID, FEED_USER_FEED_LIST_ID, FEED_USER_ID, FEED_CREATED_TIME,
            FEED_TYPE, FEED_LINK, FEED_COMMENTS_COUNT, FEED_LIKES_COUNT, FEED_USER_HAS_LIKED, FEED_IS_LIKE_UNSYNC, FEED_UNSYNC_LIKE_VALUE,
            FEED_CAPTION_TEXT, FEED_CAPTION_CREATED, FEED_CAPTION_USER_ID, FEED_PHOTO_THUMB, FEED_PHOTO_LOW, FEED_PHOTO_STANDARD};

    /**
     * synchronized, so two threads calling at once get the same instance; the application context
     * is kept so the helper holds no Activity passed in.
     */
    public synchronized static AppSQLiteHelper getInstance(Context context) {
        if (helper == null) {
            helper = new AppSQLiteHelper(context.getApplicationContext());
        }

        return helper;
    }

    /**
     * Public, so a caller using it directly gets a helper separate from the shared one.
     */
    public AppSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Write-ahead logging lets reads run alongside a write; the method exists only from
            // API 16, hence the version check.
            setWriteAheadLoggingEnabled(true);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // instagram_id is UNIQUE and NOT NULL, so inserting a second user with the same id fails
        // the constraint; username and profile_picture are required too.
        String CREATE_USERS_TABLE = "CREATE TABLE " + TABLE_USERS + " (" +
                USER_INST_ID + " INTEGER UNIQUE NOT NULL," +
                USER_USERNAME + " TEXT NOT NULL, " +
                USER_FULL_NAME + " TEXT, " +
                USER_PROFILE_PICTURE + " TEXT NOT NULL, " +
                USER_BIO + " TEXT, " +
                USER_WEBSITE + " TEXT" +
                " )";

        // _id as INTEGER PRIMARY KEY is SQLite's rowid alias and is assigned on insert when it is
        // omitted. feed_complex_id is UNIQUE and NOT NULL, so it is the column that rejects
        // duplicate feeds. The link, type, creation time, list owner and three photo columns are
        // NOT NULL, so inserts must supply them. user_id and caption_user_id are declared as
        // references to users.instagram_id.
        String CREATE_FEEDS_TABLE = "CREATE TABLE " + TABLE_FEEDS + " (" +
                FEED_ID + " INTEGER PRIMARY KEY ASC," +
                FEED_COMPLEX_ID + " TEXT UNIQUE NOT NULL, " +
                FEED_INST_ID + " TEXT NOT NULL, " +
                FEED_USER_FEED_LIST_ID + " NUMERIC NOT NULL, " +
                FEED_USER_ID + " INTEGER, " +
                FEED_CREATED_TIME + " INTEGER NOT NULL, " +
                FEED_TYPE + " TEXT NOT NULL, " +
                FEED_LINK + " TEXT NOT NULL, " +
                FEED_COMMENTS_COUNT + " INTEGER, " +
                FEED_LIKES_COUNT + " INTEGER, " +
                FEED_USER_HAS_LIKED + " INTEGER, " +
                FEED_IS_LIKE_UNSYNC + " INTEGER, " +
                FEED_UNSYNC_LIKE_VALUE + " INTEGER, " +
                FEED_CAPTION_TEXT + " TEXT, " +
                FEED_CAPTION_CREATED + " INTEGER, " +
                FEED_CAPTION_USER_ID + " INTEGER, " +
                FEED_PHOTO_THUMB + " TEXT NOT NULL, " +
                FEED_PHOTO_LOW + " TEXT NOT NULL, " +
                FEED_PHOTO_STANDARD + " TEXT NOT NULL, " +
                "FOREIGN KEY (" + FEED_USER_ID + ") REFERENCES users(" + USER_INST_ID + ")," +
                "FOREIGN KEY (" + FEED_USER_ID + ") REFERENCES users(" + USER_INST_ID + ")," +
                "FOREIGN KEY (" + FEED_CAPTION_USER_ID + ") REFERENCES users(" + USER_INST_ID + ")" +

                " )";

        // Create tables
        db.execSQL(CREATE_USERS_TABLE);
        db.execSQL(CREATE_FEEDS_TABLE);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drop the tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
        // Both tables are dropped whatever the old and new versions are, then recreated empty by
        // onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FEEDS);

        onCreate(db);
    }

}
