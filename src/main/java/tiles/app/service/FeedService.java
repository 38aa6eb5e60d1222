package tiles.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Log;

import tiles.app.instagram.InstagramSingleFeedApp;
import tiles.app.model.Feed;

/**
 * Service that executes a background request to fetch a single feed from instagram.
 * <p>The feed argument is asked using the <i>feedId</i> argument that must be informed
 * in the intent. The fetch result is asked using the result receiver informed using
 * the key "receiver" in the intent extras.
 */

public class FeedService extends Service implements InstagramSingleFeedApp.OSingleFeedApiListener {

	private static int RESULT_OK = 1, RESULT_FAILED = 0;

	private ResultReceiver receiver;
	private InstagramSingleFeedApp mApp;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.i("Covergram","FeedService started - flags: " +
				Integer.toString(flags) + "  starting id:" + Integer.toString(startId));

		// The client is built once per service instance and reused by later starts until onDestroy
		// clears it.
		if(mApp == null) {
			mApp = new InstagramSingleFeedApp(getApplicationContext(),
					"YOUR_INSTAGRAM_CLIENT_ID");
			mApp.setListener(this);
		}

		// Each start replaces the receiver, so the result of any fetch goes to the receiver passed
		// by the latest start.
		receiver = (ResultReceiver) intent.getParcelableExtra("receiver");
		String feedId = intent.getStringExtra("feedId");

		mApp.fetchFeedById(feedId);

		// Not sticky: if the process is killed, the service is not restarted until another
		// explicit start.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if(mApp != null) {
			// Clear the listener before dropping the client so its callbacks no longer point at
			// this destroyed service.
			mApp.setListener(null);
			mApp = null;
		}
		super.onDestroy();
	}

	@Override
	public void feedReceived(Feed feed) {
		if(receiver != null) {
			Bundle bundle = new Bundle();
			// Success sends code 1 with the feed under "feed"; failure sends code 0 with the
			// message under "error".
			bundle.putSerializable("feed", feed);
			receiver.send(RESULT_OK, bundle);
		}
		stopSelf();
	}

	@Override
	public void onFail(String error) {
		if(receiver != null) {
			Bundle bundle = new Bundle();
			bundle.putString("error", error);
			receiver.send(RESULT_FAILED, bundle);
		}
		stopSelf();
	}
}
