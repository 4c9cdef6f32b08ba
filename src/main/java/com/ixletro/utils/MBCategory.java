/*
 * Keeps one shared, process-wide catalogue of message board categories and exposes it through
 * static lookups by board id, by list position and by name. Either setCategory or the public
 * constructor replaces the catalogue by clearing and refilling a map and a list that both hold the
 * same entries. The list order defines the positions used by the adapter, the id and name arrays,
 * and the preference dialog, so those positions line up only while the catalogue is unchanged.
 * ConferenceListPreference builds its dialog from the adapter and saves the picked board id to
 * shared preferences.
 */
package com.ixletro.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixletro.setget.MessageBoardCategoryLiveClockSetGet;
import com.evroMex.countdownWidget.election2012.republican.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MBCategory {

	/**
	 * Keyed by getDcboardId; with a duplicate id the later entry replaces the earlier one here
	 * while both stay in INDEXED_LIST, so the two sizes can differ.
	 */
	private final static LinkedHashMap<String, MessageBoardCategoryLiveClockSetGet> CATEGORY_ID_MAP = new LinkedHashMap<String, MessageBoardCategoryLiveClockSetGet>();
	/**
	 * Holds entries in input order; every index-based method and the dialog's "which" position
	 * read from this list.
	 */
	private final static ArrayList<MessageBoardCategoryLiveClockSetGet> INDEXED_LIST = new ArrayList<MessageBoardCategoryLiveClockSetGet>();

	/**
	 * Replaces the shared static catalogue exactly as setCategory does; the new instance holds no
	 * state of its own.
	 */
	public MBCategory(ArrayList<MessageBoardCategoryLiveClockSetGet> categoryList) {
		INDEXED_LIST.clear();
		CATEGORY_ID_MAP.clear();
		for (int i = 0; i < categoryList.size(); i++) {
	         CATEGORY_ID_MAP.put(categoryList.get(i).getDcboardId(), categoryList.get(i));
	         INDEXED_LIST.add(categoryList.get(i));
	      }
	}

	/**
	 * An empty list leaves both collections empty, and a null list throws at size() after both
	 * have already been cleared.
	 */
	public static void setCategory(ArrayList<MessageBoardCategoryLiveClockSetGet> categoryList) {
		INDEXED_LIST.clear();
		CATEGORY_ID_MAP.clear();
		for (int i = 0; i < categoryList.size(); i++) {
	         CATEGORY_ID_MAP.put(categoryList.get(i).getDcboardId(), categoryList.get(i));
	         INDEXED_LIST.add(categoryList.get(i));
	      }
	}

	/**
	 * Static, so every instance shares them; only the private constructor assigns them, and they
	 * stay null until it runs.
	 */
	private static String FULL_NAME;
	private static String SHORT_NAME;
	private static String FB_ID;
	private static String BB_ID;
	private static boolean IS_MAJOR;

	private MBCategory(String fullName, String shortName, String fbId, String bbId, boolean isMajor) {
		FULL_NAME = fullName;
		SHORT_NAME = shortName;
		FB_ID = fbId;
		BB_ID = bbId;
		IS_MAJOR = isMajor;
	}

	public static String fullName() {
		return FULL_NAME;
	}

	public static String shortName() {
		return SHORT_NAME;
	}

	public static String footballId() {
		return FB_ID;
	}

	public static String basketballId() {
		return BB_ID;
	}

	public static boolean isMajor() {
		return IS_MAJOR;
	}

	/**
	 * Returns null for an id that is not in the map.
	 */
	public static MessageBoardCategoryLiveClockSetGet findByCategoryId(String value) {
		return CATEGORY_ID_MAP.get(value);
	}

	/**
	 * Throws IndexOutOfBoundsException outside 0 to totalCategories() - 1.
	 */
	public static MessageBoardCategoryLiveClockSetGet findIndex(int index) {
		return INDEXED_LIST.get(index);
	}
	
	public static String findCategoryIdByIndex(int index) {
		return INDEXED_LIST.get(index).getDcboardId();
	}

	private static class ViewHolder {
		TextView title;
		TextView text;
	}

	/**
	 * The superclass never receives any items; getCount and getView read INDEXED_LIST directly, so
	 * the dialog rows follow the shared catalogue.
	 */
	private static class ConferenceAdapter extends ArrayAdapter<MBCategory> {
		private final Context mContext;
		private final int mResourceId;

		@Override
		public int getCount() {
			return INDEXED_LIST.size();
		}

		public ConferenceAdapter(Context context, int viewResourceId) {
			super(context, viewResourceId);

			mContext = context;
			mResourceId = viewResourceId;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is given; the holder stored in the tag
			// avoids repeated findViewById calls, and the title is hidden so each row shows only
			// the category name.
			if (v == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				v = inflater.inflate(mResourceId, null);
				holder = new ViewHolder();
				holder.title = (TextView) v
						.findViewById(R.id.conference_list_title);
				holder.text = (TextView) v
						.findViewById(R.id.conference_list_message);
				holder.title.setVisibility(View.GONE);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			if (position < INDEXED_LIST.size()) {
				MessageBoardCategoryLiveClockSetGet this_conf = INDEXED_LIST.get(position);

				holder.text.setText(this_conf.getName());
			}

			return v;
		}
	}

	/**
	 * Names come out in list order, so index i matches getCategoryIds()[i].
	 */
	public static String[] getFullNameArray() {
		String[] newArray = new String[INDEXED_LIST.size()];
		for (int i = 0; i < INDEXED_LIST.size(); i++) {
			newArray[i] = INDEXED_LIST.get(i).getName();
		}
		return newArray;
	}

	public static ArrayAdapter<MBCategory> getArrayAdapter(Context context) {
		return new ConferenceAdapter(context,
				R.layout.conference_list_row);
	}

	/**
	 * The match ignores case, and a miss returns 0, the same as a match on the first entry: for
	 * names [A, B], "b" gives 1 while "C" gives 0.
	 */
	public static int findIndexByFullName(String name) {
		for (int i=0; i<INDEXED_LIST.size(); i++) {
			if(INDEXED_LIST.get(i).getName().equalsIgnoreCase(name))
			{
				return i;
			}
		}
		return 0;
	}

	public static int totalCategories(){
		return INDEXED_LIST.size();
	}
	
	/**
	 * Saves the chosen board id under KEY in a private preferences file named after the package,
	 * using its own editor.
	 */
	public static class ConferenceListPreference extends ListPreference {
		private static final String KEY = "default_conference_selection";

		String[] mEntryValues;

		private Context mContext;
		private static final String CLASS_TAG = "ConferenceListPreference";
		private SharedPreferences prefs;
		SharedPreferences.Editor editor;

		public ConferenceListPreference(Context context) {
			super(context);
			mContext = context;
			prefs = mContext.getSharedPreferences(mContext.getPackageName(),
					Context.MODE_PRIVATE);
			editor = prefs.edit();
			// The flag is always true, so mEntryValues is always a snapshot of the ids taken when
			// the preference is built.
			boolean useFootball = true;
			if (useFootball) {
				mEntryValues = getCategoryIds();
			}

			setTitle("Default Category");
			setDefaultValue("272");

			// Falls back to "272" when nothing is stored; an id not found in the catalogue leaves
			// the summary text after the newline empty.
			String defaultValue = prefs.getString(KEY, "272");
			MessageBoardCategoryLiveClockSetGet defaultCategory = findByCategoryId(defaultValue);
			setSummary("Default Category set to:\n"
					+ (defaultCategory != null ? defaultCategory.getName() : ""));
			setKey(KEY);

		}

		@Override
		protected void onPrepareDialogBuilder(
				android.app.AlertDialog.Builder builder) {
			builder.setTitle("Select A Category");
			// With no positive button, a tap on a row does the saving directly.
			builder.setPositiveButton(null, null);

			builder.setAdapter(getArrayAdapter(mContext),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// "which" is the row position, used both as an index into the id
							// snapshot and to look up the name in INDEXED_LIST; commit writes
							// synchronously.
							editor.putString(KEY, mEntryValues[which]);
							setSummary("Default Category set to:\n"
									+ findIndex(which).getName());
							editor.commit();
						}
					});
		}

	}
	/**
	 * An empty catalogue gives an empty array, and an exception while copying makes the method
	 * return null.
	 */
	public static String[] getCategoryIds() {
		int index = 0;
		String [] CategoryIdsStrings;

		try {
			CategoryIdsStrings = new String[INDEXED_LIST.size()];
			for (MessageBoardCategoryLiveClockSetGet category: INDEXED_LIST) {
				CategoryIdsStrings[index] = category.getDcboardId();

				index++;
			}
		}
		catch (Exception ex) {
			CategoryIdsStrings = null;
		}

		return CategoryIdsStrings;
	}

	/**
	 * Returns the shared static name, so every instance gives the same text.
	 */
	public String toString() {
		return FULL_NAME;
	}
}
