/*
 * Binds a list of message board posts to list rows, inflating one row per call and showing each
 * post's text, author, helpful and unhelpful counts, and a left indent that grows with its depth
 * from the root. Which edit, delete, cancel and report controls appear depends on the global login
 * flag and on whether the post's author id matches the login id stored in shared preferences.
 * Button clicks and text changes go to the hosting MessageBoardPost activity and are also written
 * into the shared post objects. That way an open reply box, an open edit box and their typed text
 * come back when getView rebuilds the row. Most actions first require the global status value to
 * be "active" and otherwise show the email verification dialog.
 */
package com.ixletro.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixletro.globals.Globals;
import com.ixletro.main.MessageBoardPost;
import com.ixletro.setget.MessageBoardPostSetGet;
import com.ixletro.utils.AppUtils;
import com.evroMex.countdownWidget.election2012.republican.R;

import java.util.ArrayList;

public class MessageBoardPostAdapter extends BaseAdapter 
{
	/**
	 * Private "login_Prefs" preferences, opened once in the constructor; getView reads "login_id"
	 * from them on each call to decide who owns each post.
	 */
	SharedPreferences myPrefs;
	
	private static final String CLASS_TAG = MessageBoardPostAdapter.class
			.getSimpleName();

	private final Context mContext;
	/**
	 * The caller's list itself, not a copy, so listeners and text watchers read and write the same
	 * post objects the activity holds; row positions index straight into it.
	 */
	private ArrayList<MessageBoardPostSetGet> list_post;

	/**
	 * Read once at construction, so after a rotation the rows keep the old max line counts unless
	 * a new adapter is built.
	 */
	int orientation;
	
	int fromRootPos = 0;
	
	String login_id;	
	
