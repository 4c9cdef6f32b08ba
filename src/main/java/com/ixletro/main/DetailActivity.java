/*
 * Shows one headline chosen by the id and category passed in the launching intent, found in one of
 * two singleton caches. onCreate resolves the headline with loadBundledStory and hands it to
 * showHeadlineView. showHeadlineView fills the image, title and body, strips the sections marked
 * for removal, appends the source lines, and wires the share and view buttons. The menu key and
 * the view button open other activities through intents. The two cache references are set during
 * the lookup and cleared again in onDestroy.
 */
package com.ixletro.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixletro.headlines.Headline;
import com.ixletro.headlines.HeadlineCache;
import com.ixletro.headlines.HeadlineCache_Bitcoin;
import com.ixletro.utils.ImageCache;
import com.ixletro.utils.LogUtils;
import com.flurry.android.FlurryAgent;
import com.smart.tools.RatingPrompter;
import com.evroMex.countdownWidget.election2012.republican.R;

public class DetailActivity extends Activity {
  private static final String CLASS_TAG = "DetailActivity";

  /**
   * Used as the Context for intents, toasts and the rating counter, including inside the anonymous
   * listeners where this would mean the listener.
   */
  private DetailActivity mMainContext = this;
  String cat_id = "";
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run before setContentView, because window features cannot be requested once the content
    // is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.activity_detail);

    // A failure here only logs a warning, and the activity carries on with its default pixel
    // format.
    try {
      getWindow().setFormat(PixelFormat.RGBA_8888);
    } catch (Exception e) {
      LogUtils.warning(CLASS_TAG, "Error setting RGBA_8888", e);
    }
    
    // loadBundledStory returns null when no id was passed. The first field access in
    // showHeadlineView then throws, and its catch shows a toast and closes the activity.
    showHeadlineView(loadBundledStory());
    
