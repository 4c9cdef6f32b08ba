/*
 * Stand-in for the Android Market licence library's obfuscator (com.android.vending.licensing.
 * AESObfuscator, the old LVL): nothing is stored, so nothing is obfuscated.
 */
package com.android.vending.licensing;

public class AESObfuscator {

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
