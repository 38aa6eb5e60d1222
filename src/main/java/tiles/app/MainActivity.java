/*
 * Runs the lock screen. Without a stored token it hands over to LoginActivity, unless it was
 * started after boot. Otherwise it loads stored feeds on a background task and lays them out as
 * rows of tiles, and each row picture is downloaded by its own task. A new-feed broadcast triggers
 * a delayed reload. Lock and unlock callbacks from the lock layout hide or show usernames. Tapping
 * a tile opens a like dialog, whose choice is saved locally as unsynced and then pushed by
 * SyncLikesService.
 */
package tiles.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import tiles.app.component.ImageRow;
import tiles.app.component.lock.out.I_LockAction;
import tiles.app.component.lock.out.LockOutLouyout;
import tiles.app.component.lock.out.info.InfoLayout;
import tiles.app.fragment.AppAction;
import tiles.app.fragment.AppPreferenceFragment;
import tiles.app.fragment.PreferenceAction;
import tiles.app.helper.ActionHelper;
import tiles.app.helper.PersistenceHelper;
import tiles.app.helper.TimeHelper;
import tiles.app.instagram.InstagramAuthApp;
import tiles.app.model.Feed;
import tiles.app.service.FeedsUpdateService;
import tiles.app.service.SyncLikesService;

/**
 * The lock screen: clock, lock and camera circles over the tiles of the Instagram feed.
 */
public class MainActivity extends Activity implements I_LockAction, AppAction, PreferenceAction {

	private static final String TAG = "Covergram-MainActivity";
	/**
	 * Broadcast action that reloads the tiles; the receiver is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private static final String NEW_FEED = "tiles.app_LockScreenAppActivity_NEW_FEDD_RECIVER_ADD";
	/**
	 * Account whose stored feeds are shown when mApp.getId() is null.
	 */
	private static final String DEFAULT_ACCOUNT_ID = "25025320";
	/**
	 * Package-visible because LoginActivity builds its own InstagramAuthApp with this id and the
	 * secret below.
	 */
	static final String CLIENT_ID = "YOUR_INSTAGRAM_CLIENT_ID";
	static final String CLIENT_SECRET = "YOUR_INSTAGRAM_CLIENT_SECRET";

	private InstagramAuthApp mApp;
	private LockOutLouyout mLockOut;
	private LinearLayout mTiles;
	private View mSettings;
	/**
	 * Kept so that each new loadTiles call can cancel the loader still running from the previous
	 * call.
	 */
	private AsyncTask<Void, Feed, Void> mTilesLoader;
	/**
	 * Created with the activity on the main thread, so the posted mLoadTiles touches views on the
	 * UI thread.
	 */
	private Handler mHandler = new Handler();

	private final Runnable mLoadTiles = new Runnable() {
		@Override
		public void run() {
			loadTiles();
		}
	};

	// feeds arrive in bursts: the tiles are loaded again once a burst is over
	private final BroadcastReceiver mNewFeedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Dropping the pending run restarts the one-second wait. For example, five broadcasts
			// 200 ms apart give one reload, one second after the last of them.
			mHandler.removeCallbacks(mLoadTiles);
			mHandler.postDelayed(mLoadTiles, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = new InstagramAuthApp(this, CLIENT_ID, CLIENT_SECRET);
		// A start carrying bootingCompleted=true skips the token check, so the screen shows even
		// without an account and uses the default account's feeds. Otherwise, a missing token
		// sends the user to login, and this activity ends before any layout or receiver is set up.
		if (!getIntent().getBooleanExtra("bootingCompleted", false) && !mApp.hasAccessToken()) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		// Lets this window appear on top of the system keyguard.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.activity_main);

		// When authorization succeeds later, for example through the settings login dialog,
		// FeedsUpdateService is started.
		mApp.setListener(new InstagramAuthApp.OAuthAuthenticationListener() {
			@Override
			public void onSuccess() {
				startService(new Intent(MainActivity.this, FeedsUpdateService.class));
			}

			@Override
			public void onFail(String error) {
				ActionHelper.errorDialog(MainActivity.this, error);
			}
		});
		mLockOut = (LockOutLouyout) findViewById(R.id.lockOut);
		mLockOut.setActionsListener(this);
		mTiles = (LinearLayout) findViewById(R.id.tiles);
		mSettings = findViewById(R.id.settings);

		// The receiver is registered before the first load, so a broadcast arriving during that
		// load still schedules a reload.
		registerReceiver(mNewFeedReceiver, new IntentFilter(NEW_FEED));
		loadTiles();
	}

