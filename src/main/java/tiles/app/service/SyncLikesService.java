/*
 * Runs a likes sync each time the service is started, creating the sync helper only on the first
 * start and registering itself as its listener; either the success or the failure callback logs
 * and stops the service.
 */
package tiles.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import tiles.app.instagram.InstagramLikesSyncApp;

public class SyncLikesService extends Service implements InstagramLikesSyncApp.OSyncApiLister {

	private static String TAG = "Covergram - Sync Service";

	private InstagramLikesSyncApp mApp;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is unsupported, so clients can only start it.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if(mApp == null) {
			mApp = new InstagramLikesSyncApp(getApplicationContext(),"YOUR_INSTAGRAM_CLIENT_ID");
			mApp.setListener(this);
		}

		mApp.syncLikes();

		// If the system kills the service, it recreates it and calls this again, possibly with a
		// null intent, which this method never reads.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "Sync service destroyed" );
		super.onDestroy();
	}

	@Override
	public void onSyncSuccess() {
		Log.i(TAG, "Sync finished successfully" );
		stopSelf();
	}

	@Override
	public void onSyncFail(String error) {
		Log.e(TAG, "Sync fail: " + error);
		stopSelf();
	}
}
