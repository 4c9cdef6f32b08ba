/*
 * A settings-list entry that shows its own drawable, scaled into a fixed square, inside the row's
 * widget frame. The convenience constructors resolve the title, summary and icon from strings or
 * resource ids. They pass the icon through the overriding setIcon, which stores it and requests a
 * rebind only when it changes. onBindView then places the stored icon into the frame each time the
 * row is bound.
 */
package com.smart.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixletro.utils.StorefrontUtils;

public class IconPreference extends Preference {

	
	private Drawable mIcon ;

    public IconPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    
    public IconPreference(Context context, String title, String summary, int iconId){
    	super(context);
    	
		setTitle( title );
		setSummary( summary );
		setIcon( context.getResources().getDrawable( iconId ) );

    }
    
    public IconPreference(Context context, int titleStringId, int summaryStringId, int iconId){
    	super(context);
    	

    	String title = context.getResources().getString( titleStringId ) ;
    	String summary = context.getResources().getString( summaryStringId ) ;
    	
		setTitle( title );
		setSummary( summary );
		setIcon( context.getResources().getDrawable( iconId ) );

    }
    
    
    
    /*
     *  onBindView
     *   
     *  uses the widget_frame (a frame just after the summary) to add the 
     *  icon for this entry. will over-write the standard icon framework
     *  
     *  
     */
    
    @Override
    public void onBindView(View view) {
    	super.onBindView(view);
		
		// Converting 46 dip to pixels keeps the icon square the same physical size across screen
		// densities.
		final int iconSize = dipToPixels( 46, getContext() ) ;
		
		LinearLayout widgetFrameView = ((LinearLayout)view.findViewById( android.R.id.widget_frame )) ;
		
		ImageView imageView = new ImageView( getContext() );
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( iconSize , iconSize );
		
		imageView.setScaleType( ImageView.ScaleType.CENTER_INSIDE );
		
		if( StorefrontUtils.isNookStorefront( view.getContext() )){			
			params.rightMargin = 20;
		}else {			
			params.rightMargin = 3;			
		}
		
		// The frame's children are replaced only when the row has a widget frame and an icon is
		// set; otherwise the row stays as the superclass bound it. Clearing the frame first keeps
		// repeated binds from stacking icons.
		if ((widgetFrameView != null) && (imageView != null) && (mIcon != null)) {
			imageView.setImageDrawable(mIcon);
			widgetFrameView.removeAllViews();
			widgetFrameView.addView(imageView, params);
		}
		
    }
    
    // Set the preference icon in the listview
    @Override
    public void setIcon( Drawable icon ){
    	if ( (icon == null && mIcon != null)
				|| (icon != null && !icon.equals(mIcon)) ) {	        
			this.mIcon = icon;
			notifyChanged();
		}
    		
    }
        
    @Override
	public Drawable getIcon() {
		return mIcon;
	}
	
	private static int dipToPixels(int dip, Context context) {
		final float scale = context.getResources().getDisplayMetrics().density;
		
		// Adding 0.5 before truncating rounds to the nearest pixel: 46 dip at density 0.75 is
		// 34.5, plus 0.5 gives 35.
		int px = (int) (dip * scale + 0.5f) ;
		
		return px ; 
	}
    
}
