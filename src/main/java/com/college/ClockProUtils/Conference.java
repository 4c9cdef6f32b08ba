/*
 * Lists the college conferences the app can show, each with a full and a short display name, a
 * football id, a basketball id, and a flag that splits FBS from FCS groups. A static block fills
 * two id-to-constant maps and an index list in declaration order, so list positions, dialog rows
 * and stored ids line up. ConferenceAdapter draws that list with section headings.
 * ConferenceListPreference uses the adapter to let the user pick a default conference, and it
 * saves the id for the sport chosen by the isFootball resource.
 */
package com.college.ClockProUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletro.utils.GraphicUtils;
import com.JalriZo.LogUtils;
import com.ixletro.utils.AppUtils;
import com.college.ClockPro.R;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum Conference {
	/**
	 * GAMESTODAY is index 0 and TOP25 is index 1; the preference dialog drops index 0, so
	 * reordering these first two changes which entry is hidden.
	 */
	GAMESTODAY("Games Today", "Games Today", "_gt", "_gt", true),
	TOP25("Top 25", "Top 25", "9999", "9999", true),
	AAC("American Athletic Conference", "American", "94", "403929", true),
	ACC("Atlantic Coast (ACC)", "ACC", "1", "6", true),
	BIG12("Big 12", "Big 12", "71", "103", true),
	BIGEAST("Big East", "Big East", "x1", "102", true),
	BIG10("Big Ten", "Big Ten", "4", "3", true),
	USA("Conference USA", "C. USA", "72", "1", true),
	//What is the basketball ID for FBS Independents?
	IDEPENDENT("Independent (FBS)", "Indp.", "11", "x1", true),
	
	MAC("Mid-American  (MAC)", "MAC", "6", "20", true),
	MWC("Mountain West  (MWC)", "MWC", "87", "112", true),
	PAC10("Pacific-12  (PAC 12)", "PAC 12", "7", "2", true),
	SEC("SouthEastern  (SEC)", "SEC", "8", "10", true),
	SUNBELT("Sun Belt", "Sun Belt", "90", "5", true),
	WAC("Western Athletic  (WAC)", "WAC", "10", "111", true),
	
	/**
	 * Every major entry comes before every minor one, so the adapter shows one FBS heading and one
	 * FCS heading, and the switch happens at BIGSKY.
	 */
	BIGSKY("Big Sky", "Big Sky", "13", "15", false),
	BIGSOUTH("Big South", "Big South", "92", "16", false),
	COLONIAL("Colonial Athletic  (CAA)", "CAA", "98", "17", false),
	GREATWEST("Great West", "G. West", "96", "35", false),
	IVY("Ivy League", "Ivy", "15", "18", false),
	MEAC("Mid-Eastern Athletic", "MEAC", "17", "31", false),
	MVALLEY("Missouri Valley", "M. Valley", "14", "21", false),
	NORTHEAST("Northeast", "NEC", "73", "32", false),
	OHIOVALLEY("Ohio Valley (OVC)", "OVC", "18", "23", false),
	PATRIOT("Patriot League", "Patriot", "19", "24", false),
	PIONEER("Pioneer League", "Pioneer", "20", "19", false),
	
	SOUTHLAND("Southern", "SoCon", "21", "29", false),
	SOUTHERN("Southland", "SLC", "22", "28", false),
	SWAC("Southwestern Athl.  (SWAC)", "SWAC", "23", "105", false);
	
	private final String FULL_NAME;
	private final String SHORT_NAME;
	private final String FB_ID;
	private final String BB_ID;
	private final boolean IS_MAJOR;
	
	/**
	 * Each map holds one constant per id, so ids must be unique within a sport; a repeated key
	 * would keep only the last constant put.
	 */
	private final static Map<String, Conference> FB_ID_MAP = new HashMap<String, Conference>();
    private final static Map<String, Conference> BB_ID_MAP = new HashMap<String, Conference>();
    /**
     * Filled in declaration order, so index i here equals ordinal i and matches the order of
     * values().
     */
    private final static ArrayList<Conference> INDEXED_LIST = new ArrayList<Conference>();

    static {
        for (Conference c : EnumSet.allOf(Conference.class)){
            FB_ID_MAP.put(c.footballId(), c);
            BB_ID_MAP.put(c.basketballId(), c);
            INDEXED_LIST.add(c);
        }
    }
	
	private Conference(String fullName, String shortName, String footballId, String basketballId, boolean isMajor) {
		FULL_NAME = fullName;
		SHORT_NAME = shortName;
		FB_ID = footballId;
		BB_ID = basketballId;
		IS_MAJOR = isMajor;
	}
	
	
	public String fullName() { return this.FULL_NAME; }
	public String shortName() { return this.SHORT_NAME; }
	public String footballId() { return this.FB_ID; }
	public String basketballId() { return this.BB_ID; }
	public boolean isMajor() { return this.IS_MAJOR; }
	
	/**
	 * Returns null for an id that no constant carries. For example, "x1" is BIGEAST's football id
	 * and IDEPENDENT's basketball id, so the two lookups resolve it differently.
	 */
	public static Conference findByFootballId(String footballId) {
		return FB_ID_MAP.get(footballId);
	}
	public static Conference findByBasketballId(String basketballId) {
		return BB_ID_MAP.get(basketballId);
	}
	/**
	 * Index lookups throw IndexOutOfBoundsException outside 0 to totalConferences()-1.
	 */
	public static Conference findIndex(int index) {
        return INDEXED_LIST.get(index);
    }
	public static String findFootballIdByIndex(int index) {
        return INDEXED_LIST.get(index).footballId();
    }
	public static String findBasketballIdByIndex(int index) {
        return INDEXED_LIST.get(index).basketballId();
    }
	
	public static android.widget.ArrayAdapter<Conference> getArrayAdapter(Context context, boolean includeOrder) {
		return new ConferenceAdapter(context, R.layout.conference_list_row, includeOrder);	
	}
	public static String[] getFullNameArray() {
		String[] newArray = new String[INDEXED_LIST.size()];
		for(int i = 0; i < INDEXED_LIST.size(); i++) {
			newArray[i] = INDEXED_LIST.get(i).fullName();
		}
		return newArray;
	}
	public static String[] getShortNameArray() {
		Conference[] confArray = Conference.values();
		String[] newArray = new String[confArray.length];
		for(int i = 0; i < confArray.length; i++) {
			newArray[i] = confArray[i].shortName();
		}
		return newArray;
	}
	/**
	 * Matching ignores case, and an unknown name yields 0, the same result as a match on
	 * GAMESTODAY, so callers cannot tell a miss from the first entry.
	 */
	public static int findIndexByShortName(String shortName) {
		for(int i = 0; i < INDEXED_LIST.size(); i++) {
			if(INDEXED_LIST.get(i).shortName().equalsIgnoreCase(shortName))
				return i;
		}
		return 0;
	}
	public static int findIndexByFullName(String fullName) {
		for(int i = 0; i < INDEXED_LIST.size(); i++) {
			if(INDEXED_LIST.get(i).fullName().equalsIgnoreCase(fullName))
				return i;
		}
		return 0;
	}
	
	public static int totalConferences() {
		return INDEXED_LIST.size();
	}
	
	/**
	 * Builds the id array in index order, so entry i belongs to findIndex(i); the preference
	 * relies on this to turn a dialog row into a stored id.
	 */
	public static String[] getFootballIds(){
		   String[] footballIdsStrings;
		   try {
		      footballIdsStrings = new String[INDEXED_LIST.size()];
		       int index = 0;
		       for (Conference conference : INDEXED_LIST)
		       {
		    	   footballIdsStrings[index] = conference.FB_ID;
		           index++;
		       }
		   } catch (Exception missingId) {
			   footballIdsStrings = null;
		   }
		    return footballIdsStrings;
	}
	public static String[] getBasketballIds(){
		   String[] basketballIdsStrings;
		   try {
		      basketballIdsStrings = new String[INDEXED_LIST.size()];
		       int index = 0;
		       for (Conference conference : INDEXED_LIST)
		       {
		    	   basketballIdsStrings[index] = conference.BB_ID;
		           index++;
		       }
		   } catch (Exception missingId) {
			   basketballIdsStrings = null;
		   }
		    return basketballIdsStrings;
	}
	
	@Override
	public String toString() { return this.FULL_NAME; }
	
	/**
	 * The base class is given no items, so getCount() and getView() read mList instead.
	 */
	private static class ConferenceAdapter extends android.widget.ArrayAdapter<Conference>{
		private ArrayList<Conference> mList;
		private Context mContext;
		private int mResourceId;
		
		
		@Override
		public int getCount() {
			return mList.size();
		}
		
		/**
		 * With includeOrder false the copy starts at index 1 and leaves out only GAMESTODAY, so
		 * row p shows INDEXED_LIST entry p+1.
		 */
		public ConferenceAdapter(Context context, int viewResourceId, boolean includeOrder) {
			super(context, viewResourceId);
			mContext = context;
			mResourceId = viewResourceId;
			
			mList = new ArrayList<Conference>();
			if(includeOrder)
				for(int i = 0; i < INDEXED_LIST.size(); i++) 
					mList.add(INDEXED_LIST.get(i));
			else 
				for(int i = 1; i < INDEXED_LIST.size(); i++) // Start at 1 to exclude order options
					mList.add(INDEXED_LIST.get(i));
			
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag; only a new row is inflated
			// and has its two TextViews looked up.
			if(view == null) {
				view = LayoutInflater.from(mContext).inflate(mResourceId, null);
				
				holder = new ViewHolder();
				holder.title = (TextView) view.findViewById(R.id.conference_list_title);
				holder.text = (TextView) view.findViewById(R.id.conference_list_message);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			if(position < mList.size()) {
				// At position 0, previous is the row itself, so the flags never differ there and
				// the position check alone shows the heading.
				Conference previous = mList.get(Math.max(position-1, 0));
				Conference current = mList.get(position);
				
				holder.text.setText(current.fullName());
				
				// A heading shows when the major flag changes from the row above. For example,
				// with includeOrder false, TOP25 at row 0 gets the FBS heading, and BIGSKY, the
				// first minor entry, gets the FCS heading.
				if(position == 0 || previous.isMajor() ^ current.isMajor()) {//Exclusive Or
					holder.title.setVisibility(View.VISIBLE);
					if(current.isMajor())
						holder.title.setText("FBS (Div. I-A)");
					else
						holder.title.setText("FCS (Div. I-AA)");
				} else {
					holder.title.setVisibility(View.GONE);
				}
				
				
			}
			
			return view;
		}
	}
	/**
	 * Caches the row's two TextViews in the view tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView text;
		TextView title;
	}
	
	
	public static class ConferenceListPreference extends android.preference.ListPreference {
		private static final String CLASS_TAG = "ConferenceListPreference";
		private static final String KEY = "default_conference_selection";
		
		String[] mEntryValues; 
		private android.content.SharedPreferences prefs;
		android.content.SharedPreferences.Editor editor;
		private Context mContext;
		
		/**
		 * Opens the preference file named after the package and picks the id array for this
		 * build's sport, so that dialog rows map to ids of that sport.
		 */
		public ConferenceListPreference(Context context) {
			super(context);
			
			mContext = context;
			prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
			editor = prefs.edit();
			
			boolean isFootball = mContext.getResources().getBoolean(R.bool.isFootball);
			if(isFootball) {
				mEntryValues = Conference.getFootballIds();
			}else {
				mEntryValues = Conference.getBasketballIds();
			}
		
			setTitle("Default Conference");
			setDefaultValue("9999");
			// With nothing stored, the value falls back to "9999", which is TOP25's id in both
			// sports.
			String preference = prefs.getString(KEY, "9999");
			// The stored value is an id of the sport this build is for
			Conference saved = isFootball ? Conference.findByFootballId(preference) : Conference.findByBasketballId(preference);
			setSummary("Default Conference set to:\n" + saved.fullName());
			setKey(KEY); //IMPORTANT
		}
		@Override
		protected void onPrepareDialogBuilder(android.app.AlertDialog.Builder builder) {
			builder.setIcon(getTeamIcon());
			
			builder.setTitle("Select A Conference");
			// No positive button is set, so tapping a row is what picks and saves a conference.
			builder.setPositiveButton(null, null);
			
			builder.setAdapter(Conference.getArrayAdapter(mContext, false), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The adapter skips the first entry, so shift back to the full list
					editor.putString(KEY,mEntryValues[which + 1]);
					// Example: tapping row 0 stores mEntryValues[1], the TOP25 id "9999", and
					// shows TOP25's full name.
					setSummary("Default Conference set to:\n" + Conference.findIndex(which + 1).fullName());
					editor.commit();
				}
			});
		}
		/**
		 * Loads the header logo scaled to a 50dp square; if loading or resizing throws, the
		 * failure is logged and null is returned instead of an icon.
		 */
		private Drawable getTeamIcon() {
			int dim = AppUtils.dipToPixels(50, mContext); //Arbitrary Value
			Drawable icon = null;
			try {
				Bitmap bm = GraphicUtils.load(R.drawable.header_logo, mContext);
				bm = GraphicUtils.resize(bm, dim, dim);
				icon = new BitmapDrawable(bm);
			} catch (Exception ex) {
				LogUtils.warning(CLASS_TAG, "Error loading bitmap for dialog icon", ex);
			}
			return icon;
		}
	}
}
