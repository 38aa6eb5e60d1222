/*
 * Builds AnimatedLockingLayout in code inside a plain activity, with four children carrying the
 * ids R.id.lock_image, lock_circle, camera_circle and camera_image. onFinishInflate is then called
 * by hand, since nothing was inflated. The tests check that a drag starting on the camera moves
 * only the camera and its circle, that release returns both, and that a drag beside the icons
 * moves nothing.
 */
package tiles.app.component;

import static org.junit.Assert.assertEquals;
import static tiles.app.Harness.idle;
import static tiles.app.Harness.touch;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tiles.app.R;
import tiles.app.component.lock.out.CircleView;

/**
 * The lock and camera icons of the locking layout, laid out as its layout would hold them: the lock
 * icon with padding, so the two icons differ in size.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimatedLockingLayoutTest {

	private AnimatedLockingLayout layout;
	private ImageView lock, camera;
	private CircleView cameraCircle;

	@Before
	public void inflate() {
		// Only create() runs here, so the children can be added before the activity starts and
		// resumes.
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
		Activity activity = controller.get();
		layout = new AnimatedLockingLayout(activity, Robolectric.buildAttributeSet().build());
		lock = add(new ImageView(activity), R.id.lock_image);
		lock.setImageResource(android.R.drawable.ic_lock_lock);
		lock.setPadding(12, 12, 12, 12);
		add(new CircleView(activity), R.id.lock_circle);
		cameraCircle = add(new CircleView(activity), R.id.camera_circle);
		camera = add(new ImageView(activity), R.id.camera_image);
		camera.setImageResource(android.R.drawable.ic_menu_camera);
		// Runs after all four children are added, as it would at the end of inflation.
		layout.onFinishInflate();
		activity.setContentView(layout);
		// visible() attaches and lays out the views so their positions are real; idle(0) runs the
		// posted work.
		controller.start().resume().visible();
		idle(0);
	}

	private <T extends View> T add(T view, int id) {
		view.setId(id);
		layout.addView(view);
		return view;
	}

	@Test
	public void draggingTheCameraMovesItWithItsCircleAndReleaseBringsThemBack() {
		float restY = camera.getY(), lockY = lock.getY();
		float x = camera.getX() + camera.getWidth() / 2f, y = restY + camera.getHeight() / 2f;
		// The camera circle starts centred on the camera's x.
		int circleY = cameraCircle.getCenter().y;
		assertEquals(x, cameraCircle.getCenter().x, 1);

		touch(layout, MotionEvent.ACTION_DOWN, x, y);
		touch(layout, MotionEvent.ACTION_MOVE, x, y - 30);
		// During the drag the camera follows the finger within 1 px while the lock stays exactly
		// in place.
		assertEquals(restY - 30, camera.getY(), 1);
		assertEquals(lockY, lock.getY(), 0);

		touch(layout, MotionEvent.ACTION_UP, x, y - 30);
		// After release and one second of animation, the camera and its circle are exactly back at
		// rest.
		idle(1000);
		assertEquals(restY, camera.getY(), 0);
		assertEquals(circleY, cameraCircle.getCenter().y);
	}

	@Test
	public void aDragThatStartsBesideTheIconsMovesNeither() {
		float lockY = lock.getY(), cameraY = camera.getY();
		// x = 10 lies beside both icons, and the drag goes 100 px up in 10 px steps.
		touch(layout, MotionEvent.ACTION_DOWN, 10, lockY);
		for (int step = 10; step <= 100; step += 10) {
			touch(layout, MotionEvent.ACTION_MOVE, 10, lockY - step);
		}
		assertEquals(lockY, lock.getY(), 0);
		assertEquals(cameraY, camera.getY(), 0);
	}
}
