/*
 * Runs an Instagram feeds refresh on a background thread for each start command, skipping it when
 * the "update_if_wifi_on" preference is set and Wi-Fi is not connected. onCreate prepares
 * preferences and the executor, onStartCommand builds the feeds app once and queues its fetch
 * action, and the listener callbacks stop the service when the fetch succeeds or fails.
 */
package tiles.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tiles.app.instagram.InstagramFeedsApp;

/**
 * Service that executes a background request to fetch feeds from instagram.
 * <p>This service uses shared preferences to verify if the only allowed connection is wifi and only
 * then makes the update request.
 */

public class FeedsUpdateService extends Service implements InstagramFeedsApp.OFeedsApiListener {

	private static String TAG = "Covergram - FeedsUpdateService";

	InstagramFeedsApp mApp;
	ExecutorService mExecutor;
	SharedPreferences preferences;

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG,"Feeds update service onCreate ");
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// A single thread runs queued fetches one after another, so repeated starts never overlap.
		mExecutor = Executors.newSingleThreadExecutor();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG,"Feeds update service started " + toString());

		if(mApp == null) {
			mApp = new InstagramFeedsApp(getApplicationContext(),
					"YOUR_INSTAGRAM_CLIENT_ID");
			mApp.setListener(this);
		}

		// The default is false, so unless the preference is set the fetch runs on any connection.
		if(preferences.getBoolean("update_if_wifi_on", false)){

			NetworkInfo wifi = ((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(wifi != null && wifi.isConnected())
				mExecutor.execute(mApp.fetchFeedsAction());
			else {
				Log.i(TAG,"Wifi is not connected and data will be not updated");
				// No fetch is queued here, so no callback will stop the service later.
				stopSelf();
			}
		}else {
			mExecutor.execute(mApp.fetchFeedsAction());
		}

		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG,"Feeds update service destroyed");
		mApp.setListener(null);
		mApp = null;
		// shutdown accepts no new tasks but lets queued ones finish.
		mExecutor.shutdown();
		super.onDestroy();
	}

	@Override
	public void feedsUpdated() {
		Log.i(TAG,"Feeds updated");
		stopSelf();
	}

	@Override
	public void onFail(String error) {

		Log.e(TAG,"Error updating feeds+" + error);
		stopSelf();
	}
}
