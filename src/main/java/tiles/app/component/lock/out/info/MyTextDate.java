/*
 * Renders the current date as text, reusing the parent clock view's time state and lower case
 * option. On each time change, English locales get the weekday, the day with an ordinal suffix,
 * and the month name; other locales get the same pattern without a suffix.
 */
package tiles.app.component.lock.out.info;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Locale;

@RemoteViews.RemoteView
public class MyTextDate extends MyTextClock {

    // Default Date Format
    public final static String DEFAULT_FORMAT_DATE = "EEEE d'%s' MMMM";
    /**
     * Pattern used when the default locale's ISO 639-2 language is not "eng"; it has no suffix
     * slot.
     */
    public final static String DEFAULT_FORMAT_DATE_NOTHING = "EEEE d MMMM";

    public final static CharSequence FIRST = "st";
    public final static CharSequence SECOND = "nd";
    public final static CharSequence THIRD = "rd";
    public final static CharSequence ELSE = "th";

    public MyTextDate(Context context) {
        super(context);
    }

    public MyTextDate(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyTextDate(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onTimeChanged() {
        // The time is reloaded from the system clock before formatting, so each callback shows the
        // current date.
        mTime.setTimeInMillis(System.currentTimeMillis());
        Log.i("Covergram", "Format: " + mFormat);

        CharSequence formated;
        int day = mTime.get(Calendar.DATE);

        // get day ending
        int end = day % 10;
        CharSequence ending = ELSE;

        String language = Locale.getDefault().getISO3Language();
        String format = DEFAULT_FORMAT_DATE;

        Log.d("Language", language);

        if (!"eng".equals(language))
            format = DEFAULT_FORMAT_DATE_NOTHING;
        else {
            // Days 11 to 13 take "th" even though they end in 1 to 3; for example, day 12 gives
            // "th", while day 22 has end 2 and gives "nd", and day 31 gives "st".
            if (day > 10 && day < 14)
                ending = ELSE;
            else {
                if (end == 1)
                    ending = FIRST;
                else if (end == 2)
                    ending = SECOND;
                else if (end == 3)
                    ending = THIRD;
                else
                    ending = ELSE;
            }

            // The suffix fills %s inside single quotes, which DateFormat copies as literal text,
            // so day 22 gives the pattern "EEEE d'nd' MMMM" and prints the weekday, "22nd", then
            // the month.
            format = String.format(Locale.getDefault(), format, ending);
        }

        formated = DateFormat.format(format, mTime);

        // isLowerCases is inherited from the clock view; when set, the finished string is
        // lower-cased as a whole.
        if (isLowerCases) {
            formated = formated.toString().toLowerCase();
        }

        setText(formated);
    }
}
