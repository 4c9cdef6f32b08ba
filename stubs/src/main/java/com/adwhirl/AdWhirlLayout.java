/*
 * Stand-in for the AdWhirl ad SDK's banner layout (com.adwhirl.AdWhirlLayout): an empty
 * RelativeLayout that fetches no ad configuration and rotates no ad networks.
 */
package com.adwhirl;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdWhirlLayout extends RelativeLayout {

	/** Callback of the app that hosts the banner. */
	public interface AdWhirlInterface {
		void adWhirlGeneric();
	}

	public AdWhirlManager adWhirlManager = new AdWhirlManager();

	public AdWhirlLayout(Activity context, String keyAdWhirl) {
		super(context);
	}

	public void setAdWhirlInterface(AdWhirlInterface adWhirlInterface) {
	}

	public void rotateThreadedNow() {
	}

	public void rotateThreadedDelayed() {
	}
}
