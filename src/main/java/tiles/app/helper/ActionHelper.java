/*
 * Static helpers for Instagram account actions and dialogs. instagramLoginDialog first checks for
 * a network. When connected and a token exists, it asks whether to disconnect; on yes, a
 * background task clears the stored follow list and this user's saved feeds, and then, on the UI
 * thread, the token is dropped and app preferences are reset. Without a token it starts
 * authorization instead. hasConnection and resetUserData support that flow, and errorDialog shows
 * a one-button notice.
 */
package tiles.app.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.util.Date;
import java.util.HashSet;
import java.util.List;

import tiles.app.R;
import tiles.app.instagram.InstagramAuthApp;
import tiles.app.manager.notification.ConnectionNotification;
import tiles.app.manager.notification.FeedbackNotification;
import tiles.app.manager.notification.SharedNotification;
import tiles.app.model.Feed;

public class ActionHelper {

	private static final String TAG = "DB_helperClass";

	public static void instagramLoginDialog(final Activity activity, final InstagramAuthApp mApp) {
		if(hasConnection(activity)){
			if(mApp.hasAccessToken()){
				// A stored token means the user is signed in, so this branch offers to disconnect.
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage("Disconnect from Instagram?")
						.setCancelable(false)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										new AsyncTask<Void, Void, Void>() {
											// Built when the task object is built, on the UI
											// thread inside the click handler and before execute
											// runs.
											ProgressDialog 	mProgress = new ProgressDialog(activity);
											@Override
											protected void onPreExecute() {
												Log.d("ActionHelper", "preexecute");
												mProgress.setCancelable(false);
												mProgress.setMessage(activity.getString(R.string.deleting_feeds));
												mProgress.show();
											}

											@Override
											protected Void doInBackground(Void... params) {
												Log.d("ActionHelper", "deleting");
												// The follow list is overwritten with an empty set;
												// apply saves it to disk without waiting.
												PreferenceManager.getDefaultSharedPreferences(activity).edit()
														.putStringSet("fullFollowList", new HashSet<String>()).apply();

												if (mApp != null && mApp.getId() != null) {

													Log.d("ActionHelper", "deleting in action");
													// Feeds are fetched by this user's id, so only that
													// account's stored feeds are deleted.
													List<Feed> feedsToDelete = PersistenceHelper.getFeeds(mApp.getId(), null);

													if(feedsToDelete != null && feedsToDelete.size() > 0) {
														Log.d("ActionHelper", "deleting feeds size = " + feedsToDelete.size());
														PersistenceHelper.deleteFeeds(feedsToDelete);
														Log.d("ActionHelper", "ended deleting feeds");
													}
												}
												return null;
											}

											@Override
											protected void onPostExecute(Void result) {
												// The progress dialog is dismissed only while it is
												// showing, and an exception from dismiss is just
												// printed, so the token and preference reset below
												// still run.
												if(mProgress != null && mProgress.isShowing()){
													try {
														mProgress.dismiss();
													}
													catch(Exception e){
														e.printStackTrace();
													}
												}
												// Runs only after doInBackground has returned, so
												// the token is cleared after the feed deletion has
												// finished.
												mApp.resetAccessToken();
												resetUserData(activity);

												Toast.makeText(activity.getApplicationContext(),
														"Disconected from instagram account", Toast.LENGTH_SHORT).show();

											}
										}.execute();}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}else{
				// Not signed in, so Instagram authorization starts and no dialog is shown.
				mApp.authorize();
			}

		}else{
			Toast.makeText(activity, activity.getString(R.string.no_connection_message),
					Toast.LENGTH_SHORT).show();
		}
	}



	public static void errorDialog(final Context context, final String instogramError){
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		// The given error text becomes the title, and the body is a fixed string resource.
		adb.setTitle(instogramError);
		adb.setIcon(android.R.drawable.ic_menu_info_details);
		adb.setMessage(R.string.instogram_error);

		adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		adb.create().show();
	}


	/**
	 * Reset all apps settings, e.g does on disconnection from instagram account
	 * @param context
	 */
	private static void resetUserData(final Context context) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// Clear
		editor.putLong("app_first_start", new Date().getTime());
		editor.putBoolean(FeedbackNotification.Tag, false);
		editor.putBoolean(SharedNotification.Tag, false);
		editor.putBoolean(ConnectionNotification.Tag, false);
		editor.putString("feed", "");

		// commit writes synchronously on the calling thread, which is the UI thread when reached
		// from onPostExecute.
		editor.commit();
	}

	/**
	 * @param context
	 * @return true - if connected, false - if not
	 */
	public static Boolean hasConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		Boolean connected = false;

		// No active network gives a null NetworkInfo, which counts as not connected, as does a
		// network that is present but not connected.
		if (netInfo != null && netInfo.isConnected()) {
			connected = true;
		}

		return connected;
	}
}
