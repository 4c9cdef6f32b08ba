/*
 * Stand-in for the AdWhirl ad SDK's rotation manager (com.adwhirl.AdWhirlManager): there is
 * no rotation to reset.
 */
package com.adwhirl;

public class AdWhirlManager {

	public void resetRollover() {
	}
}
