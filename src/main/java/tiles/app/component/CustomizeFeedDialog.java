/*
 * Shows a full-screen list of people, each with a tick, and lets the user pick whom to follow.
 * Ticks come from a set of not-following ids: a person is ticked when their userId is absent. Row
 * taps, select all and unselect all change that set through the inner adapter. The save button
 * hands the set to the listener and closes the dialog. The cross button only closes it. The list
 * is sorted by username before it is shown, and an empty list switches the dialog to an
 * empty-state view.
 */
package tiles.app.component;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import tiles.app.R;

public class CustomizeFeedDialog extends Dialog {

	public CustomizeFeedDialog(Context context, List<PersonToFollow> personToFollowList, List<String> notFollowingList,
			final CustomizeFeedDialogListener listener) {
		super(context, android.R.style.Theme_Holo_Light_NoActionBar);

		setContentView(R.layout.layout_pref_customize_feed);

		// A null list is treated as empty, so the empty-state branch below runs and the adapter
		// still gets a list it can sort.
		if (personToFollowList == null) {
			personToFollowList = new ArrayList<PersonToFollow>();
		}
		// hide content if empty
		if (personToFollowList.isEmpty()) {
			// Hides every direct child of the container, then shows only the empty message and the
			// toolbar again.
			ViewGroup root = ((ViewGroup) findViewById(R.id.Customize_container));
			for (int i = 0; i < root.getChildCount(); i++) {
				root.getChildAt(i).setVisibility(View.GONE);
			}

			findViewById(R.id.Customize_empty).setVisibility(View.VISIBLE);
			findViewById(R.id.Customize_toolbar).setVisibility(View.VISIBLE);
		}

		cancel = findViewById(R.id.Customize_cross);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		save = findViewById(R.id.Customize_tick);
		// Save passes the adapter's own not-following set to the listener, not a copy, then
		// closes. With no listener it just closes.
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null && mAdapter != null) {
					listener.save(mAdapter.getNotFollowingSet());
				}

