/*
 * Tests the lock screen MainActivity and what surrounds it: the receiver that starts services and
 * the lock screen on screen-off and boot, the lock and camera drags, the settings panel,
 * double-tap unlocking, and the tiles grid built from stored feeds and pictures fetched from the
 * server. dragUp drives a drag through the lockOut root. waitForTiles waits on the row count and
 * on the number of server requests whose path contains /pictures/, so assertions see pictures that
 * have arrived.
 */
package tiles.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import tiles.app.component.ImageRow;
import tiles.app.component.lock.out.LockOutLouyout;
import tiles.app.fragment.AppPreferenceFragment;
import tiles.app.helper.PersistenceHelper;
import tiles.app.model.Feed;
import tiles.app.receiver.LockScreenReceiver;
import tiles.app.service.FeedsUpdateService;
import tiles.app.service.SyncLikesService;

public class MainActivityTest extends Harness {

	/** Drags from the middle of the view up by the distance, then lets the animations end. */
	static void dragUp(MainActivity activity, int viewId, int distance) {
		// Events go to the lockOut root at the view's centre, so the layout, not the view, decides
		// what is dragged.
		View root = activity.findViewById(R.id.lockOut);
		View view = activity.findViewById(viewId);
		float x = view.getX() + view.getWidth() / 2f, y = view.getY() + view.getHeight() / 2f;
		touch(root, MotionEvent.ACTION_DOWN, x, y);
		// 10 px steps: a distance of 30 gives moves at 10, 20 and 30 px up, then the release at
		// 30.
		for (int step = 10; step <= distance; step += 10) {
			touch(root, MotionEvent.ACTION_MOVE, x, y - step);
		}
		touch(root, MotionEvent.ACTION_UP, x, y - distance);
		// One second of looper time lets a spring-back or unlock animation end.
		idle(1000);
	}

	private void waitForTiles(ViewGroup tiles, int rows, int pictures) throws Exception {
		// requests() counts every request so far, so the pictures value is cumulative: 4, then 9
		// after the second fetch.
		waitFor(() -> tiles.getChildCount() == rows
				&& standIn.requests().stream().filter(r -> r.contains("/pictures/")).count() == pictures);
		idle(100);
	}

