/*
 * Tracks a deadline equal to the last updateTime call plus a configurable delay. Until updateTime
 * is first called, the last-update time is 0, so a new stamp with any ordinary delay already
 * reports expired.
 */
package com.smart.tools;

import java.util.Date;

public class ExpirationTimeStamp {
	
	private long mDelayTimeMillis = 1 * 60 * 1000 ;
	private long mLastUpdateMillis = 0 ;
	
	
	public ExpirationTimeStamp( long expiresLimitMillis ){
		mDelayTimeMillis = expiresLimitMillis ;
	}
	
	
	public void updateTime(){
		mLastUpdateMillis = System.currentTimeMillis() ;
	}
	
	
	public void setExpirationLimit( long timeMillis ){
		mDelayTimeMillis = timeMillis ;
	}
	
	
	public Date getExpirationDate(){
		
		return new Date( mLastUpdateMillis + mDelayTimeMillis ) ;
		
	}
	
	public long getMillisRemaining(){
		
		long millisNow = System.currentTimeMillis() ;
		
		// Clamped at zero, so a deadline that has already passed reads 0 rather than a negative
		// count.
		return Math.max( (mLastUpdateMillis + mDelayTimeMillis - millisNow), 0 );
		
	}
	
	
	public boolean hasExpired(){
		
		long millisNow = System.currentTimeMillis() ;
		
		if( millisNow > (mLastUpdateMillis + mDelayTimeMillis) ){
			return true ;
		}
		
		return false ;
		
	}
	
	
}
