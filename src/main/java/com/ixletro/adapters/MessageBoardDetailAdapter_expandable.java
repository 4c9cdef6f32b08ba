/*
 * Shows comments as groups and their replies as children in an ExpandableListView. Replies are
 * looked up in a map keyed by the group position written as a decimal string, so group 2's replies
 * sit under "2". Group views are recycled, but child views are inflated fresh on every call. Only
 * the last child of a group shows a reply box, and its send button passes the text, the group
 * position and the EditText to the hosting context cast to MessageBoardDetail_expandable. The
 * group's reply button expands or collapses its own group on the parent list view.
 */
package com.ixletro.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixletro.main.MessageBoardDetail_expandable;
import com.ixletro.setget.CommentSetGet;
import com.ixletro.setget.ReplaySetGet;
import com.evroMex.countdownWidget.election2012.republican.R;

import java.util.HashMap;
import java.util.List;

public class MessageBoardDetailAdapter_expandable extends BaseExpandableListAdapter
{
	private Context _context;
	private List<CommentSetGet> _listDataHeader; // group comments
	// replies keyed by the group comment's position
	private HashMap<String, List<ReplaySetGet>> _listDataChild;
	int flag=0;

	public MessageBoardDetailAdapter_expandable(Context context, List<CommentSetGet> listDataHeader,
			HashMap<String, List<ReplaySetGet>> listChildData)
	{
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) 
	{
		// Logs the child on every lookup, so it runs for every child bound.
		Log.d("MessageBoardDetailAdapter", ""+this._listDataChild.get(String.valueOf(groupPosition))
				.get(childPosititon));
		// getChildrenCount reports 0 for a group with no map entry, so the list view never asks
		// for a child of such a group here.
		return this._listDataChild.get(String.valueOf(groupPosition))
				.get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) 
	{
		// Ids are plain positions, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) 
	{

		final ReplaySetGet reply = (ReplaySetGet) getChild(groupPosition, childPosition);
		// Dropping the recycled view forces the branch below to inflate a fresh one, so the reply
		// box visibility and the send listener are rebuilt for each child.
		if (convertView != null) 
		{
			convertView = null;
		}
		if (convertView == null)
		{
			LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// only the last child of a group shows the reply box
			if (isLastChild) 
			{
				// Both branches inflate the same layout and differ only in whether rl_replay_box
				// is shown.
				convertView = infalInflater.inflate(R.layout.inflator_replay, null);
				RelativeLayout rl_replay_box=(RelativeLayout)convertView.findViewById(R.id.rl_replay_box);
				rl_replay_box.setVisibility(View.VISIBLE);
			}
			else 
			{
				convertView = infalInflater.inflate(R.layout.inflator_replay, null);
				RelativeLayout rl_replay_box=(RelativeLayout)convertView.findViewById(R.id.rl_replay_box);
				rl_replay_box.setVisibility(View.GONE);
			}
			
			TextView tv_comment_title = (TextView) convertView.findViewById(R.id.tv_comment_title);
			TextView tv_comment_content = (TextView) convertView.findViewById(R.id.tv_comment_content);
			TextView tv_comment_other = (TextView) convertView.findViewById(R.id.tv_comment_other);
			Button btn_comment = (Button) convertView.findViewById(R.id.btn_comment);
			Button btn_replay = (Button) convertView.findViewById(R.id.btn_replay);
			final EditText et_replay_box=(EditText)convertView.findViewById(R.id.et_replay_box);
			Button btn_replay_edit_box=(Button)convertView.findViewById(R.id.btn_replay_edit_box);
			
			
			// The child row reuses the comment layout's ids, filled from the reply's title,
			// content and other fields.
			tv_comment_title.setText(reply.getComment_title());
			tv_comment_content.setText(reply.getComment_content());
			tv_comment_other.setText(reply.getComment_other());
			
			btn_replay_edit_box.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					// Trimming is used only to reject blank input; for example "   " shows the
					// toast, while any text with content is sent untrimmed.
					if (et_replay_box.getText().toString().trim().length()>0)
					{
						String text=et_replay_box.getText().toString();
						((MessageBoardDetail_expandable) _context).setReplay(text, groupPosition, et_replay_box);
					}
					else 
					{
						Toast.makeText(_context, "Please insert text", Toast.LENGTH_LONG).show();
					}
				}
			});
			
				
			
			
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) 
	{
		List<ReplaySetGet> replies = this._listDataChild.get(String.valueOf(groupPosition));
		// A missing key yields 0, so a group without replies has no last child and therefore no
		// reply box.
		return (replies == null) ? 0 : replies.size();
	}

	@Override
	public Object getGroup(int groupPosition) 
	{
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, ViewGroup parent)
	{
		// The adapter must be attached to an ExpandableListView, since the parent is cast to one
		// for the expand and collapse calls.
		final ExpandableListView eLV = (ExpandableListView) parent;
		
		CommentSetGet comment = (CommentSetGet) getGroup(groupPosition);
		
		
		if (convertView == null) 
		{
			LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A recycled group view keeps its layout; its texts and listeners are overwritten
			// below on every call.
			convertView = infalInflater.inflate(R.layout.inflator_comment, null);
		}
		
		TextView tv_comment_title = (TextView) convertView.findViewById(R.id.tv_comment_title);
		TextView tv_comment_content = (TextView) convertView.findViewById(R.id.tv_comment_content);
		TextView tv_comment_other = (TextView) convertView.findViewById(R.id.tv_comment_other);
		
		Button btn_comment = (Button) convertView.findViewById(R.id.btn_comment);
		Button btn_replay = (Button) convertView.findViewById(R.id.btn_replay);
		
		tv_comment_title.setText(comment.getComment_title());
		tv_comment_content.setText(comment.getComment_detail());
		tv_comment_other.setText(comment.getComment_other());
		
		btn_comment.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
			}
		});
		btn_replay.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
			   	        	  
				// isExpanded is the group's state when this row was bound, and it decides whether
				// the click collapses or expands.
				if (isExpanded)
				{
					eLV.collapseGroup(groupPosition);
				}
				else
				{
					eLV.expandGroup(groupPosition);
				}
				
		    	        	  
			}
		});

		return convertView;
	}

	@Override
	public boolean hasStableIds() 
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) 
	{
		// Returning true lets child rows receive clicks and selection.
		return true;
	}

}