	@Test
	public void screenOffAndBootStartTheServicesAndTheLockScreenWhileTilesAreOn() {
		assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(r -> r.broadcastReceiver instanceof LockScreenReceiver
				&& r.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF) && r.intentFilter.hasAction(Intent.ACTION_SCREEN_ON)));
		for (String action : Arrays.asList(Intent.ACTION_SCREEN_OFF, Intent.ACTION_BOOT_COMPLETED)) {
			// Each broadcast must start both services in this order and then the lock screen, with
			// bootingCompleted true.
			app.sendBroadcast(new Intent(action));
			idle(0);
			assertEquals(FeedsUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
			assertEquals(SyncLikesService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
			Intent lockScreen = shadowOf(app).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), lockScreen.getComponent().getClassName());
			assertTrue(lockScreen.getBooleanExtra("bootingCompleted", false));
		}

		// commit writes synchronously, so the receiver sees lock_screen off; it then starts
		// neither services nor the lock screen.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("lock_screen", false).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(0);
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void draggingTheLockUpUnlocksAndAShortDragSpringsBack() {
		MainActivity activity = boot();
		// A 30 px drag springs back, and a 200 px drag unlocks and finishes the activity.
		dragUp(activity, R.id.lock_image, 30);
		assertFalse(activity.isFinishing());
		dragUp(activity, R.id.lock_image, 200);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void draggingTheCameraUpOpensTheCamera() {
		MainActivity activity = boot();
		dragUp(activity, R.id.camera_image, 200);
		assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void optionsOpenTheSettings() {
		MainActivity activity = boot();
		activity.findViewById(R.id.optionsView).performClick();
		idle(0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.settings).getVisibility());
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.settings) instanceof AppPreferenceFragment);
	}

	@Test
	public void doubleTapUnlocksTheTilesAndBackLocksThem() {
		MainActivity activity = boot();
		LockOutLouyout lockOut = activity.findViewById(R.id.lockOut);
		doubleTap(lockOut);
		assertFalse(lockOut.isLocked());
		// The info holder hides while the tiles are unlocked, and back locks again without leaving
		// the screen.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.infoHolder).getVisibility());

		activity.onBackPressed();
		idle(1000);
		assertTrue(lockOut.isLocked());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.infoHolder).getVisibility());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void tilesShowTheDefaultAccountsFeedsAndTheNewOnes() throws Exception {
		// Stores the sample feeds of account 25025320 until there are four.
		fetchFeeds("25025320", 4);
		MainActivity activity = boot();
		ViewGroup tiles = activity.findViewById(R.id.tiles);
		waitForTiles(tiles, 1, 4);
		ImageRow row = (ImageRow) tiles.getChildAt(0);
		// (10,10) falls in tile 0 and a point 5/8 across and 3/4 down falls in tile 3. With four
		// pictures the bottom-right corner is -1.
		assertEquals(0, row.getTilePosition(10, 10));
		assertEquals(3, row.getTilePosition(row.getWidth() * 5 / 8, row.getHeight() * 3 / 4));
		assertEquals(-1, row.getTilePosition(row.getWidth() - 1, row.getHeight() - 1));

		// The server's data is edited under its own lock.
		synchronized (standIn.data()) {
			// Copying through the string makes the new item a separate object; it gets a new id
			// and created_time 1797000000 so the next fetch stores a fifth feed.
			JSONObject media = new JSONObject(standIn.data().getJSONArray("media").getJSONObject(3).toString());
			standIn.data().getJSONArray("media").put(media.put("id", "9_25025320").put("created_time", 1797000000));
		}
		fetchFeeds("25025320", 5);
		// 9 picture requests: the first 4 plus 5 for the rebuilt row.
		waitForTiles(tiles, 1, 9);
		// With five tiles, the bottom-right corner falls in tile 4.
		assertEquals(4, ((ImageRow) tiles.getChildAt(0)).getTilePosition(row.getWidth() - 1, row.getHeight() - 1));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPictureThatArrivesBeforeTheRowIsMeasuredFillsItsTile() {
		ImageRow row = new ImageRow(app, 1, ImageRow.ORIENTATION_LEFT);
		row.addString("instagram", 0);
		Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		row.addBitmap(picture, 0);
		// A height spec of 0 is UNSPECIFIED, leaving the height to the row.
		row.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), 0);
		row.layout(0, 0, 400, 200);
		Bitmap screen = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(screen));
		assertEquals(Color.RED, screen.getPixel(100, 100));
	}

	@Test
	public void tilesLeaveOutThePeopleTheAccountDoesNotFollow() throws Exception {
		connect();
		fetchFeeds("1001", 12);
		// Four followed accounts and a feed value of 2002 are stored; with them, 12 stored feeds
		// must give two rows from 10 picture requests.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putStringSet("fullFollowList", new HashSet<String>(Arrays.asList("{\"id\":\"25025320\"}", "{\"id\":\"2002\"}",
						"{\"id\":\"2003\"}", "{\"id\":\"2004\"}")))
				.putString("feed", "2002\n").commit();
		ViewGroup tiles = boot().findViewById(R.id.tiles);
		waitForTiles(tiles, 2, 10);
		ImageRow second = (ImageRow) tiles.getChildAt(1);
		// The second row's bottom-right corner falls in tile 4.
		assertEquals(4, second.getTilePosition(second.getWidth() - 1, second.getHeight() - 1));
	}

	@Test
	public void tappingATileShowsItsFeedAndLikesIt() throws Exception {
		fetchFeeds("25025320", 4);
		MainActivity activity = boot();
		ViewGroup tiles = activity.findViewById(R.id.tiles);
		waitForTiles(tiles, 1, 4);
		// Unlocks first so that the tap reaches the tiles.
		doubleTap(activity.findViewById(R.id.lockOut));
		View root = activity.getWindow().getDecorView();
		// A tap at (20,20) must open a dialog titled with the first tile's @username and its
		// caption and like count.
		touch(root, MotionEvent.ACTION_DOWN, 20, 20);
		touch(root, MotionEvent.ACTION_UP, 20, 20);

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("@instagram", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Autumn colours\n\n1520 likes · "));
		// The positive button marks the feed's like as unsynced with value true and starts
		// SyncLikesService.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		Feed liked = PersistenceHelper.getFeedByInstagramId("3201_25025320");
		assertTrue(liked.getLikeUnsync() && liked.getUnsyncLikeValue());
		assertEquals(SyncLikesService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}
}
