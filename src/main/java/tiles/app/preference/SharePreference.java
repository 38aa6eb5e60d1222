/*
 * Settings row that counts share taps and then opens the system share sheet. The count is stored
 * as a long in the default shared preferences under "share_tiles_counter". The text and the
 * chooser title both come from string resources.
 */
package tiles.app.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import tiles.app.R;

public class SharePreference extends Preference {
    public SharePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SharePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SharePreference(Context context) {
        super(context);
    }

    @Override
    protected void onClick() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();

        // A missing key reads as 0, so the first tap stores 1.
        long checkPoint = preferences.getLong("share_tiles_counter", 0);
        checkPoint++;

        // Once the count reaches Long.MAX_VALUE it is reset to 0. The stored value therefore stays
        // between 0 and MAX_VALUE - 1 and never wraps to a negative number.
        if(checkPoint == Long.MAX_VALUE) {
            checkPoint = 0;
        }

        editor.putLong("share_tiles_counter", checkPoint);
        // commit writes at once, before the chooser opens, so the tap is counted even if the share
        // is abandoned.
        editor.commit();

        // The intent is started with startActivityForResult and request code 0, which requires the
        // context to be an Activity.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getContext().getResources().getText(R.string.pref_sharing_text));
        sendIntent.setType("text/plain");
        ((Activity) getContext()).startActivityForResult(Intent.createChooser(sendIntent,
                getContext().getResources().getText(R.string.pref_sharing_title)), 0);
    }
}
