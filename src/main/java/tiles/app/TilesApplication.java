/*
 * Runs once when the process starts. It initializes the shared DatabaseManager, applies the
 * preference defaults, and registers LockScreenReceiver for the screen on and off broadcasts.
 */
package tiles.app;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;

import tiles.app.helper.AppSQLiteHelper;
import tiles.app.manager.DatabaseManager;
import tiles.app.receiver.LockScreenReceiver;

public class TilesApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// This comes first so the database is ready before any activity or service uses
		// DatabaseManager.
		DatabaseManager.initializeInstance(AppSQLiteHelper.getInstance(this));
		// With readAgain=false, the defaults are written only the first time, and values the user
		// changed are kept.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		// screen on and off reach only receivers registered while running
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(new LockScreenReceiver(), filter);
	}
}
