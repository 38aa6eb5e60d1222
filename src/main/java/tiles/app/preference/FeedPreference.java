/*
 * Lets the user pick which followed people to leave out of the feed. On click, if the host context
 * reports a connected user, a background task refreshes the follow list and reads two inputs:
 * people stored as JSON strings under "fullFollowList" in the default shared preferences, and this
 * preference's own persisted newline-separated exclusion string. Back on the UI thread it shows a
 * CustomizeFeedDialog with both inputs. The dialog's save callback then persists the chosen set in
 * the same newline format. A progress dialog covers the background work.
 */
package tiles.app.preference;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.json.JSONTokener;

import tiles.app.component.CustomizeFeedDialog;
import tiles.app.fragment.PreferenceAction;

/**
 * Custom preferences, which appear in Settings menu.
 * Responsible for showing dialog, which allows users to select people
 * they'd like to follow via Tiles app.
 *
 * To be able to do this, this preference synchronizes with Instagram (using
 * PreferenceAction).
 */
public class FeedPreference extends Preference {

    public FeedPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FeedPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedPreference(Context context) {
        super(context);
    }

    @Override
    protected void onClick() {
        // The host context must implement PreferenceAction; any other context makes this cast
        // throw ClassCastException.
        PreferenceAction feedsActivity = (PreferenceAction) getContext();

        // When no user is connected, the click does nothing.
        if (feedsActivity.isInstagramUserConnected()) {
            new AsyncTask<Void, Void, Void>() {

                ProgressDialog dialog;
                Set<CustomizeFeedDialog.PersonToFollow> personToFollowList = new HashSet<CustomizeFeedDialog.PersonToFollow>();
                List<String> notFollowList = new ArrayList<String>();
                boolean isSuccessful;

                @Override
                protected void onPreExecute() {
                    dialog = new ProgressDialog(getContext());
                    dialog.show();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // This runs off the UI thread, and its result gates both the reading of stored
                    // data and the dialog shown later.
                    isSuccessful = feedsActivity.updateFollowList();

                    if(isSuccessful) {
                        personToFollowList = getPersonToFollowList();
                        // With nothing persisted this returns "", which skips the split. For
                        // example, "a\nb\n" splits into [a, b], because String.split drops
                        // trailing empty strings.
                        String notFollowSet = getPersistedString("");
                        if(notFollowSet != null && !notFollowSet.isEmpty()) {
                            String[] split = notFollowSet.split("\n");

                            if(split != null && split.length > 0) {
                                notFollowList.addAll(Arrays.asList(split));
                            }
                        }

                        // The feed is cleared only after a successful update, before any new
                        // choice is saved.
                        feedsActivity.clearFeed();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // Any exception thrown while dismissing is printed and ignored, so the result
                    // handling still runs.
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // without the follow list there is nothing to choose, and nothing to save
                    if (!isSuccessful) {
                        return;
                    }

                    // The HashSet is copied into a list for the dialog, so the people appear in no
                    // defined order.
                    Dialog feedDialog = new CustomizeFeedDialog(getContext(), new ArrayList<CustomizeFeedDialog.PersonToFollow>(personToFollowList), notFollowList,
                            new CustomizeFeedDialog.CustomizeFeedDialogListener() {

                                @Override
                                public void save(Set<String> notFollowingSet) {
                                    StringBuilder builder = new StringBuilder();
                                    // Each entry is followed by "\n", so the saved string ends
                                    // with a newline and an empty set saves "". Entries that
                                    // themselves contain "\n" would be split apart on the next
                                    // read.
                                    for (String string : notFollowingSet) {
                                        builder.append(string);
                                        builder.append("\n");
                                    }
                                    String toSave = builder.toString();

                                    persistString(toSave);
                                }
                            });
                    feedDialog.show();
                }
            }.execute();
        }
    }

    /**
     * Falls back to an empty set when the key is absent. Each stored string must parse to a JSON
     * object; strings that fail to parse, parse to another type, or are rejected by fromJson are
     * printed and skipped.
     */
    private Set<CustomizeFeedDialog.PersonToFollow> getPersonToFollowList() {
        Set<String> personToFollowList = new HashSet<String>();
        personToFollowList = PreferenceManager.getDefaultSharedPreferences(getContext()).
                getStringSet("fullFollowList", personToFollowList);

        Set<CustomizeFeedDialog.PersonToFollow> list = new HashSet<CustomizeFeedDialog.PersonToFollow>(personToFollowList.size());

        for (String person : personToFollowList) {
            try {
                JSONTokener tokener = new JSONTokener(person);
                JSONObject object = (JSONObject) tokener.nextValue();
                CustomizeFeedDialog.PersonToFollow personToFollow = CustomizeFeedDialog.PersonToFollow.fromJson(object);
                list.add(personToFollow);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return list;
    }
}