    // Counts each creation of this activity as a launch for the rating prompt.
    RatingPrompter.countAppLaunch(mMainContext);
  }
  
   /**
    * Scans the chosen cache linearly for a headline whose storyId equals the bundled id. With no
    * match it falls back to the cache's first entry, and with a missing or empty id it returns
    * null.
    */
   private Headline loadBundledStory() {
    
    // Get bundle sent to this activity
     
    Bundle bundle = getIntent().getExtras();
    String storyId = null;
    if (bundle != null) {
      // Extract the story and category ids
      storyId = bundle.getString("id");
      // cat_id stays "" when there are no extras, but it is only read after a non-empty id was
      // found, which needs the extras.
      cat_id = bundle.getString("cat_id");
    }

    if (storyId != null && storyId.length() > 0) {
      // Category "300" selects HeadlineCache, and every other value selects HeadlineCache_Bitcoin.
      if(cat_id.equalsIgnoreCase("300"))
      {mHeadlineCache = HeadlineCache.getInstance();

      for (int index = 0; index < mHeadlineCache.getHeadlineTotal(); index++) {

        Headline headline = mHeadlineCache.getHeadlineAtIndex(index);
        // Null entries are skipped so that the storyId comparison never dereferences them.
        if (headline != null) {
          if (headline.storyId.equals(storyId))
            return headline;
        }
      }
      // When no headline matches the id, the first cached headline is shown instead.
      return mHeadlineCache.getHeadlineAtIndex(0);
      
      }
      else
    	  {
    	  mHeadlineCacheBitcoin = HeadlineCache_Bitcoin.getInstance();

          for (int index = 0; index < mHeadlineCacheBitcoin.getHeadlineTotal(); index++) {

            Headline headline = mHeadlineCacheBitcoin.getHeadlineAtIndex(index);
            if (headline != null) {
              if (headline.storyId.equals(storyId))
                return headline;
            }
          }
          // Same fallback to the first entry, this time for the second cache.
          return mHeadlineCacheBitcoin.getHeadlineAtIndex(0);
          
    	  }
    }
    return null;
  }

	 @Override
	protected void onStart() {
	  super.onStart();

		// Track the number of pageviews for the story detail activity
		FlurryAgent.onPageView();

		// Track the number of times this detail activity is loaded
		FlurryAgent.logEvent("Details Page View");
		
	}

	 @Override
	protected void onStop() {
	  super.onStop();
	}

	 @Override
	protected void onResume() {
		super.onResume();
	}

 @Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Drops this activity's references to both caches.
		mHeadlineCache = null;
	  mHeadlineCacheBitcoin = null;
	}
 
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	  // The menu key is reported as handled by returning true, while every other key goes to the
	  // default handling and returns its result.
	  boolean bResult = true;

	  if (keyCode == KeyEvent.KEYCODE_MENU) {
	    // Menu button opens the "more" screen
	    loadMoreView();
	  } else
	    bResult = super.onKeyDown(keyCode, event);

	  return bResult;
	}

	private HeadlineCache mHeadlineCache;
  private  HeadlineCache_Bitcoin mHeadlineCacheBitcoin;
  

	 public void showHeadlineView(final Headline headline) {
		  try {
		    
		    // A failed image load only hides the image view, and an empty imageUrl leaves the view
		    // as the layout defines it.
		    ImageView imageView = (ImageView) findViewById(R.id.headline_image);

		    if(!headline.imageUrl.equals("")){
		      try {
		        ImageCache.getInstance().fillImageView(imageView, headline.imageUrl);

		        imageView.setVisibility(View.VISIBLE);
		      } catch (Exception ex) {
		        LogUtils.error(CLASS_TAG, "Error loading image from ImageCache: ", ex);
		        imageView.setVisibility(View.GONE);
		      }
		  }
		    
		    TextView titleView = (TextView) findViewById(R.id.headline_title);
		    titleView.setText(headline.title);

		    TextView contentView = (TextView) findViewById(R.id.headline_content);
		    String contentText = headline.content;
		    
		    /*Strip sections marked as not for mobile*/
		    
			    while(contentText.contains("<removeformobile>")){
			    	// temp holds everything before the first opening marker, and the closing
			    	// marker is searched for from that position on.
			    	String temp = contentText.substring(0, contentText.indexOf("<removeformobile>"));
			    	int end = contentText.indexOf("</removeformobile>", temp.length());
			    	// an unclosed section runs to the end of the content
			    	contentText = (end < 0) ? "" : contentText.substring(end + 18,contentText.length());
			    	contentText = temp + contentText;
			    }
			    
		    // A blank line separates the body from the source lines, which are added only when at
		    // least one of them is non-empty.
		    if (headline.sourceTitle.length() > 0 || headline.sourceAuthor.length() > 0) {
		      contentText += "\n";

		      if (headline.sourceTitle.length() > 0) {
		        contentText += "\n";
		        contentText += headline.sourceTitle;
		      }

		      // The author is skipped when it equals the title ignoring case, so a title "Wire"
		      // with author "wire" prints only once.
		      if (headline.sourceAuthor.length() > 0 && !headline.sourceAuthor.equalsIgnoreCase(headline.sourceTitle)) {
		        contentText += "\n";
		        contentText += headline.sourceAuthor;
		      }
		      
		    }
		    contentView.setText(contentText);
		    
		    // This final copy lets the share listener read the fully built text, with sections
		    // stripped and source lines added.
		    final String finalcontent=contentText;
			  
		    Button shareButton = (Button) findViewById(R.id.headline_share);
		    shareButton.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {

		          // The source URL is shared as text when there is one, otherwise the displayed
		          // body text. The subject is the headline title with a fixed prefix.
		          Intent share = new Intent(Intent.ACTION_SEND);
		          
		          /*Set extra content to be shared*/
		          
		          if(headline.sourceUrl.length()>0){
		        	 share.putExtra(Intent.EXTRA_TEXT, headline.sourceUrl);
		          } else{
		        	 share.putExtra(Intent.EXTRA_TEXT, finalcontent);
		          }
		          share.putExtra(Intent.EXTRA_SUBJECT, "College News: " + headline.title);
		          
		          share.setType("text/plain");

		          startActivity(Intent.createChooser(share, "Share"));

		        };
		    });

		    Button viewButton = (Button) findViewById(R.id.headline_view);
		    // Without a source URL the view button is hidden and gets no listener.
		    if (headline.sourceUrl.equals("")) {
		      viewButton.setVisibility(View.GONE);
		    } else {
		      viewButton.setVisibility(View.VISIBLE);
		      viewButton.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            loadWebView(headline.sourceUrl);
		        };
		      });
		    }
		  } catch (Exception ex) {
		    // Any exception while filling the views ends the activity after a short toast.
		    LogUtils.error(CLASS_TAG, "ERROR Creating Headline Activity: ", ex);
		    Toast.makeText(mMainContext, "Problem loading details", Toast.LENGTH_SHORT).show();
		    finish();
		  }
		}
	 
	 /**
	   * Open web view activity to given URL
	   */
	  private void loadWebView(String url) {
	    Intent intent = new Intent(mMainContext, WebWithAdsActivity.class);
	    // The data URI is fixed, and the page to open travels in the "url" extra.
	    intent.setData(Uri.parse("http://main"));
	    intent.putExtra("url", url);
	    startActivity(intent);
	  }
	  
	  private void loadMoreView() {
		    Intent intent = new Intent(mMainContext, MoreActivity.class);
		    intent.setData(Uri.parse("http://main"));
		    // The more screen gets the same fixed data URI and an empty "url" extra.
		    intent.putExtra("url", "");
		    startActivity(intent);
		  }

}
