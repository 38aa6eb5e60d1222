/*
 * Checkbox setting that asks for confirmation before turning tiles off. A tap first toggles the
 * box through the base class. If the box ended up unchecked, an alert appears: cancelling
 * re-checks the box, and confirming tells the host through PreferenceAction.onTilesDisable. A
 * private method builds a second dialog that offers to email feedback.
 */
package tiles.app.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import tiles.app.R;
import tiles.app.fragment.PreferenceAction;

/**
 * Custom preference, which contains disabling tiles.
 */
public class TilesEnablingPreference extends CheckBoxPreference {

    public TilesEnablingPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TilesEnablingPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TilesEnablingPreference(Context context) {
        super(context);
    }

    @Override
    protected void onClick() {
        // The base onClick flips the checked state and persists it, so isChecked now returns the
        // new value. For example, checked then tapped becomes unchecked, which opens the alert.
        // Tapping an unchecked box turns it on and shows nothing.
        super.onClick();

        // While the alert is open, the box is already unchecked and saved that way. Only the
        // negative button puts it back.
        if(!isChecked()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.tiles_disable_alert_title);
            builder.setMessage(R.string.tiles_disable_alert_message);
            builder.setNegativeButton(R.string.tiles_disable_alert_negative_button, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // setChecked(true) also persists the value, which undoes the toggle from the
                    // base class. If the dialog is closed some other way, such as the back key,
                    // the box stays unchecked.
                    setChecked(true);

                    // Any exception thrown by dismiss is caught and printed, so the click handler
                    // does not fail because of it.
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            builder.setPositiveButton(R.string.tiles_disable_alert_positive_button, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The actual disabling is left to the host. If the context does not implement
                    // PreferenceAction, confirming only closes the dialog, and the box stays
                    // unchecked.
                    if(getContext() instanceof PreferenceAction) {
                        ((PreferenceAction) getContext()).onTilesDisable();
                    }

                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Negative button only dismisses. Positive button opens an email chooser with the same address
     * and subject used by MailPreference.
     */
    private void showFeedbackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.tiles_disable_feedback_title);
        builder.setMessage(R.string.tiles_disable_feedback_message);
        builder.setNegativeButton(R.string.tiles_disable_feedback_negative_button, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        builder.setPositiveButton(R.string.tiles_disable_feedback_positive_button, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:support@mail.example"));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Tiles Feedback");

                getContext()
                        .startActivity(Intent.createChooser(emailIntent, "Select email application."));
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
