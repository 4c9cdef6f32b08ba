/*
 * Stand-in for the Android Market licence library's callback (com.android.vending.licensing.
 * LicenseCheckerCallback, the old LVL): what the stand-in checker calls (dontAllow) and what the
 * app overrides (applicationError).
 */
package com.android.vending.licensing;

public interface LicenseCheckerCallback {

	void dontAllow();

	void applicationError(ApplicationErrorCode errorCode);

	/** The stand-in checker never reports an application error, so no code is listed. */
	enum ApplicationErrorCode {
	}
}
