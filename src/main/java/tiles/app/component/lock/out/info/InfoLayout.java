/*
 * Builds the lock screen's info panel. Once the layout XML is inflated, it finds the clock, date
 * and info holders, adds a time view and a date view created in code, and wires the options view
 * to a listener supplied from outside. The 12 or 24 hour choice is read from the default shared
 * preferences under "time_format" and applied to the time view only after that view exists.
 * setOptionsAction must be called before the options view is clicked, because the click handler
 * calls the stored listener directly.
 */
package tiles.app.component.lock.out.info;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import tiles.app.R;
import tiles.app.component.lock.out.ImageCircle;

public class InfoLayout extends ShadowedLayout  {
    public final static int FIRST_RADIUS = 7;

    private RelativeLayout mClockHolder;
    private RelativeLayout mDateHolder;
    private RelativeLayout mInfoHolder;
    private MyTextClock mTextClock;

    private View mOptionsView;

    private ImageCircle.ActionListener optionsAction;

    public final static CharSequence DEFAULT_DATE_FORMAT = "EEEE d MMMM";
    private final CharSequence HOUR_24_FORMAT_VALUE = "24";

    public InfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InfoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The holders come from the inflated XML, so these lookups must run here, once the
        // children are attached, and not in a constructor.
        mClockHolder = (RelativeLayout) findViewById(R.id.clockHolder);
        mDateHolder = (RelativeLayout) findViewById(R.id.dateHolder);
        mInfoHolder = (RelativeLayout) findViewById(R.id.infoHolder);

        mOptionsView = findViewById(R.id.optionsView);
        mOptionsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always passes true; the listener is whatever setOptionsAction last stored.
                optionsAction.onAction(true);
            }
        });

        // A NullPointerException from clock setup or the preference read is caught and dropped, so
        // inflation still finishes; when it is thrown inside initClock, the time format step is
        // skipped.
        try {
            // initClock must run before setDefaultTimeFormat, which does nothing while mTextClock
            // is still null.
            initClock();
            // Extract time format from shared preferences
            String timeFormat  = PreferenceManager.getDefaultSharedPreferences(getContext())
                    .getString("time_format", "12");
            setDefaultTimeFormat(timeFormat);
        } catch (NullPointerException n)  {

        }
    }

    public void initClock() {
        mTextClock = new MyTextClock(getContext());

        mClockHolder.addView(mTextClock);
        mTextClock.setTextAppearance(getContext(), R.style.lockScreenClock);

        mTextClock.setLowerCases(false);
        mTextClock.setGravity(Gravity.TOP);

        MyTextDate dateClock = new MyTextDate(getContext());
        mDateHolder.addView(dateClock);

        dateClock.setSingleLine(true);
        // Both patterns are the same date pattern, so the 12 or 24 hour setting has no effect on
        // the date view.
        dateClock.setFormat24Hour(DEFAULT_DATE_FORMAT);
        dateClock.setFormat12Hour(DEFAULT_DATE_FORMAT);

        dateClock.setTextColor(getResources().getColor(R.color.white_default));
        dateClock.setTextAppearance(getContext(), R.style.lockScreenText);
    }

    public void setDefaultTimeFormat(String propertyValue)
    {
        if (mTextClock != null)
        {
            // Any value containing "24" selects 24 hour display, so "24" turns it on, while the
            // default "12" or a null value gives 12 hour display.
            mTextClock.setRequested24Format(propertyValue != null && (propertyValue.contains(HOUR_24_FORMAT_VALUE)));
        }
    }

    public void setOptionsAction(ImageCircle.ActionListener optionsAction) {
        this.optionsAction = optionsAction;
    }
}
