/*
 * Base for the app's Robolectric tests. Before each test it starts InstagramStandIn from the
 * sample file and points instagram.api at it, so every InstagramBaseApp request reaches that
 * server, and it reports a connected network. After each test it stops the server, closes the
 * SQLite helper and nulls the static AppSQLiteHelper and DatabaseManager singletons so that the
 * next application builds fresh ones. Subclasses reach app states with connect, fetchFeeds, boot
 * and signIn, and drive the main looper and views with waitFor, idle, touch and doubleTap.
 */
package tiles.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.InstagramStandIn;
import tiles.app.helper.AppSQLiteHelper;
import tiles.app.helper.PersistenceHelper;
import tiles.app.instagram.InstagramSession;
import tiles.app.manager.DatabaseManager;
import tiles.app.model.User;
import tiles.app.service.FeedsUpdateService;

/**
 * Each test: the application as Robolectric starts it, a connected network and the Instagram
 * stand-in with its sample data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

	protected Application app;
	protected InstagramStandIn standIn;

	@Before
	public void startStandIn() throws Exception {
		app = RuntimeEnvironment.getApplication();
		standIn = InstagramStandIn.start(new File("stubs/sample/instagram.json"));
		// getApiUrl reads this property on each call, so every object built during the test uses
		// the server started above.
		System.setProperty("instagram.api", standIn.url());
		// Each test begins with an active Wi-Fi network in the shadow ConnectivityManager.
		setConnected(true);
	}

	@After
	public void stopStandIn() throws Exception {
		standIn.stop();
		// the database singletons outlive the application: the next test's application makes new ones
		AppSQLiteHelper.getInstance(app).close();
		clear(AppSQLiteHelper.class.getDeclaredField("helper"));
		clear(DatabaseManager.class.getDeclaredField("instance"));
	}

	/**
	 * The fields are private and static, so they are opened through reflection and set with a null
	 * target.
	 */
	private static void clear(Field field) throws Exception {
		field.setAccessible(true);
		field.set(null, null);
	}

	protected void setConnected(boolean connected) {
		// A null active network is how the shadow reports no connection.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(connected
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Signs the sample's account in, as InstagramAuthApp does. */
	protected void connect() {
		String token = standIn.issueToken();
		// Stores a token the server issued, for user 1001, so hasAccessToken is true without
		// running the sign-in dialog.
		new InstagramSession(app).storeAccessToken(token, "1001", "tiles_demo", "Tiles Demo");
		User user = new User(1001);
		user.setUsername("tiles_demo");
		user.setProfilePicture("blue.png");
		PersistenceHelper.createUser(user);
	}

	/** Runs FeedsUpdateService until the owner's stored feeds number count. */
	protected void fetchFeeds(String owner, int count) throws Exception {
		// The stored count is polled through waitFor, which idles the main looper until the count
		// matches or ten seconds pass.
		Robolectric.buildService(FeedsUpdateService.class).create().startCommand(0, 1);
		waitFor(() -> PersistenceHelper.getFeeds(owner, null).size() == count);
	}

	/** The lock screen as the receiver starts it. */
	public static MainActivity boot() {
		// The bootingCompleted extra is the one the receiver puts on the lock screen intent;
		// idle(0) runs what setup posted.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("bootingCompleted", true)).setup().get();
		idle(0);
		return activity;
	}

	public static void idle(long millis) {
		// Advances the paused main looper by the given time, running the tasks and animations due
		// by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now; the final 0 is the meta state.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	public static void doubleTap(View view) {
		// Two down-up pairs 50 ms apart make the double tap, and the last idle lets the resulting
		// animation finish.
		for (int i = 0; i < 2; i++) {
			touch(view, MotionEvent.ACTION_DOWN, 160, 200);
			touch(view, MotionEvent.ACTION_UP, 160, 200);
			idle(50);
		}
		idle(1000);
	}

	/** Does what Instagram's sign-in page does: sends the dialog's WebView to the callback with a code. */
	protected static void signIn(boolean issuedCode) throws Exception {
		// authorize() set the WebView as the dialog's content, so it is the first child of the
		// content view.
		WebView web = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		// Asks the server for the last loaded URL with redirects off, so the Location header, the
		// callback with its code, can be read.
		HttpURLConnection signIn = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		signIn.setInstanceFollowRedirects(false);
		String callback = signIn.getHeaderField("Location");
		// For a refused sign-in everything from code= onward is replaced, e.g.
		// ...callback?code=abc becomes ...callback?code=refused. The assert proves the client took
		// the URL as the callback.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				issuedCode ? callback : callback.replaceAll("code=.*", "code=refused")));
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Each round sleeps 20 ms of real time for background threads and idles 20 ms of looper
		// time, failing once ten real seconds pass.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle(20);
		}
	}
}
