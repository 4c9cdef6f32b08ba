/*
 * Stand-in for the Android Market licence library's callback (com.android.vending.licensing.
 * LicenseCheckerCallback, the old LVL), as the app implements it.
 */
package com.android.vending.licensing;

public interface LicenseCheckerCallback {

	void allow();

	void dontAllow();

	void applicationError(ApplicationErrorCode errorCode);

	/** The stand-in checker never reports an application error, so no code is listed. */
	enum ApplicationErrorCode {
	}
}
