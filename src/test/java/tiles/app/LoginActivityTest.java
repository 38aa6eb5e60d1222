/*
 * Tests LoginActivity's onboarding: four pages reached by arrows and swipes, sign-in from the last
 * page, and MainActivity sending an unconnected user to it. page() folds the indicator, title,
 * text, left arrow and connect button into one string, so each assertion checks a whole page.
 * frames() follows every move so that the pager's scroll settles before anything is read.
 */
package tiles.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;

public class LoginActivityTest extends Harness {

	private LoginActivity activity;

	private void start() {
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		idle(0);
	}

	/** Draws frames, as the screen would, so that the pager's scroll runs to its end. */
	private void frames() {
		// 40 frames of 16 ms give about 640 ms of looper time, with a draw after each.
		for (int i = 0; i < 40; i++) {
			idle(16);
			activity.getWindow().getDecorView().draw(new Canvas());
		}
	}

	private void swipe(float fromX, float toX) {
		View pager = activity.findViewById(R.id.pager);
		touch(pager, MotionEvent.ACTION_DOWN, fromX, 100);
		// Ten moves of a tenth of the distance. From 300 to 20 each step is -28, giving moves at
		// 300, 272 … 48, and the loop stops when x reaches 20.
		for (float x = fromX; Math.abs(x - toX) > 1; x += (toX - fromX) / 10) {
			touch(pager, MotionEvent.ACTION_MOVE, x, 100);
		}
		touch(pager, MotionEvent.ACTION_UP, toX, 100);
		frames();
	}

	/** The filled circle, the title (or - when hidden), the text, and which of left arrow and connect show. */
	private String page() {
		Canvas canvas = new Canvas();
		activity.findViewById(R.id.pageIndicator).draw(canvas);
		ShadowCanvas circles = shadowOf(canvas);
		int filled = 0;
		// Counts the circles drawn before the first filled one, so the number is the selected
		// page's index when the indicator draws one circle per page in order.
		while (circles.getDrawnCircle(filled).paint.getStyle() != Paint.Style.FILL) {
			filled++;
		}
		TextView title = activity.findViewById(R.id.title);
		// A hidden title reads as -, and the left arrow counts as shown only at full alpha.
		return filled + " " + (title.getVisibility() == View.VISIBLE ? title.getText() : "-") + " / "
				+ ((TextView) activity.findViewById(R.id.context)).getText()
				+ (activity.findViewById(R.id.leftArrow).getAlpha() == 1 ? " <" : "")
				+ (activity.findViewById(R.id.connect).getVisibility() == View.VISIBLE ? " connect" : "");
	}

	private void toLastPage() {
		// Three right-arrow clicks from page 0 reach page 3, the one with connect.
		for (int i = 0; i < 3; i++) {
			activity.findViewById(R.id.rightArrow).performClick();
			frames();
		}
	}

	@Test
	public void pagesShowTheirTextAsThePagerMoves() {
		start();
		assertEquals("0 Welcome to Tiles / Your Instagram photos on your lock screen.", page());
		activity.findViewById(R.id.rightArrow).performClick();
		frames();
		assertEquals("1 - / Double tap the lock screen to see your tiles, tap a tile to like it. <", page());
		// A leftward swipe goes forward one page; the rightward one at 570 goes back.
		swipe(300, 20);
		assertEquals("2 Unlock / Drag the lock up to unlock, or the camera up to take a photo. <", page());
		activity.findViewById(R.id.rightArrow).performClick();
		frames();
		assertEquals("3 Connect / Connect your Instagram account to see your own feed. connect", page());
		swipe(20, 300);
		assertEquals("2 Unlock / Drag the lock up to unlock, or the camera up to take a photo. <", page());
		activity.findViewById(R.id.leftArrow).performClick();
		frames();
		assertEquals("1 - / Double tap the lock screen to see your tiles, tap a tile to like it. <", page());
	}

	@Test
	public void connectSignsInAndOpensTheLockScreen() throws Exception {
		start();
		toLastPage();
		activity.findViewById(R.id.connect).performClick();
		// The callback keeps the code the server issued, so the exchange succeeds and the activity
		// finishes into MainActivity.
		signIn(true);
		waitFor(() -> activity.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRefusedSignInShowsTheError() throws Exception {
		start();
		toLastPage();
		View indicator = activity.findViewById(R.id.pageIndicator);
		// The tap on the indicator has to open the sign-in dialog, because signIn reads the
		// WebView from the latest dialog.
		touch(indicator, MotionEvent.ACTION_DOWN, 10, 10);
		touch(indicator, MotionEvent.ACTION_UP, 10, 10);
		idle(500);
		signIn(false);
		// Waits until the latest dialog is no longer the progress dialog, meaning the error dialog
		// has taken its place.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("Matching code was not found or was already used.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void theLockScreenOpenedByThePersonOnboardsUntilConnected() {
		// Without a stored token, MainActivity finishes at once and starts LoginActivity; after
		// connect() it stays.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		connect();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(main.isFinishing());
	}
}
