/*
 * Small working replacement for ForecastUtils of Jeff Sharkey's "Sky" forecast widget
 * (org.jsharkey.sky), outside code that can't be had: what TinyAppWidget calls of it.
 */
package org.jsharkey.sky;

import android.content.res.Resources;

import com.evroMex.countdownWidget.election2012.republican.R;

import java.util.Calendar;

public class ForecastUtils {

	/** Is it day (6:00 to 18:00, local time) now? */
	public static boolean isDaytime() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		return hour >= 6 && hour < 18;
	}

	/** The label of a widget's units: 1 is US dollars, any other euros. */
	public static String formatTemp(Resources res, int units) {
		return res.getString(units == 1 ? R.string.bt_usd_units_ : R.string.bt_eur_units_);
	}
}
