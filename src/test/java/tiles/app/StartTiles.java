/*
 * Replays boot: sends BOOT_COMPLETED, runs each service it queued, and opens MainActivity with the
 * intent the receiver started. It then waits for tiles and at least four picture requests and
 * saves the locked and the double-tap-unlocked screens as PNGs under target, printing their paths.
 * Native graphics and a 360x640 dp xhdpi screen give real pixels at a fixed size.
 */
package tiles.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts Tiles as Android would, against the Instagram stand-in and its sample data, and saves
 * what the screen shows: mvn -B test -Dtest=StartTiles
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTiles extends Harness {

	@Test
	public void start() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle(0);
		// Robolectric records started services without running them, so each queued intent is
		// built and started here in order until none are left.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
			Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started)
					.create().startCommand(0, 1);
		}
		Intent lockScreen = shadowOf(app).getNextStartedActivity();
		// visible() attaches the window, so the decor view has a size to draw.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, lockScreen).setup().visible().get();

		ViewGroup tiles = activity.findViewById(R.id.tiles);
		waitFor(() -> tiles.getChildCount() > 0
				&& standIn.requests().stream().filter(r -> r.contains("/pictures/")).count() >= 4);
		// Two seconds of looper time let pictures and animations settle before the first capture.
		idle(2000);
		save(activity, "tiles-locked.png");

		doubleTap(activity.findViewById(R.id.lockOut));
		save(activity, "tiles-unlocked.png");
	}

	private static void save(Activity activity, String name) throws Exception {
		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's size; at xhdpi, 360x640 dp is 720x1280 px.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Tiles: " + file.getAbsolutePath());
	}
}
