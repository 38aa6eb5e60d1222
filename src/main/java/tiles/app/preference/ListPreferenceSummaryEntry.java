/*
 * List setting whose summary row always shows the label of the current choice instead of fixed
 * text. The row is refreshed each time the choice dialog closes.
 */
package tiles.app.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * ListPreference, which displays current selected value in Settings menu.
 */
public class ListPreferenceSummaryEntry extends ListPreference {
    public ListPreferenceSummaryEntry(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListPreferenceSummaryEntry(Context context) {
        super(context);
    }

    @Override
    public CharSequence getSummary() {
        // getEntry returns the label that matches the stored value, so the summary tracks the
        // selection. It is null when the stored value matches no entry.
        return super.getEntry();
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // Runs on both confirm and cancel, so the shown label is refreshed from whatever value
        // ends up stored.
        setSummary(getSummary());
    }
}
