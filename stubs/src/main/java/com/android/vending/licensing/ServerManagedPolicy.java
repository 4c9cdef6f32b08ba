/*
 * Stand-in for the Android Market licence library's policy (com.android.vending.licensing.
 * ServerManagedPolicy, the old LVL): it holds nothing, as the stand-in checker always refuses.
 */
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
