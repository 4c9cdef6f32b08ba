/*
 * Binds a list of Headline items to list rows, inflating the layout id given to the constructor
 * and caching the row's text views in a ViewHolder stored as the view's tag. getView reuses a
 * recycled row when one is passed in, blanks it, then fills in the title, the break-free content
 * and a combined time and source line. setItems swaps in a new list on the UI thread and notifies
 * the list view; getView and getCount both read that field, so after a swap they follow the new
 * list.
 */
package com.ixletro.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletro.headlines.Headline;
import com.evroMex.countdownWidget.election2012.republican.R;

import java.util.ArrayList;

public class HeadlinesAdapter extends ArrayAdapter<Headline> 
{
	private static final String CLASS_TAG = HeadlinesAdapter.class.getSimpleName();

	private final Context mContext;
	
	/**
	 * Not final because setItems replaces it; at construction it is the same list handed to the
	 * superclass.
	 */
	private ArrayList<Headline> mHeadlines;
	
	private final int mResId;
	

	public HeadlinesAdapter(Context context, int textViewResourceId, ArrayList<Headline> headlines)
	{
		super(context, textViewResourceId, headlines);
		
		mContext = context;
		mHeadlines = headlines;
		mResId = textViewResourceId;
	}
	
    
	@Override
    public View getView(int position, View convertView, ViewGroup parent) 
	{
    	ViewHolder vh;
    	
        if (convertView == null) 
        {
            // inflate the layout
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // With a null parent the row is not attached here; the list view attaches the returned
            // view itself.
            convertView = inflater.inflate(mResId, null);

            // set up the ViewHolder
            vh = new ViewHolder();
            vh.rowLayout = (LinearLayout) convertView.findViewById(R.id.lineLayout);
            vh.title = (TextView) convertView.findViewById(R.id.news_title);
            vh.time = (TextView) convertView.findViewById(R.id.news_time);
            vh.content = (TextView) convertView.findViewById(R.id.news_content);

            // store the holder with the view.
            convertView.setTag(vh);
        }
        else
        {
            // we've just avoided calling findViewById() on resource everytime
            vh = (ViewHolder) convertView.getTag();
        }
        
        // check if the headlines list is null or too short for this position
        if(mHeadlines == null || mHeadlines.size() <= position)
        	return convertView;
        
        // The size check above guarantees this index exists, so only a null entry remains to guard
        // against.
        Headline headline = mHeadlines.get(position);
        
        // check if the headline is not null
        if(headline == null)
        	return convertView;
                
		clearHolder(vh);

		vh.title.setText(headline.title);
		vh.content.setText(headline.contentNoBR);
				
		// For example, timeString "5 min ago" and sourceTitle "Wire" give "5 min ago  -  Wire",
		// with two spaces on each side of the dash.
		String timeStr = headline.timeString + "  -  " + headline.sourceTitle;		
		vh.time.setText(timeStr);

        return convertView;
    }
	
	@Override
	 public int getCount() 
	{
	  // Counts mHeadlines rather than the superclass list, so the row count tracks whatever
	  // setItems last installed.
	  return mHeadlines.size();
	}
	
	
	/**
	 * Does nothing if either argument is null; otherwise the swap is posted to the activity's UI
	 * thread, where adapter changes and notifyDataSetChanged must run.
	 */
	public void setItems(Activity activity, final ArrayList<Headline> headlines)
	{
		if(activity == null || headlines == null)
			return;
		
		activity.runOnUiThread(new Runnable() 
		{	
			@Override
			public void run() 
			{
				// Assigned before notifying so the redraw that follows reads the new list.
				mHeadlines = headlines;
				notifyDataSetChanged(); 
			}
		});
		
	}
	
	
	private void clearHolder(ViewHolder holder)
	{		
		holder.content.setText("");
		holder.time.setText("");
		holder.title.setText("");
	}
	
	
	/**
	 * Static, so a holder kept as a view tag holds no reference to the adapter.
	 */
	static class ViewHolder 
	{
		LinearLayout rowLayout;

        TextView time;
        
        TextView title;
        
        TextView content;
    }
	
	
}
