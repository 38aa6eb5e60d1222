/*
 * Runs FeedsUpdateService, SyncLikesService, FeedService and the older-feeds fetch of
 * InstagramFeedsApp against standIn. It then checks what PersistenceHelper stored and which
 * requests standIn recorded. Edits to standIn.data() hold its monitor. Requests are matched by
 * substring, so "POST /v1/media/3101_1001/likes" matches method and path together.
 */
package tiles.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import tiles.app.Harness;
import tiles.app.helper.PersistenceHelper;
import tiles.app.instagram.InstagramFeedsApp;
import tiles.app.instagram.InstagramSession;
import tiles.app.model.Feed;
import tiles.app.model.User;

public class ServicesTest extends Harness {

	private List<Feed> feeds(String owner) {
		return PersistenceHelper.getFeeds(owner, null);
	}

	private long requests(String part) {
		// Counts recorded requests that contain the given text; 0 when none match.
		return standIn.requests().stream().filter(r -> r.contains(part)).count();
	}

	@Test
	public void feedsUpdateStoresTheAccountsFeedThenOnlyNewerMedia() throws Exception {
		connect();
		FeedsUpdateService service = Robolectric.buildService(FeedsUpdateService.class).create().get();
		service.onStartCommand(new Intent(), 0, 1);
		// The first start stores twelve feeds for account 1001, and three of its requests carry
		// max_id; videos are left out and 3201_25025320 comes first as the newest.
		waitFor(() -> feeds("1001").size() == 12 && requests("max_id=") == 3);
		List<Feed> stored = feeds("1001");
		assertEquals("3201_25025320", stored.get(0).getInstagramFeedId());
		assertEquals("instagram", stored.get(0).getUser().getUsername());
		assertFalse(stored.stream().anyMatch(f -> f.getType().equals("video")));

		synchronized (standIn.data()) {
			// Copies the first media item through its text so the edited copy is a separate
			// object, then adds it as a newer item by user 2002.
			JSONObject media = new JSONObject(standIn.data().getJSONArray("media").getJSONObject(0).toString());
			standIn.data().getJSONArray("media").put(media.put("id", "9_2002").put("user", "2002").put("created_time", 1797000000));
		}
		// The second start adds only the newer item, now first, and sends exactly one request with
		// min_timestamp=1796800000.
		service.onStartCommand(new Intent(), 0, 2);
		waitFor(() -> feeds("1001").size() == 13);
		assertEquals("9_2002", feeds("1001").get(0).getInstagramFeedId());
		assertEquals(1, requests("min_timestamp=1796800000"));

		String token = new InstagramSession(app).getAccessToken();
		// No log message may contain the access token.
		assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(token)));
		service.onDestroy();
		// After onDestroy the service's executor must finish within five seconds.
		assertTrue(service.mExecutor.awaitTermination(5, TimeUnit.SECONDS));
	}

	@Test
	public void olderFeedsAreReportedOnceAPageIsStored() throws Exception {
		connect();
		Feed newest = new Feed();
		newest.setCreatedTime(1797000000);
		newest.setFeedListOwner(new User(1001));
		// A one-element array lets the anonymous listener set a flag that the lambda in waitFor
		// reads.
		boolean[] updated = new boolean[1];
		InstagramFeedsApp feedsApp = new InstagramFeedsApp(app, "YOUR_INSTAGRAM_CLIENT_ID");
		feedsApp.setListener(new InstagramFeedsApp.OFeedsApiListener() {
			@Override
			public void feedsUpdated() {
				updated[0] = true;
			}

			@Override
			public void onFail(String error) {
			}
		});
		// getOlderFeeds returns a thread to start; the owner's feeds are expected to be stored by
		// the time feedsUpdated sets the flag.
		feedsApp.getOlderFeeds(newest).start();
		waitFor(() -> updated[0]);
		assertFalse(feeds("1001").isEmpty());
	}

	@Test
	public void feedsUpdateWithoutAccountStoresTheDefaultAccountsMedia() throws Exception {
		// With no account, the service stores four items for owner 25025320, all posted by that
		// same user.
		Robolectric.buildService(FeedsUpdateService.class).create().startCommand(0, 1);
		waitFor(() -> feeds("25025320").size() == 4);
		assertTrue(feeds("25025320").stream().allMatch(f -> f.getUser().getId() == 25025320));
	}

	@Test
	public void feedsUpdateOnWifiOnlyFetchesNothingWithoutWifi() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("update_if_wifi_on", true).commit();
		// the radio is on, but the phone is on mobile data
		app.getSystemService(WifiManager.class).setWifiEnabled(true);
		ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
		connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// With wifi-only updates on and only mobile data connected, the service stops itself
		// without sending a request.
		FeedsUpdateService service = Robolectric.buildService(FeedsUpdateService.class).create().startCommand(0, 1).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertTrue(standIn.requests().isEmpty());
	}

	/**
	 * Fetches one media item directly with a freshly issued token, reading the whole body as one
	 * Scanner token through the \A delimiter. It then stores the item for owner 1001, marked as an
	 * unsynced like or unlike.
	 */
	private Feed storeUnsynced(String id, boolean like) throws Exception {
		JSONObject media = new JSONObject(new java.util.Scanner(new java.net.URL(standIn.url() + "/v1/media/" + id
				+ "?access_token=" + standIn.issueToken()).openStream()).useDelimiter("\\A").next());
		Feed feed = Feed.getFeedFromJson(media.getJSONObject("data"));
		feed.setFeedListOwner(new User(1001));
		feed.setLikeUnsync(true);
		feed.setUnsyncLikeValue(like);
		PersistenceHelper.insertFeeds(java.util.Arrays.asList(feed), app);
		return feed;
	}

	private int likes(String id) throws Exception {
		synchronized (standIn.data()) {
			org.json.JSONArray media = standIn.data().getJSONArray("media");
			// No upper bound: once i passes the end, getJSONObject throws JSONException, so an
			// unknown id fails instead of looping forever.
			for (int i = 0; ; i++) {
				if (media.getJSONObject(i).getString("id").equals(id)) {
					return media.getJSONObject(i).getInt("likes");
				}
			}
		}
	}

	@Test
	public void syncLikesSendsEachUnsyncedLikeAndUnlike() throws Exception {
		connect();
		storeUnsynced("3101_1001", true);
		storeUnsynced("3301_2002", false);
		SyncLikesService service = Robolectric.buildService(SyncLikesService.class).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());

		// The like on 3101_1001 raises its count from 4 to 5 with one POST, and the unlike of
		// 3301_2002 sends one DELETE. The liked feed is stored as synced and liked; 3301_2002 is
		// stored as not liked.
		assertEquals(5, likes("3101_1001"));
		assertEquals(1, requests("POST /v1/media/3101_1001/likes"));
		assertEquals(1, requests("DELETE /v1/media/3301_2002/likes"));
		Feed liked = PersistenceHelper.getFeedByInstagramId("3101_1001");
		assertEquals(false, liked.getLikeUnsync());
		assertTrue(liked.isUserHasLiked());
		assertFalse(PersistenceHelper.getFeedByInstagramId("3301_2002").isUserHasLiked());
	}

	@Test
	public void syncLikesFailsWithoutAccountOrWithARefusedToken() throws Exception {
		// Without an account the service still stops itself.
		SyncLikesService service = Robolectric.buildService(SyncLikesService.class).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());

		connect();
		new InstagramSession(app).storeAccessToken("refused");
		storeUnsynced("3101_1001", true);
		SyncLikesService refused = Robolectric.buildService(SyncLikesService.class).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(refused).isStoppedBySelf());
		// The pause and main-looper idle let work still pending after the stop run before the
		// checks.
		Thread.sleep(200);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The refused token gets exactly one likes request, the count stays at 4 and the feed
		// stays marked unsynced.
		assertEquals(1, requests("/likes"));
		assertEquals(4, likes("3101_1001"));
		assertTrue(PersistenceHelper.getFeedByInstagramId("3101_1001").getLikeUnsync());
	}

	private Bundle fetch(String feedId, int[] resultCode) throws Exception {
		Bundle[] result = new Bundle[1];
		// A ResultReceiver with a null handler calls onReceiveResult on the sending thread; the
		// code leaves through the resultCode array and the bundle through result.
		Intent intent = new Intent().putExtra("feedId", feedId).putExtra("receiver", new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int code, Bundle data) {
				resultCode[0] = code;
				result[0] = data;
			}
		});
		Robolectric.buildService(FeedService.class, intent).create().startCommand(0, 1);
		waitFor(() -> result[0] != null);
		return result[0];
	}

	@Test
	public void feedServiceSendsTheFeedOrTheFailure() throws Exception {
		connect();
		int[] code = new int[1];
		Feed feed = (Feed) fetch("3201_25025320", code).getSerializable("feed");
		// Code 1 carries the feed under "feed"; code 0 with an "error" key comes back both for an
		// unknown id and for a refused token.
		assertEquals(1, code[0]);
		assertEquals("Autumn colours", feed.getCaptionText());
		assertEquals("instagram", feed.getUser().getUsername());

		assertTrue(fetch("404_1", code).containsKey("error"));
		assertEquals(0, code[0]);
		new InstagramSession(app).storeAccessToken("refused");
		assertTrue(fetch("3201_25025320", code).containsKey("error"));
		assertEquals(0, code[0]);
	}
}
