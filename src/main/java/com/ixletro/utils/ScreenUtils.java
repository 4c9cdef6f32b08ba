package com.ixletro.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Will help you deal with screen resolutions.
 * 
 */
public class ScreenUtils {
	private static final String CLASS_TAG = "ScreenUtils";
	
	/**
	 * Returns 7 when the smaller screen side is at least 600dp, 1 otherwise.
	 *  
	 * @param parentActivity
	 */
	public static int getScreenSize(Context parentActivity) {
			final DisplayMetrics metrics = parentActivity.getResources().getDisplayMetrics();

			final float scale = metrics.density;
			final int width = metrics.widthPixels;
			final int height = metrics.heightPixels;

			// Uses the smaller side so rotation does not change the result. Example: 1200x1920 px
			// at density 2.0 gives 600 dp, which returns 7. The cast truncates, so 599.9 dp gives
			// 1.
			final int realDimension = Math.min(width, height);
			final int realDimenDip = (int) (realDimension / scale);
			LogUtils.debug(CLASS_TAG, String.format("Dims w:%d h:%d r:%d d:%f", 
					width, height, realDimension, scale));
			return realDimenDip >= 600 
					? 7 
					: 1;
	}
}
