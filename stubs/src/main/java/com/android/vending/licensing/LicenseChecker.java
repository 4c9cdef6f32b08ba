/*
 * Stand-in for the Android Market licence library (com.android.vending.licensing.LicenseChecker,
 * the old LVL): there is no licence server here, so every check is refused (dontAllow).
 */
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

	/**
	 * The key is ignored here, unlike LVL, which decodes it and throws IllegalArgumentException on
	 * an invalid one.
	 */
	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow();
	}
}
