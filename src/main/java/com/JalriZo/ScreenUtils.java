/*
 * Classifies the screen from its smaller side in dp.
 */
package com.JalriZo;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {
	private static final String CLASS_TAG 			= "ScreenUtils";
	
	// Returns 7 for screens whose smallest side is at least 600dp, otherwise 1
	public static int getScreenSize(Context parentActivity){
		DisplayMetrics metics = parentActivity.getResources().getDisplayMetrics();
		final float scale = metics.density;
		final int width = metics.widthPixels;
		final int height = metics.heightPixels;
		final int ref_dimention = Math.min(width, height);
		// Pixels divided by density gives dp. For example, 1080x1920 pixels at density 3.0 gives
		// 1080 / 3 = 360 dp, so the method returns 1.
		final int screen = (int) (ref_dimention / scale); 
		
		LogUtils.debug(CLASS_TAG, String.format("Dims w:%d h:%d r:%d d:%f",width,height,ref_dimention,scale));
		return (screen >= 600) ? 7 : 1;
	}
}
