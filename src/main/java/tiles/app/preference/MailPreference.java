/*
 * Settings row that starts an email for feedback. A tap builds a SENDTO intent with a mailto
 * address and a fixed subject. It then wraps that intent in a chooser, so the user picks which
 * mail app to use.
 */
package tiles.app.preference;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;

public class MailPreference extends Preference {
    public MailPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MailPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MailPreference(Context context) {
        super(context);
    }

    @Override
    protected void onClick() {
        // ACTION_SENDTO with a mailto: URI matches apps that handle email, rather than every app
        // that can share text.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:support@mail.example"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Tiles Feedback");

        getContext()
                .startActivity(Intent.createChooser(emailIntent, "Select email application."));
    }
}
