/*
 * Shows the app's preferences from XML, gives the time format list its first entry when it has no
 * stored value, and refreshes the account entry's summary whenever any shared preference changes
 * while the fragment is resumed.
 */
package tiles.app.fragment;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import tiles.app.R;
import tiles.app.preference.AccountPreference;
import tiles.app.preference.ListPreferenceSummaryEntry;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AppPreferenceFragment extends PreferenceFragment
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	AccountPreference accountPreference;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);

		accountPreference = (AccountPreference) findPreference("username");

		ListPreferenceSummaryEntry time = (ListPreferenceSummaryEntry) findPreference("time_format");

		// With no stored value the list has no selection; choosing index 0 stores the first entry,
		// so readers of "time_format" find a value.
		if (time != null && time.getValue() == null) {
			time.setValueIndex(0);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (accountPreference != null) {
			// Setting the summary to its own value makes the preference show it again, so the
			// account entry is refreshed after a change to any key.
			accountPreference.setSummary(accountPreference.getSummary());
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registered here and removed in onPause, so change callbacks arrive only while the
		// fragment is resumed.
		PreferenceManager.getDefaultSharedPreferences(getActivity())
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		PreferenceManager.getDefaultSharedPreferences(getActivity())
				.unregisterOnSharedPreferenceChangeListener(this);
	}
}
