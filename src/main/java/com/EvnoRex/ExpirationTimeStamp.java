/*
 * Tracks when something expires: updateTime stamps the current time, and expiry is that stamp plus
 * the delay. Before any updateTime the stamp is 0, so expiry is counted from the epoch.
 */
package com.EvnoRex;

import java.util.Date;

public class ExpirationTimeStamp {

	private long mDelayTimeMillis		 = 1000*60*1;		// <br> Time until expiration from last update in Milliseconds
	private long mLastUpdateMillis		 = 0;				// <br> Time of last update
	
	public ExpirationTimeStamp(long expiresLimitMillis)
	{
		mDelayTimeMillis = expiresLimitMillis;
	}
	
	public void updateTime()
	{
		this.mLastUpdateMillis = System.currentTimeMillis();
	}
	
	public void setExpirationLimit(long timeMillis)
	{
		mDelayTimeMillis  = timeMillis;
	}
	
	
	public Date getExpirationDate()
	{
		return new Date(mLastUpdateMillis + mDelayTimeMillis);
	}
	
	
	public long getMillisRemaining()
	{
		long currentTime = System.currentTimeMillis();
		// Clamped at 0. With a 60000 ms delay, 70000 ms after an update this returns 0 rather than
		// -10000.
		return Math.max(mLastUpdateMillis + mDelayTimeMillis - currentTime, 0);
	}
	
	
	public boolean hasExpired()
	{
		long currentTime = System.currentTimeMillis();
		// Strict comparison: exactly at the expiry instant this is still false, while
		// getMillisRemaining already returns 0.
		return (currentTime > (mLastUpdateMillis + mDelayTimeMillis));
	}
}