				try {
					dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// After a layout pass, each button gets the larger of the two widths as its minimum. For
		// example, save at 80 px and cancel at 120 px both become at least 120 px. The listener
		// then unregisters itself.
		save.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {

				Log.d("show", "test cathc showihng " + cancel.getWidth());
				save.setMinimumWidth(save.getWidth() < cancel.getWidth() ? cancel.getWidth() : save.getWidth());
				cancel.setMinimumWidth(save.getWidth() < cancel.getWidth() ? cancel.getWidth() : save.getWidth());

				removeOnLayoutChangeListener(this);
			}
		});

		View all = findViewById(R.id.Customize_selectAll);
		all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAdapter.selectAll();
			}
		});

		View none = findViewById(R.id.Customize_unselectAll);
		none.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAdapter.unselectAll();
			}
		});

		// Sorts in place by username. An entry with a null item or a null username compares as
		// equal to anything.
		Collections.sort(personToFollowList, new Comparator<PersonToFollow>() {

			@Override
			public int compare(PersonToFollow lhs, PersonToFollow rhs) {
				if (lhs == null || rhs == null || lhs.user == null || rhs.user == null) {
					return 0;
				}

				return lhs.user.compareTo(rhs.user);
			}
		});

		mAdapter = new CustomFeedAdapter(context, personToFollowList, notFollowingList);

		ListView list = (ListView)findViewById(R.id.Customize_list);
		list.setAdapter(mAdapter);
		// A row tap toggles that person in the adapter, which then calls notifyDataSetChanged to
		// redraw the list.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mAdapter != null) {
					mAdapter.onItemClick(position);
				}
			}
		});
	}

	/**
	 * Removes the layout listener from the save button's observer, using the older method name
	 * below API 16 and the newer one from 16 on.
	 */
	@TargetApi(16)
	private void removeOnLayoutChangeListener(ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {

		if (Build.VERSION.SDK_INT < 16) {
			save.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
		} else {
			save.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
		}
	}

	View save;
	View cancel;
	private CustomFeedAdapter mAdapter;

	private static class ViewHolder {
		CustomTick tick;
		TextView viewName;
		TextView viewUsername;
	}

	/**
	 * Holds the not-following ids. A row is drawn ticked exactly when its userId is not in that
	 * set.
	 */
	private class CustomFeedAdapter extends ArrayAdapter<PersonToFollow> {

		private LayoutInflater inflater;

		private Set<String> notFollowingSet;

		public CustomFeedAdapter(Context context, List<PersonToFollow> objects, List<String> notFollowingList) {
			super(context, R.layout.row_custom_feed, objects);

			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (notFollowingSet == null) {
				notFollowingSet = new HashSet<String>();
			}

			if (notFollowingList != null) {
				notFollowingSet.addAll(notFollowingList);
			}
		}

		Typeface type;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			type = Typeface.createFromAsset(this.getContext().getAssets(), "Open_Sans/OpenSans-Bold.ttf");

			PersonToFollow person = getItem(position);
			boolean isSelected = !notFollowingSet.contains(person.userId);

			ViewHolder viewHolder;
			// Only newly inflated rows look up their child views and cache them in a ViewHolder.
			// Recycled rows read the holder back from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_custom_feed, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.tick = (CustomTick) convertView.findViewById(R.id.CustomFeed_tick);
				viewHolder.viewName = (TextView) convertView.findViewById(R.id.CustomFeed_name);
				viewHolder.viewName.setTypeface(type);
				viewHolder.viewUsername = (TextView) convertView.findViewById(R.id.CustomFeed_username);
				viewHolder.viewUsername.setTypeface(type);

				convertView.setTag(viewHolder);
				convertView.setTag(R.id.position, position);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.viewName.setText(person.name);
			// Falls back to the username when the full name is null or empty.
			if (person.name == null || person.name.isEmpty()) {
				viewHolder.viewName.setText(person.user);
			}

			viewHolder.viewUsername.setText("@" + person.user);
			viewHolder.tick.setTicked(isSelected);

			return convertView;
		}

		/**
		 * An id already in the set is removed, which ticks the row; otherwise it is added, which
		 * unticks it. Out-of-range positions are ignored.
		 */
		public void onItemClick(int position) {
			if (position < 0 || position >= getCount()) {
				return;
			}

			PersonToFollow person = getItem(position);
			String personId = person.userId;
			boolean isFollowing = notFollowingSet.contains(personId);
			if (isFollowing) {
				notFollowingSet.remove(personId);
			} else {
				notFollowingSet.add(personId);
			}

			notifyDataSetChanged();
		}

		/**
		 * Ticks every row by emptying the set, which also drops ids that do not belong to any
		 * listed person.
		 */
		public void selectAll() {
			notFollowingSet.clear();
			notifyDataSetChanged();
		}

		/**
		 * Unticks every listed row. Ids already in the set that are not in the list stay there.
		 */
		public void unselectAll() {
			for (int i = 0; i < getCount(); i++) {

				notFollowingSet.add(getItem(i).userId);
			}

			notifyDataSetChanged();
		}

		public Set<String> getNotFollowingSet() {
			return notFollowingSet;
		}

	}

	/**
	 * Receives the set of ids the user chose not to follow when save is tapped.
	 */
	public interface CustomizeFeedDialogListener {
		void save(Set<String> notFollowing);
	}

	/**
	 * Data for one row: the full name, the username, and the id that is stored in the
	 * not-following set.
	 */
	public static class PersonToFollow {
		String name;
		String user;

		String userId;

		private PersonToFollow() {
		}

		public PersonToFollow(String id, String fullname, String username) {
			this.userId = id;
			this.name = fullname;
			this.user = username;
		}

		/**
		 * Returns null for a null object. A missing id gives a null userId, while a missing
		 * full_name or username gives an empty string.
		 */
		public static PersonToFollow fromJson(JSONObject jUser) {
			PersonToFollow user = null;
			if (jUser != null) {
				user = new PersonToFollow();
				user.userId = jUser.optString("id", null);
				user.name = jUser.optString("full_name", "");
				user.user = jUser.optString("username", "");
			}

			return user;
		}
	}
}
