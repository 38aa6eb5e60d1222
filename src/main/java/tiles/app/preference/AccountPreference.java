/*
 * Settings row that shows which account is connected and, when tapped, asks the hosting context to
 * open a login dialog. The summary comes from this preference's own stored string, not from a
 * summary that was set on it.
 */
package tiles.app.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import tiles.app.fragment.LoginAction;

public class AccountPreference extends Preference {


    public AccountPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AccountPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountPreference(Context context) {
        super(context);
    }

    @Override
    protected void onClick() {
        // The tap only acts when the context implements LoginAction. With any other context a tap
        // does nothing.
        if(getContext() instanceof LoginAction) {
            LoginAction connector = (LoginAction) getContext();
            connector.instagramLoginDialog();
        }
    }

    @Override
    public CharSequence getSummary() {
        String accountName = getPersistedString(null);
        // Two cases show the same text: a missing value, and the exact value "Instagram". Both
        // display "Not Connected".
        if(accountName == null || accountName.equals("Instagram")) {
            accountName = "Not Connected";
        }

        return accountName;
    }


}