	@Override
	protected void onDestroy() {
		// mLockOut is non-null only when onCreate got past the login redirect, so it tells whether
		// the receiver was registered. Unregistering a receiver that was never registered would
		// throw IllegalArgumentException.
		if (mLockOut != null) {
			unregisterReceiver(mNewFeedReceiver);
			mHandler.removeCallbacks(mLoadTiles);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// With settings open, back removes the preference fragment and applies the stored
		// time_format (default "12") to the clock. It then reloads the tiles so changed
		// preferences take effect. Otherwise back only locks, and it does nothing when already
		// locked, so back never leaves this screen.
		if (mSettings.getVisibility() == View.VISIBLE) {
			getFragmentManager().beginTransaction()
					.remove(getFragmentManager().findFragmentById(R.id.settings)).commit();
			mSettings.setVisibility(View.GONE);
			((InfoLayout) findViewById(R.id.infoHolder)).setDefaultTimeFormat(
					PreferenceManager.getDefaultSharedPreferences(this).getString("time_format", "12"));
			loadTiles();
		} else if (!mLockOut.isLocked()) {
			mLockOut.lock();
		}
	}

	/**
	 * Shows the stored feeds as rows of up to five tiles: the connected account's, without the
	 * people it chose not to follow, else the default account's.
	 */
	private void loadTiles() {
		// With cancel(false) a running doInBackground may still finish. However, onPostExecute no
		// longer runs, and updates still queued are dropped by the isCancelled check below.
		if (mTilesLoader != null) {
			mTilesLoader.cancel(false);
		}
		// Rows are cleared before the new loader starts, so its rows alone fill mTiles.
		mTiles.removeAllViews();
		mTilesLoader = new TilesLoader().execute();
	}

	private class TilesLoader extends AsyncTask<Void, Feed, Void> implements I_Callback_Loading {

		/**
		 * Collects feeds on the UI thread until a row of five is full.
		 */
		private List<Feed> mRow = new ArrayList<Feed>();

		@Override
		protected Void doInBackground(Void... params) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
			// Ids the user chose not to follow, separated by newlines; an empty value means
			// everyone is shown.
			String notFollow = preferences.getString("feed", "");
			String userId = mApp.getId();
			// Three cases: with no connected account, the default account's feeds load. With a
			// connected account and an empty exclusion list, all of its feeds load. Otherwise the
			// follow list is filtered first.
			if (userId == null) {
				PersistenceHelper.getFeeds(DEFAULT_ACCOUNT_ID, this);
			} else if (notFollow.isEmpty()) {
				PersistenceHelper.getFeeds(userId, this);
			} else {
				List<String> notFollowList = Arrays.asList(notFollow.split("\n"));
				List<String> follows = new ArrayList<String>();
				// Each entry is a JSON object string with an "id"; entries that fail to parse are
				// logged and skipped. Example: follows "1","2","3" with feed="2" gives ids
				// ["1","3"].
				for (String person : preferences.getStringSet("fullFollowList", new HashSet<String>())) {
					try {
						String id = new JSONObject(person).getString("id");
						if (!notFollowList.contains(id)) {
							follows.add(id);
						}
					} catch (Exception e) {
						Log.e(TAG, "Error reading follow " + person, e);
					}
				}
				// This task is passed as the I_Callback_Loading, so feeds come back through
				// doLoad.
				PersistenceHelper.getFeedsWithNOtFollows(userId, follows.toArray(new String[follows.size()]), this);
			}
			return null;
		}

		@Override
		public void doLoad(Feed feed) {
			// publishProgress moves each feed from the background thread to onProgressUpdate on
			// the UI thread.
			publishProgress(feed);
		}

		@Override
		protected void onProgressUpdate(Feed... feeds) {
			// Example: twelve feeds give rows of 5 and 5 here, and the last 2 are added in
			// onPostExecute.
			mRow.add(feeds[0]);
			// The isCancelled check stops a replaced loader from adding rows after a newer loader
			// has cleared mTiles.
			if (mRow.size() == 5 && !isCancelled()) {
				addRow(mRow);
				mRow = new ArrayList<Feed>();
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// Adds the final partial row; with no feeds at all, no row is added.
			if (!mRow.isEmpty()) {
				addRow(mRow);
			}
		}
	}

	private void addRow(final List<Feed> feeds) {
		// Orientation alternates with the row's index: child count 0 gives left, 1 gives right, 2
		// gives left, and so on.
		final ImageRow row = new ImageRow(this, feeds.size(),
				mTiles.getChildCount() % 2 == 0 ? ImageRow.ORIENTATION_LEFT : ImageRow.ORIENTATION_RIGHT);
		// New rows follow the current lock state, matching what onLock and onUnlock apply to the
		// existing rows.
		row.setUsernameVisible(!mLockOut.isLocked());
		for (int i = 0; i < feeds.size(); i++) {
			row.addString(feeds.get(i).getUser().getUsername(), i);
			loadPicture(row, i, feeds.get(i).getPhotoLowRes());
		}
		// Only ACTION_UP selects a tile, and a negative position means the touch missed every
		// tile. Returning true consumes every event so the row keeps getting the gesture up to
		// ACTION_UP.
		row.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					int position = row.getTilePosition(event.getX(), event.getY());
					if (position >= 0) {
						getFeedDialog(feeds.get(position));
					}
				}
				return true;
			}
		});
		mTiles.addView(row);
	}

	/**
	 * Each tile's picture downloads on its own AsyncTask, so a five-tile row starts five tasks. On
	 * failure the error is logged and null goes to addBitmap.
	 */
	private void loadPicture(final ImageRow row, final int position, final String url) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					InputStream in = new URL(url).openStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					return bitmap;
				} catch (Exception e) {
					Log.e(TAG, "Error loading picture " + url, e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				row.addBitmap(bitmap, position);
			}
		}.execute();
	}

	private void showUsernames(boolean visible) {
		for (int i = 0; i < mTiles.getChildCount(); i++) {
			((ImageRow) mTiles.getChildAt(i)).setUsernameVisible(visible);
		}
	}

	private boolean isLiked(Feed feed) {
		// A pending local change wins over the server state: likeUnsync TRUE reads
		// unsyncLikeValue, while null or FALSE reads userHasLiked.
		return Boolean.TRUE.equals(feed.getLikeUnsync()) ? feed.getUnsyncLikeValue() : feed.isUserHasLiked();
	}

	@Override
	public void onUnlock() {
		showUsernames(true);
	}

	@Override
	public void onLock() {
		showUsernames(false);
	}

	@Override
	public void onUnlockDivace() {
		finish();
	}

	@Override
	public void cameraStart() {
		// Opens the still-image camera and closes the lock screen behind it.
		startActivity(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
		finish();
	}

	@Override
	public void openOptions() {
		startSettings();
	}

	@Override
	public void getFeedDialog(final Feed feed) {
		// A caption is followed by a blank line, and a null caption adds nothing. createdTime is
		// in seconds, so it is multiplied by 1000 for Date; for example 1400000000 becomes
		// 1400000000000 ms.
		String caption = feed.getCaptionText() == null ? "" : feed.getCaptionText() + "\n\n";
		new AlertDialog.Builder(this)
				.setTitle("@" + feed.getUser().getUsername())
				.setMessage(caption + feed.getLikesCount() + " likes · "
						+ TimeHelper.getTimePas(new Date(feed.getCreatedTime() * 1000)))
				.setPositiveButton(isLiked(feed) ? "Unlike" : "Like", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						likeFeed(feed);
					}
				})
				.show();
	}

	@Override
	public InstagramAuthApp getInstagramApp() {
		return mApp;
	}

	@Override
	public void likeFeed(Feed feed) {
		// Flips the effective state and stores it with the unsynced flag, so isLiked reports the
		// new value until SyncLikesService is started to push it.
		feed.setUnsyncLikeValue(!isLiked(feed));
		feed.setLikeUnsync(true);
		PersistenceHelper.updateFeed(feed);
		startService(new Intent(this, SyncLikesService.class));
	}

	@Override
	public void startSettings() {
		mSettings.setVisibility(View.VISIBLE);
		// replace swaps in a fresh preference fragment each time settings open; onBackPressed
		// removes it again.
		getFragmentManager().beginTransaction().replace(R.id.settings, new AppPreferenceFragment()).commit();
	}

	@Override
	public void instagramLoginDialog() {
		ActionHelper.instagramLoginDialog(this, mApp);
	}

	@Override
	public boolean updateFollowList() {
		// A null set means fetching failed. The saved fullFollowList is then left as it was, and
		// the return value reports the failure.
		Set<String> follows = mApp.getFollows();
		if (follows != null) {
			PreferenceManager.getDefaultSharedPreferences(this).edit().putStringSet("fullFollowList", follows).apply();
		}
		return follows != null;
	}

	@Override
	public void clearFeed() {
		// Posted to the UI thread so that callers on any thread can clear the views.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTiles.removeAllViews();
			}
		});
	}

	@Override
	public boolean isInstagramUserConnected() {
		return mApp.hasAccessToken();
	}

	@Override
	public void onTilesDisable() {
		finish();
	}
}
