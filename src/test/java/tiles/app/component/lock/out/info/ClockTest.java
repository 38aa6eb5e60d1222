/*
 * Checks the lock screen's info layout with the time fixed through SystemClock. It shows a 12-hour
 * clock by default and a 24-hour clock once time_format is "24". Its date gives the day number
 * with its English ordinal ending.
 */
package tiles.app.component.lock.out.info;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.annotation.Config;

import tiles.app.Harness;
import tiles.app.R;

// the clock reads the system time through the shadowed SystemClock
@Config(instrumentedPackages = "tiles.app.component.lock.out.info")
public class ClockTest extends Harness {

	/**
	 * Sets the time to minute 4 of the given January day and hour in 2027; setTime(22, 15) gives
	 * 15:04, shown as "3:04" by default and "15:04" in 24-hour format.
	 */
	private static void setTime(int day, int hour) {
		Calendar time = Calendar.getInstance();
		time.set(2027, Calendar.JANUARY, day, hour, 4);
		SystemClock.setCurrentTimeMillis(time.getTimeInMillis());
	}

	private static String text(ViewGroup holder) {
		return ((TextView) holder.getChildAt(0)).getText().toString();
	}

	@Test
	public void lockScreenShowsTheTimeInTheChosenFormatAndTheDate() {
		setTime(22, 15);
		InfoLayout info = boot().findViewById(R.id.infoHolder);
		assertEquals("3:04", text((ViewGroup) info.findViewById(R.id.clockHolder)));
		assertEquals("Friday 22nd January", text((ViewGroup) info.findViewById(R.id.dateHolder)));

		// commit writes at once, so the second boot already reads the 24-hour format.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("time_format", "24").commit();
		info = boot().findViewById(R.id.infoHolder);
		assertEquals("15:04", text((ViewGroup) info.findViewById(R.id.clockHolder)));
	}

	@Test
	public void dateEndsEachDayInEnglish() {
		MyTextDate date = new MyTextDate(app);
		String[] endings = {"1st", "2nd", "3rd", "11th", "12th", "13th", "22nd"};
		for (String ending : endings) {
			// Drops the two-letter ending to get the day, e.g. "11th" gives 11.
			setTime(Integer.parseInt(ending.substring(0, ending.length() - 2)), 9);
			date.setLowerCases(false);
			// The second word of a date like "Friday 22nd January" is "22nd".
			assertEquals(ending, date.getText().toString().split(" ")[1]);
		}
	}
}
