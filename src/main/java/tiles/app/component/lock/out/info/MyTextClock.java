/*
 * Shows the current time, formatted with Android's DateFormat in the 12- or 24-hour pattern chosen
 * by setRequested24Format, optionally lowercased. While attached, it listens for minute ticks and
 * for time and time-zone changes, and re-renders on each one.
 */
package tiles.app.component.lock.out.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

import tiles.app.component.RemotableViewMethod;

/**
 * TextView showing the time in its 12 or 24 hour format, ticking each minute while shown.
 */
public class MyTextClock extends TextView {

    /**
     * The defaults show the hour without a leading zero, for example 9:05.
     */
    public final static CharSequence DEFAULT_FORMAT_12_HOUR = "h:mm";
    public final static CharSequence DEFAULT_FORMAT_24_HOUR = "H:mm";

    protected Calendar mTime = Calendar.getInstance();
    /**
     * The pattern actually rendered; chooseFormat recomputes it from the two patterns and the
     * 24-hour flag.
     */
    protected CharSequence mFormat = DEFAULT_FORMAT_12_HOUR;
    protected boolean isLowerCases;

    private CharSequence mFormat12 = DEFAULT_FORMAT_12_HOUR;
    private CharSequence mFormat24 = DEFAULT_FORMAT_24_HOUR;
    private boolean is24Format;

    private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onTimeChanged();
        }
    };

    public MyTextClock(Context context) {
        super(context);
    }

    public MyTextClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @RemotableViewMethod
    public void setFormat12Hour(CharSequence format) {
        mFormat12 = format;
        chooseFormat();
    }

    @RemotableViewMethod
    public void setFormat24Hour(CharSequence format) {
        mFormat24 = format;
        chooseFormat();
    }

    public void setRequested24Format(boolean is24Format) {
        this.is24Format = is24Format;
        chooseFormat();
    }

    public void setLowerCases(boolean isLowerCases) {
        this.isLowerCases = isLowerCases;
        onTimeChanged();
    }

    private void chooseFormat() {
        // Any change to a pattern or to the flag picks the pattern again and redraws at once.
        mFormat = is24Format ? mFormat24 : mFormat12;
        onTimeChanged();
    }

    protected void onTimeChanged() {
        // The clock is read on each call, so any broadcast brings the display up to date.
        mTime.setTimeInMillis(System.currentTimeMillis());
        CharSequence formated = DateFormat.format(mFormat, mTime);
        // Example: a pattern "h:mm a" shows "9:05 pm" instead of "9:05 PM" when lowercasing is on.
        setText(isLowerCases ? formated.toString().toLowerCase() : formated);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The receiver is registered on attach and unregistered on detach, so it lives only while
        // the view is shown. The two steps must stay paired.
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        getContext().registerReceiver(mTimeReceiver, filter);
        // Refreshes at once, since the next tick may be up to a minute away.
        onTimeChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(mTimeReceiver);
    }
}
