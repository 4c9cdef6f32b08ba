package com.BravoTor;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.college.ClockPro.R;
import com.college.ClockProUtils.CollegeDataManager;
import com.college.Objects.CollegeHeadline;

import java.util.ArrayList;

public class HeadlinesAdapter extends ArrayAdapter<CollegeHeadline>{
	private static final String CLASS_TAG = "Headline Adapter";
	private Context mContext;
	private ArrayList<CollegeHeadline> mHeadlines;
	/**
	 * ARGB value: black at alpha 0x44 (68/255, about 27% opaque), used to tint odd rows.
	 */
	private int mPrimaryColor = 0x44000000;

	public HeadlinesAdapter(Activity context, int textViewResourceId, ArrayList<CollegeHeadline> headlines)
	{
		super(context, textViewResourceId, headlines);
		this.mContext = context;
		this.mHeadlines = headlines;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if(convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(this.mContext);
			convertView = inflater.inflate(R.layout.story_row, null);

			holder = new ViewHolder();

			// Bind the text views to the UI elements
			holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.lineLayout);
			holder.title     = (TextView) convertView.findViewById(R.id.news_title);
			holder.time      = (TextView) convertView.findViewById(R.id.news_time);
			holder.content   = (TextView) convertView.findViewById(R.id.news_content);

			convertView.setTag(holder);
		}
		else
		{
			// View is being recycled, used selected elements.
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(this.mHeadlines != null && this.mHeadlines.size() > position)
		{
			CollegeHeadline headline = this.mHeadlines.get(position);
			if(headline != null)
			{
				holder.content.setText(Html.fromHtml(headline.content));
				String time = CollegeDataManager.getHeadlineTime(headline);
				holder.time.setText(time);
				holder.title.setText(Html.fromHtml(headline.title));

				// Both branches are needed because a recycled view keeps the background of the row
				// it showed before.
				if (position % 2 == 0) 
				{
					convertView.setBackgroundDrawable(null);
				} 
				else 
				{
					convertView.setBackgroundColor(mPrimaryColor);
				}
			}
		}
		
		return convertView;
	}
	
	/**
	 * The swap and notifyDataSetChanged run together on the UI thread, so the list never sees a
	 * new count without a notification. A null activity or list is ignored.
	 */
	public void setItems(final Activity activity, final ArrayList<CollegeHeadline> headlines)
	{
		if(activity != null && headlines != null)
		{
			activity.runOnUiThread(new Runnable() { 

				public void run()
				{
					mHeadlines = headlines; 
					notifyDataSetChanged();	
				}
			});
		}	
	}

	/**
	 * Counts mHeadlines, which setItems replaces, rather than the list given to super. mHeadlines
	 * must not be null.
	 */
	@Override
	public int getCount()
	{
		return this.mHeadlines.size();
	}
	
	/**
	 * 
	 * HeadlineHolderCaching
	 *
	 * PerformanceImprovement: 
	 *  A very large reason why this ListView is fast is that View elements are reused instead
	 *  of unnecessarily inflating the layout and then associating elements back to the model.
	 *  This implementation ensures that any expensive lookups in the layout are only done once
	 *  and avoid having to lookup the same resources over and over again. 
	 */
	static class ViewHolder 
	{
		TextView title;
		TextView time;
		TextView content;
		
		LinearLayout rowLayout;
	}

}
