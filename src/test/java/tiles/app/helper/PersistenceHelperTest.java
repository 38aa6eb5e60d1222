/*
 * Stores feeds parsed from JSON built by media(), then reads them back through PersistenceHelper
 * in three ways: by owner with newest first, by owner with some users left out, and by an id that
 * was never stored. A second test drops the users table and requires the reads to finish within
 * five seconds.
 */
package tiles.app.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import tiles.app.Harness;
import tiles.app.manager.DatabaseManager;
import tiles.app.model.Feed;
import tiles.app.model.User;

public class PersistenceHelperTest extends Harness {

	@Test
	public void storesFeedsAndReadsThemNewestFirst() throws Exception {
		JSONArray page = new JSONObject("{data: [" + media("1", 100, "7", "ann") + "," + media("2", 200, "8", "bob") + ","
				+ media("3", 300, "9", "cy") + "]}").getJSONArray("data");
		List<Feed> feeds = new ArrayList<Feed>();
		for (int i = 0; i < page.length(); i++) {
			Feed feed = Feed.getFeedFromJson(page.getJSONObject(i));
			// Feeds "1" and "2" get owner 5 and feed "3" gets owner 25025320, so a read for owner
			// 5 returns two.
			feed.setFeedListOwner(new User(i < 2 ? 5 : 25025320));
			feeds.add(feed);
		}
		PersistenceHelper.insertFeeds(feeds, app);

		List<Feed> stored = PersistenceHelper.getFeeds("5", null);
		assertEquals(2, stored.size());
		// created_time 200 is newer than 100, so bob's feed "2" comes before ann's feed "1".
		assertEquals("2", stored.get(0).getInstagramFeedId());
		assertEquals("bob", stored.get(0).getUser().getUsername());
		assertEquals("ann", stored.get(1).getUser().getUsername());
		// every read gives the database back
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		DatabaseManager.getInstance().closeDatabase();
		assertFalse(db.isOpen());

		// Passing ann's user id "7" leaves bob's feed "2" as the only result for owner 5.
		List<Feed> additional = PersistenceHelper.getAditionalFeeds("5", new String[]{"7"}, null);
		assertEquals(1, additional.size());
		assertEquals("2", additional.get(0).getInstagramFeedId());
		// An id that was never stored gives null rather than an exception.
		assertNull(PersistenceHelper.getFeedByInstagramId("404"));
	}

	@Test
	public void aReadThatKeepsFailingGivesUp() throws Exception {
		DatabaseManager.getInstance().openDatabase().execSQL("DROP TABLE users");
		DatabaseManager.getInstance().closeDatabase();
		// The reads run on their own thread, so a read that never returns shows up as a live
		// thread after the five-second join instead of blocking the test.
		Thread read = new Thread(() -> {
			PersistenceHelper.getFeeds("5", null);
			PersistenceHelper.getNewestFeed("5");
		});
		read.start();
		read.join(5000);
		assertFalse(read.isAlive());
	}

	/**
	 * Builds one media item as lenient org.json text with unquoted keys and single-quoted strings;
	 * the same user object is both caption author and poster, and one image URL fills all three
	 * sizes.
	 */
	static String media(String id, long time, String userId, String username) {
		String user = "{id: '" + userId + "', username: '" + username + "', full_name: 'N', profile_picture: 'p'}";
		String image = "{url: 'http://127.0.0.1/" + id + ".png'}";
		return "{id: '" + id + "', created_time: '" + time + "', type: 'image', link: 'l" + id + "', user_has_liked: false,"
				+ " likes: {count: 3}, comments: {count: 1}, caption: {text: 'c', created_time: '" + time + "', from: " + user + "},"
				+ " images: {thumbnail: " + image + ", low_resolution: " + image + ", standard_resolution: " + image + "}, user: " + user + "}";
	}
}