	/**
	 * The context must be a MessageBoardPost activity, because every click handler and text
	 * watcher casts it to call back into the board.
	 */
	public MessageBoardPostAdapter(Context context,ArrayList<MessageBoardPostSetGet> list_post) 
	{
		mContext = context;
		this.list_post=list_post;
		orientation = mContext.getResources().getConfiguration().orientation;
		myPrefs = mContext.getSharedPreferences("login_Prefs", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() 
	{
		return list_post.size();
	}

	@Override
	public MessageBoardPostSetGet getItem(int position) 
	{
		return list_post.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// The row index serves as the id; no id field of the post is used.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated every time; convertView is not reused
		View vi = mInflater.inflate(R.layout.inflator_mb_post, null);
			
		// Read again on each call, so a changed stored login shows on the next refresh. A null
		// value never matches an author id in the equalsIgnoreCase check below.
		login_id=myPrefs.getString("login_id", null);	
		
		TextView tv_post_title = (TextView) vi.findViewById(R.id.tv_post_title);
		TextView tv_post_content = (TextView) vi.findViewById(R.id.tv_post_content);
		final TextView tv_post_other = (TextView) vi.findViewById(R.id.tv_post_other);
		Button btn_post_comment = (Button) vi.findViewById(R.id.btn_post_comment);
		Button btn_edit_post = (Button) vi.findViewById(R.id.btn_edit_post);
		Button btn_report=(Button)vi.findViewById(R.id.btn_report);
		Button btn_delete_post = (Button) vi.findViewById(R.id.btn_delete_post);
		Button btn_cancel_edit = (Button) vi.findViewById(R.id.btn_cancel_edit);
		TextView tv_post_comment = (TextView) vi.findViewById(R.id.tv_post_comment);
		TextView tv_total_likes = (TextView) vi.findViewById(R.id.tv_total_likes);
		TextView tv_total_unlikes = (TextView) vi.findViewById(R.id.tv_total_unlikes);
		RelativeLayout rl_replay_box = (RelativeLayout) vi.findViewById(R.id.rl_replay_box);
		final EditText et_replay_box = (EditText) vi.findViewById(R.id.et_replay_box);
		final EditText et_edit_post = (EditText) vi.findViewById(R.id.et_edit_post);
		
		// Wraps the button's own label in an HTML underline tag so it renders as underlined text.
		String underlinedText="<u>"+btn_report.getText().toString()+"</u>";
		btn_report.setText(Html.fromHtml(underlinedText));
		
		// Edit boxes may grow to six lines in portrait but only four in landscape.
		if(orientation==Configuration.ORIENTATION_PORTRAIT)
		{
			et_replay_box.setMaxLines(6);
			et_edit_post.setMaxLines(6);
			
		}
		else
		{
			et_replay_box.setMaxLines(4);
			et_edit_post.setMaxLines(4);
		}
		
		RelativeLayout layout = (RelativeLayout) vi.findViewById(R.id.rl_post_root);
		RelativeLayout rl_post_sub_root = (RelativeLayout) vi.findViewById(R.id.rl_post_sub_root);
		Button btn_post_reply = (Button) vi.findViewById(R.id.btn_post_reply);
		Button btn_post_like = (Button) vi.findViewById(R.id.btn_post_like);
		Button btn_post_unlike = (Button) vi.findViewById(R.id.btn_post_unlike);
		
		// ******** SETTING TEXT BOX CHANGE LISTENER TO EDIT TEXT *********** //
		et_replay_box.addTextChangedListener(new GenericTextWatcher(et_replay_box,position));
		// Both watchers are attached before any setText below, so restoring saved text also fires
		// them and writes the same text back into the post and the activity.
		et_edit_post.addTextChangedListener(new GenericTextWatcher_Edit_post(et_edit_post,position));
		
		tv_post_title.setVisibility(View.GONE);
		tv_post_comment.setVisibility(View.GONE);

		tv_post_content.setText(list_post.get(position).getText());
		tv_total_likes.setText(list_post.get(position).getLike() + " Helpful");
		tv_total_unlikes.setText(list_post.get(position).getUnlike()+ " Unhelpful");

		if(list_post.get(position).getAuthor_name()!=null && !list_post.get(position).getAuthor_name().equalsIgnoreCase(""))
		{
			tv_post_other.setText(list_post.get(position).getAuthor_name());
		}	
		else
		{
			tv_post_other.setVisibility(View.GONE);	
		}
			

		// Restores an open reply box and its typed text from the post object, which the comment
		// button and the reply watcher keep up to date.
		if (list_post.get(position).getIsCommentButtonClicked()) 
		{
			rl_replay_box.setVisibility(View.VISIBLE);
			et_replay_box.setText(list_post.get(position).getStr_text_config_change());
		} 
		else 
		{
			rl_replay_box.setVisibility(View.GONE);
		}
		
		
		// Restores edit mode: the edit box replaces the content text, the edit button reads Save,
		// and cancel takes the place of delete.
		if (list_post.get(position).getIsEditPost_EditTextVisible()) 
		{
			et_edit_post.setVisibility(View.VISIBLE);
			tv_post_content.setVisibility(View.GONE);
			et_edit_post.setText(list_post.get(position).getStr_for_edit_post_config_change());
			btn_edit_post.setText("Save");
			btn_delete_post.setVisibility(View.GONE);
			btn_cancel_edit.setVisibility(View.VISIBLE);
		} 
		else 
		{
			et_edit_post.setVisibility(View.GONE);
			tv_post_content.setVisibility(View.VISIBLE);
		}
		
		// A logged-in user sees edit and delete only on posts whose author id equals the stored
		// login id, ignoring case; every logged-in user sees report. If the flag is neither "true"
		// nor "false", neither branch runs and the inflated layout's visibilities stay.
		if (Globals.USER_LOGGED_IN_OR_NOT.equalsIgnoreCase("true"))
		{
			if(list_post.get(position).getAuthor_id().equalsIgnoreCase(login_id))
			{
				btn_edit_post.setVisibility(View.VISIBLE);
				// The label reads Save only when edit mode was restored above, so delete stays
				// hidden while an edit is open.
				if(btn_edit_post.getText().toString().equalsIgnoreCase("Save"))
				{
					btn_delete_post.setVisibility(View.GONE);
				}
				else
				{
					btn_delete_post.setVisibility(View.VISIBLE);
				}
		
				btn_report.setVisibility(View.VISIBLE);
			}
			else
			{
				tv_post_content.setVisibility(View.VISIBLE);
				
				btn_edit_post.setVisibility(View.GONE);
				btn_delete_post.setVisibility(View.GONE);
				btn_cancel_edit.setVisibility(View.GONE);
				
				et_edit_post.setVisibility(View.GONE);
				
				btn_report.setVisibility(View.VISIBLE);
			}
		}		
		else if(Globals.USER_LOGGED_IN_OR_NOT.equalsIgnoreCase("false"))
		{
			tv_post_content.setVisibility(View.VISIBLE);
			
			btn_edit_post.setVisibility(View.GONE);
			btn_delete_post.setVisibility(View.GONE);
			btn_cancel_edit.setVisibility(View.GONE);
			
			et_edit_post.setVisibility(View.GONE);
			
			btn_report.setVisibility(View.GONE);
		}
		
		
		
		
		
		// Worked example: a screen width of 1080 gives width 324 and maxIndent 756. A post two
		// levels from the root gives indent 60. Both values go through dipToPixels and the smaller
		// becomes the left margin, so deep threads stop indenting at the cap.
		int width_screen = AppUtils.getWidhtScreen(mContext);
		int width = width_screen * 30 / 100;
		int maxIndent = width_screen - width;
		
		int indent = list_post.get(position).getFromRootNode();
		indent = indent * 30;

		int marginDp = AppUtils.dipToPixels(indent, mContext);
		int marginDp_FixedWidth = AppUtils.dipToPixels(maxIndent, mContext);

		// When the converted indent is zero, the margins from the layout file are kept.
		if (marginDp != 0)
		{
			RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) rl_post_sub_root.getLayoutParams();
			if (marginDp > marginDp_FixedWidth)
			{
				relativeParams.setMargins(marginDp_FixedWidth,6, 0, 10); // left,
																// top ,
																// right ,
																// bottom
			} else {
				relativeParams.setMargins(marginDp, 6, 0, 10); // left, top ,
																// right ,
																// bottom
			}

			rl_post_sub_root.setLayoutParams(relativeParams);
			
			// The reply box gets the same left margin so it lines up under its post, but with
			// smaller top and bottom margins unless the cap is hit.
			RelativeLayout.LayoutParams relativeParams_b = (RelativeLayout.LayoutParams) rl_replay_box.getLayoutParams();
			if (marginDp > marginDp_FixedWidth)
			{
				relativeParams_b.setMargins(marginDp_FixedWidth,6, 0, 10); // left,
																// top ,
																// right ,
																// bottom
			} else {
				relativeParams_b.setMargins(marginDp, 0, 0, 3); // left, top ,
																// right ,
																// bottom
			}

			rl_replay_box.setLayoutParams(relativeParams_b);
		}
		
		btn_cancel_edit.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v)
			{
				// Leaves edit mode without saving. Clearing the edit box also fires the edit
				// watcher with an empty string; the Edit label and delete button come back, and
				// the activity is told the edit box is closed.
				if(Globals.STATUS_VALUE.equalsIgnoreCase("active"))
				{
					btn_edit_post.setVisibility(View.VISIBLE);
					btn_delete_post.setVisibility(View.VISIBLE);
					et_edit_post.setVisibility(View.GONE);
					et_edit_post.setText("");
					btn_cancel_edit.setVisibility(View.GONE);
					btn_edit_post.setText("Edit");
					tv_post_content.setVisibility(View.VISIBLE);
					list_post.get(position).setEdittextVisible(false);
					((MessageBoardPost) mContext).setEditPost_EditTextVisible(position, false);
				}
				else
				{
					AppUtils.promptDialog("Verification", "Please confirm your Email address. Just tap the link in your confirmation Email in order to complete your registration.", mContext);
				}
			}
		});
		
		btn_delete_post.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v)
			{
				if(Globals.STATUS_VALUE.equalsIgnoreCase("active"))
				{
					// Deletion is refused while the activity reports child posts under this
					// position; otherwise the post id goes to the activity's deletePost.
					boolean hasChild=((MessageBoardPost) mContext).hasChild(position);
					
					if(hasChild)
					{
						Toast.makeText(mContext, "Child post is available,so does not permission to delete post", Toast.LENGTH_LONG).show();
					}
					else
					{
						String post_id = list_post.get(position).getPost_id();
						((MessageBoardPost) mContext).deletePost(post_id);
					}
				}
				else
				{
					AppUtils.promptDialog("Verification", "Please confirm your Email address. Just tap the link in your confirmation Email in order to complete your registration.", mContext);
				}
			}
		});
		
		// *************** EDIT CLICK LISTENER **************** //
				
		btn_edit_post.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				// One button toggles modes by its label. In Save mode, non-empty trimmed text goes
				// to editPost, and because the edit box is visible the second block is skipped. In
				// Edit mode the box is hidden, so the second block opens it with the current
				// content copied in. Empty text in Save mode only shows a toast and stays in edit
				// mode.
				if(Globals.STATUS_VALUE.equalsIgnoreCase("active"))
				{
					AppUtils.hideKeyboard(et_edit_post, mContext);
					if (btn_edit_post.getText().toString().equalsIgnoreCase("Save")) 
					{
						if(et_edit_post.getText().toString().trim().length()>0)
						{
							((MessageBoardPost) mContext).editPost(et_edit_post.getText().toString().trim(),list_post.get(position).getPost_id());
						}
						else
						{
							Toast.makeText(mContext, "Please insert text", Toast.LENGTH_LONG).show();
						}
					}

					if (et_edit_post.getVisibility() == View.GONE) 
					{
						btn_edit_post.setText("Save");
						btn_delete_post.setVisibility(View.GONE);
						btn_cancel_edit.setVisibility(View.VISIBLE);
						et_edit_post.setVisibility(View.VISIBLE);
						// This setText fires the edit watcher, so the copied content is stored as
						// the in-progress edit before the user types.
						et_edit_post.setText(tv_post_content.getText().toString());
						tv_post_content.setVisibility(View.GONE);
						list_post.get(position).setIsEditPost_EditTextVisible(true);

						((MessageBoardPost) mContext).setEditPost_EditTextVisible(position, true);
					}
				}
				else
				{
					AppUtils.promptDialog("Verification", "Please confirm your Email address. Just tap the link in your confirmation Email in order to complete your registration.", mContext);
				}
			}
		});
				
		
		// ****************** POST COMMENT CLICK LISTENER **************** //

		btn_post_comment.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v)
			{
				// Only opens the reply box and records that on the post and the activity so it
				// survives a rebuild; sending happens through the reply button. Logged-out users
				// are sent to the login activity instead.
				if (Globals.USER_LOGGED_IN_OR_NOT.equalsIgnoreCase("true"))
				{
					if (Globals.STATUS_VALUE.equalsIgnoreCase("active")) 
					{
						rl_replay_box.setVisibility(View.VISIBLE);
						list_post.get(position).setIsCommentButtonClicked(true);
						((MessageBoardPost) mContext).setCommentButtonClicked(position,true);
					} 
					else 
					{
						AppUtils.promptDialog("Verification", "Please confirm your Email address. Just tap the link in your confirmation Email in order to complete your registration.", mContext);
					}
				} 
				else 
				{
					Toast.makeText(mContext,"Registration is required to post to Message Boards.", Toast.LENGTH_LONG).show();
					((MessageBoardPost) mContext).goToLoginActivity();
				}
			}
		});

		// ********************* POST REPLAY CLICK LISTENER ******************* //

		btn_post_reply.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				if(Globals.STATUS_VALUE.equalsIgnoreCase("active"))
				{
					// Whitespace-only replies are rejected; the trimmed text goes to the activity
					// together with the id of the post being answered.
					if(et_replay_box.getText().toString().trim().length()>0)
					{
						AppUtils.hideKeyboard(et_replay_box, mContext);
						String post_id = list_post.get(position).getPost_id();
						String post_text = et_replay_box.getText().toString().trim();

						((MessageBoardPost) mContext).postReplay (post_id,post_text);
					}
					else
					{
						Toast.makeText(mContext, "Please insert text", Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					AppUtils.promptDialog("Verification", "Please confirm your Email address. Just tap the link in your confirmation Email in order to complete your registration.", mContext);
				}
			}
		});
		
		// Sends "-1" for unhelpful, while the like button sends "1", each with the post id and row
		// position, to the activity's likeUnlike.
		btn_post_unlike.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v)
			{
				if (Globals.USER_LOGGED_IN_OR_NOT.equalsIgnoreCase("true"))
				{				
					if (Globals.STATUS_VALUE.equalsIgnoreCase("active")) 
					{
						((MessageBoardPost) mContext).likeUnlike("-1",list_post.get(position).getPost_id(),position);
					} else {
											
						AppUtils.promptDialog("Verification", "Please confirm your Email address. Just tap the link in your confirmation Email in order to complete your registration.", mContext);
					}
				}
				else 
				{
					Toast.makeText(mContext,
							"Registration is required to post to Message Boards.",
							Toast.LENGTH_LONG).show();
					((MessageBoardPost) mContext).goToLoginActivity();
				}
			}
		});

		btn_post_like.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v)
			{
				if(Globals.USER_LOGGED_IN_OR_NOT.equalsIgnoreCase("true"))
				{
					if (Globals.STATUS_VALUE.equalsIgnoreCase("active")) 
					{
						((MessageBoardPost) mContext).likeUnlike("1",list_post.get(position).getPost_id(),position);
								
					} 
					else 
					{
						AppUtils.promptDialog("Verification", "Please confirm your Email address. Just tap the link in your confirmation Email in order to complete your registration.", mContext);
					}
				}
				else 
				{
					Toast.makeText(mContext,"Registration is required to post to Message Boards.", Toast.LENGTH_LONG).show();
					((MessageBoardPost) mContext).goToLoginActivity();
				}
			}
		});
		
		btn_report.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0)
			{
				// Unlike like and comment, report checks only the status value; the button is
				// already hidden for logged-out users earlier in getView.
				if (Globals.STATUS_VALUE.equalsIgnoreCase("active")) 
				{
					((MessageBoardPost) mContext).goToReportActivity(list_post.get(position).getPost_id());
				} 
				else 
				{
					AppUtils.promptDialog("Verification", "Please confirm your Email address. Just tap the link in your confirmation Email in order to complete your registration.", mContext);
				}
			}
		});

		// Logs each bound post's id and text at verbose level under fixed tags.
		Log.v("post_id", list_post.get(position).getPost_id());
		Log.v("post_name", list_post.get(position).getText());
		
		return vi;
	}

	private void clearHolder(ViewHolder vh) {
		vh.tv_post_title.setText("");
		vh.tv_post_content.setText("");
		vh.tv_post_other.setText("");
	}

	static class ViewHolder 
	{
		TextView tv_post_title;
		TextView tv_post_content;
		TextView tv_post_other;
		TextView tv_post_comment;

		Button btn_post_replay;
		Button btn_post_comment;

		ImageView iv_post_arrow;

		RelativeLayout rl_post_sub_root;
		RelativeLayout rl_replay_box;

		LinearLayout ll_post_content;
		RelativeLayout rl_post_root;
	}
	
	
	
	// ************* CLASS EXTENDS TEXT WATCHER FOR EDITTEXT CHANGE DETECTION ************ //
	
		private class GenericTextWatcher implements TextWatcher
		{

			private View view;
			private int pos;

			/**
			 * Tied to one reply box and to the row position captured when getView built the row;
			 * only afterTextChanged does any work.
			 */
			private GenericTextWatcher(View view,int p) 
			{
				this.view = view;
				this.pos = p;

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{

			}

			@Override
			public void afterTextChanged(Editable editable) 
			{
				// Each change stores the full reply text on the post and forwards it to the
				// activity, and also sets the post's edit-text visible flag to true.
				String text = editable.toString();

				list_post.get(pos).setEdittextVisible(true);
				list_post.get(pos).setStr_text_config_change(text);
				((MessageBoardPost) mContext).setEditTextForConfigChange(text, pos);
			}
		}
	// ************ CLASS EXTENDS TEXT WATCHER FOR EDITTEXT CHANGE DETECTION ENDS ********* //
		
		
		// ************* CLASS EXTENDS TEXT WATCHER FOR EDITPOST CHANGE DETECTION ************ //
		
				private class GenericTextWatcher_Edit_post implements TextWatcher
				{

					private View view;
					private int pos;

					/**
					 * Same pattern for the edit-post box, keeping the in-progress edit so edit
					 * mode can be restored with the typed text.
					 */
					private GenericTextWatcher_Edit_post(View view,int p) 
					{
						this.view = view;
						this.pos = p;
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,int after) 
					{

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) 
					{

					}

					@Override
					public void afterTextChanged(Editable editable) 
					{
						// Stores the edit text on the post and the activity on every change,
						// including the empty string written when cancel clears the box.
						String text = editable.toString();

						list_post.get(pos).setStr_for_edit_post_config_change(text);
						((MessageBoardPost) mContext).setEditPost_Text_ForConfigChange(text, pos);
					}
				}
			// ************ CLASS EXTENDS TEXT WATCHER FOR EDITPOST CHANGE DETECTION ENDS ********* //
}
