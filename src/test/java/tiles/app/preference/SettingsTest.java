/*
 * Opens the settings fragment from the main activity's options view and clicks its preferences by
 * key. It checks the Instagram account entry, which connects, disconnects only on yes and shows a
 * toast when offline. It also checks the feed customization dialog and the value it saves, the
 * lock screen clock format, turning the lock screen off, and the share and mail choosers.
 */
package tiles.app.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tiles.app.Harness;
import tiles.app.MainActivity;
import tiles.app.R;
import tiles.app.component.CustomTick;
import tiles.app.component.CustomizeFeedDialog;
import tiles.app.helper.PersistenceHelper;
import tiles.app.instagram.InstagramSession;

public class SettingsTest extends Harness {

	/**
	 * Set by settings(); each test that reads it calls settings() first.
	 */
	private MainActivity activity;

	private PreferenceFragment settings() {
		activity = boot();
		activity.findViewById(R.id.optionsView).performClick();
		// Idles before the lookup so the fragment opened by the click can be found.
		idle(0);
		return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.settings);
	}

	/**
	 * Finds a preference by its key among the list adapter's items and clicks its position; a key
	 * with no row clicks nothing.
	 */
	private static void click(PreferenceFragment settings, String key) {
		ListView list = settings.getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
				list.performItemClick(null, i, 0);
			}
		}
		idle(0);
	}

	private String preference(String key) {
		// Turns any stored type into text, e.g. a boolean true becomes "true"; a key never stored
		// makes get return null, and toString then throws.
		return PreferenceManager.getDefaultSharedPreferences(app).getAll().get(key).toString();
	}

	@Test
	public void accountConnectsThroughInstagramSignIn() throws Exception {
		PreferenceFragment settings = settings();
		click(settings, "username");
		signIn(true);

		// The token is present only once sign-in has finished, so the summary and stored user 1001
		// are checked after that.
		waitFor(() -> new InstagramSession(app).getAccessToken() != null);
		assertEquals("tiles_demo", settings.findPreference("username").getSummary());
		assertEquals("tiles_demo", PersistenceHelper.getUser(1001).getUsername());
	}

	@Test
	public void accountDisconnectsOnYesOnly() throws Exception {
		connect();
		fetchFeeds("1001", 12);
		PreferenceFragment settings = settings();
		click(settings, "username");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Disconnect from Instagram?", shadowOf(ask).getMessage().toString());
		// No keeps the account, so the summary still shows the username.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertEquals("tiles_demo", settings.findPreference("username").getSummary());

		click(settings, "username");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Yes clears the token, resets the summary to "Not Connected" and removes the stored feeds
		// of account 1001.
		waitFor(() -> new InstagramSession(app).getAccessToken() == null);
		assertEquals("Not Connected", settings.findPreference("username").getSummary());
		assertEquals(0, PersistenceHelper.getFeeds("1001", null).size());
	}

	@Test
	public void accountWithoutConnectionOnlySaysSo() {
		setConnected(false);
		click(settings(), "username");
		// Offline, the click only shows the no-connection toast and opens no dialog.
		assertEquals(app.getString(R.string.no_connection_message), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void customizeFeedChoosesWhoseTilesShow() throws Exception {
		connect();
		fetchFeeds("1001", 12);
		PreferenceFragment settings = settings();
		ViewGroup tiles = activity.findViewById(R.id.tiles);
		// Three tiles show before the dialog opens; opening it empties the tiles and stores the
		// four followed accounts under fullFollowList.
		waitFor(() -> tiles.getChildCount() == 3);
		click(settings, "feed");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomizeFeedDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(0, tiles.getChildCount());
		assertEquals(4, PreferenceManager.getDefaultSharedPreferences(app).getStringSet("fullFollowList", null).size());

		ListView people = dialog.findViewById(R.id.Customize_list);
		StringBuilder shown = new StringBuilder();
		// Each row becomes its username followed by "+ " when ticked or "- " when not; all four
		// rows start ticked.
		for (int i = 0; i < people.getCount(); i++) {
			ViewGroup row = (ViewGroup) people.getAdapter().getView(i, null, people);
			shown.append(((TextView) row.findViewById(R.id.CustomFeed_username)).getText())
					.append(((CustomTick) row.findViewById(R.id.CustomFeed_tick)).isTicked() ? "+ " : "- ");
		}
		assertEquals("@harbour_cafe+ @instagram+ @lena_walks+ @mountain_mo+ ", shown.toString());

		// Unselect all then select all, then one click on row 2 and two on row 0, end with the
		// tick button saving the feed preference as "2002\n".
		dialog.findViewById(R.id.Customize_unselectAll).performClick();
		dialog.findViewById(R.id.Customize_selectAll).performClick();
		people.performItemClick(null, 2, 0);
		people.performItemClick(null, 0, 0);
		people.performItemClick(null, 0, 0);
		dialog.findViewById(R.id.Customize_tick).performClick();
		assertEquals("2002\n", preference("feed"));

		activity.onBackPressed();
		// After leaving settings the tiles settle at two children instead of three.
		waitFor(() -> tiles.getChildCount() == 2);
	}

	@Test
	public void customizeFeedNeedsAnAccountAndShowsWhenNobodyIsFollowed() throws Exception {
		click(settings(), "feed");
		// Without an account, the click opens no dialog even after idling 500 ms.
		idle(500);
		assertNull(ShadowDialog.getLatestDialog());

		connect();
		// The follows list is replaced while holding the data object's monitor, as every edit of
		// standIn.data() in these tests is.
		synchronized (standIn.data()) {
			standIn.data().put("follows", new JSONArray());
		}
		click(settings(), "feed");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomizeFeedDialog);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.Customize_empty).isShown());

		// A dialog built with null arguments shows the empty view too.
		Dialog noList = new CustomizeFeedDialog(activity, null, null, null);
		noList.show();
		assertTrue(noList.findViewById(R.id.Customize_empty).isShown());
	}

	@Test
	public void timeFormatSwitchesTheLockScreensClock() {
		PreferenceFragment settings = settings();
		click(settings, "time_format");
		// Item 1 of the format list is the 24-hour choice, as the summary then shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle(0);
		assertEquals("24 hours", settings.findPreference("time_format").getSummary());

		// The clock may show the H:mm time from just before or just after it is read, so a minute
		// changing in between does not fail the test.
		String before = DateFormat.format("H:mm", System.currentTimeMillis()).toString();
		activity.onBackPressed();
		String clock = ((TextView) ((ViewGroup) activity.findViewById(R.id.clockHolder)).getChildAt(0)).getText().toString();
		assertTrue(Arrays.asList(before, DateFormat.format("H:mm", System.currentTimeMillis()).toString()).contains(clock));
	}

	@Test
	public void tilesOffAsksFirstThenClosesTheLockScreenForGood() {
		PreferenceFragment settings = settings();
		click(settings, "lock_screen");
		// No leaves lock_screen true and the activity open; yes finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertEquals("true", preference("lock_screen"));
		assertFalse(activity.isFinishing());

		click(settings, "lock_screen");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(activity.isFinishing());
		// After the lock screen is turned off, a screen-off broadcast starts no activity.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(0);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void shareAndMailOfferTheirChoosers() {
		PreferenceFragment settings = settings();
		// One share click raises share_tiles_counter to "1" and starts a chooser that wraps an
		// intent carrying the sharing text.
		click(settings, "share");
		assertEquals("1", preference("share_tiles_counter"));
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals(app.getText(R.string.pref_sharing_text),
				((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getCharSequenceExtra(Intent.EXTRA_TEXT));

		// Mail also goes through a chooser; the wrapped intent has mailto data and a subject.
		click(settings, "mail");
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto", mail.getData().getScheme());
		assertNotNull(mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
