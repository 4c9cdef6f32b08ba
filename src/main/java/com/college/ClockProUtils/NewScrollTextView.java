package com.college.ClockProUtils;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * MainActivity's one-line ticker: startScroll moves the text in from the right edge
 * and across once until it has left at the left edge.
 */
public class NewScrollTextView extends TextView {

	// Pace used when no duration is given: pixels per second.
	private static final int DEFAULT_SPEED = 60;

	private Scroller mScroller;

	public NewScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Single line, no ellipsis and horizontal scrolling, so text wider than the view is laid
		// out in full for the scroller.
		setSingleLine();
		setEllipsize(null);
		setHorizontallyScrolling(true);
	}

	/**
	 * Scrolls the text across once in the given milliseconds (0: at the default pace).
	 */
	public void startScroll(long duration) {
		// getWidth() is 0 until the view is laid out.
		int width = getWidth();
		// Example: view 480 px, text 720 px gives distance 1200 and a default duration of 1200 *
		// 1000 / 60 = 20000 ms.
		int distance = width + (int) Layout.getDesiredWidth(getText(), getPaint());
		if (duration <= 0) {
			duration = distance * 1000L / DEFAULT_SPEED;
		}
		mScroller = new Scroller(getContext(), new LinearInterpolator());
		setScroller(mScroller);
		// Starting at scrollX -width puts the start of the text at the right edge.
		mScroller.startScroll(-width, 0, distance, 0, (int) duration);
		invalidate();
	}
}
