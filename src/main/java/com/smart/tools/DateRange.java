package com.smart.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/*
 * DateRange
 * 
 * A Class to contain a date range with from/until times.
 * 
 * 
 */

public class DateRange {

	
	/**
	 * Every constructor and setter keeps mStartDate <= mEndDate. addLeadInTime changes the start
	 * without a check, but it only moves the start earlier.
	 */
	private Date mStartDate;
	private Date mEndDate;
	
	
	private SimpleDateFormat mDateFormat = null;
	/**
	 * kk is hour of day 1-24, so midnight prints as 24, not 00.
	 */
	private static final String DEFAULT_FORMAT = "yyyy-MM-dd kk:mm:ss";
	
	private static final String CLASS_LOG_TAG = "DateRange";
	
	
	// Error Strings
	private static final String PARSE_ERROR = "DateRange input Date parse failed - expected format : yyyy-MM-dd kk:mm:ss";
	private static final String NULL_ERROR  = "DateRange start and end points must not be null" ;
	private static final String ORDER_ERROR = "DateRange start must be <= end" ;
	
	
	
	/**
	 * This is a non-static inner class, so each instance is tied to a DateRange. getError returns
	 * the same text as getMessage.
	 */
	public class DateRangeException extends Exception {

		private static final long serialVersionUID = -6016057475908715231L;
		
		String mErrorStatement ;
		
		
		public DateRangeException( String err ){
			super( err );
			mErrorStatement = err ;
			
		}
		
		public String getError(){
			return mErrorStatement ;
		}
 		
	}
	
	
	
	
	/**
	 * A Constructor that takes two Date strings to create the date range.
	 * 
	 * @param startString - A date string in format yyyy-MM-dd kk:mm:ss
	 *           e.g. "2010-11-01 19:30:00"
	 * @param endString - A date string in format yyyy-MM-dd kk:mm:ss
	 *           e.g. "2010-11-01 19:30:00"
	 * @throws DateRangeException
	 */
	public DateRange( String startString, String endString ) throws DateRangeException {

		SimpleDateFormat dateFormat = new SimpleDateFormat( DEFAULT_FORMAT );
		// Strings are read as New York time whatever the device zone is. toString uses the same
		// pattern and zone, so its halves parse back here.
		dateFormat.setTimeZone( TimeZone.getTimeZone( "America/New_York" ) );
		
		try {
			mStartDate = dateFormat.parse( startString );
			mEndDate   = dateFormat.parse( endString );
			
		} catch (ParseException e ) {
			// The parser's own message is appended directly after the expected-format text.
			throw new DateRangeException( PARSE_ERROR + e.getMessage() );
	
		}
		
		
		if ( mStartDate == null || mEndDate == null){
			throw new DateRangeException( NULL_ERROR );
		}
		
		
		// Equal start and end are allowed, giving a zero-length range.
		if( mStartDate.getTime() > mEndDate.getTime() ) {
			throw new DateRangeException( ORDER_ERROR );
		}
		
	}
	
	
	/**
	 * Class Constructor that takes a start date and duration time
	 * 
	 * 
	 * @param start - the start date of the range
	 * @param durationMillis - the duration of the range in milliseconds
	 * 
	 * @throws DateRangeException
	 */
	public DateRange( Date start, long durationMillis ) throws DateRangeException {
		
		// A negative duration would put the end before the start. For example, 3600000 gives an
		// end one hour after the start.
		if( durationMillis < 0 )
			throw new DateRangeException( ORDER_ERROR );
		
		// Copies are stored and returned, so callers cannot move the bounds by mutating their
		// Date.
		mStartDate = (Date) start.clone() ;
		
		mEndDate = new Date( mStartDate.getTime() + durationMillis ) ;
			
	}
	
	
	/**
	 * Class Constructor based on start and end dates of the range
	 * 
	 * @param start - Date type representing the start of the range
	 * @param end - Date type representing the end of the range
	 * @throws DateRangeException
	 */
	public DateRange( Date start, Date end ) throws DateRangeException {

		if ( start == null || end == null ){
			throw new DateRangeException( NULL_ERROR );
		}
		
		if( start.getTime() > end.getTime() ){
			throw new DateRangeException( ORDER_ERROR );
	
		}
			
		mStartDate = (Date) start.clone();
		mEndDate   = (Date) end.clone() ;
	
	}

	
	public void setStart( Date day ) throws DateRangeException{
		// Only a start after the current end is rejected; a start equal to the end is kept.
		if( day.getTime() > mEndDate.getTime() ) {
			throw new DateRangeException( ORDER_ERROR );
		}

		mStartDate = (Date) day.clone();

	}

	
	public void setEnd( Date day ) throws DateRangeException{
		if( mStartDate.getTime() > day.getTime() ) {
			throw new DateRangeException( ORDER_ERROR );
		}
		
		mEndDate = (Date) day.clone();
	}

	
	public Date getStart() {
		return (Date) mStartDate.clone();
	}
	
	public Date getEnd() {
		return (Date) mEndDate.clone();
	}

	
	/**
	 * Add lead-in time to the starting point of the DateRange object
	 * 
	 * Negative values are converted to 0.
	 * 
	 * @param millisLead - the lead in time in milliseconds
	 * 
	 */
	public void addLeadInTime( long millisLead ){
		
		// The start moves earlier by the lead, so start <= end still holds. Negative leads are
		// clamped to 0, so the start never moves forward.
		mStartDate = new Date( mStartDate.getTime() - Math.max(millisLead, 0) );
		
	}
	
	/**
	 * get the duration of the date in milliseconds 
	 * 
	 * @return duration in milliseconds
	 */
	public long getDurationMillis(){
		return mEndDate.getTime() - mStartDate.getTime() ;
	}
	
	
	/**
	 * get the duration in hours
	 * 
	 * @return duration in hours.
	 */
	public float getDurationHours(){
		// This is float division; for example, 5400000 ms gives 1.5 hours.
		return ( mEndDate.getTime() - mStartDate.getTime() ) / (1000f * 60 * 60 ) ;
	}
	
	/**
	 * Determine if a give Date intersects with the date range listed by the class
	 * 
	 * @param intersection
	 * 
	 * @return true if the given date lies between the start and end times
	 *         false if not
	 */
	public boolean contains( Date intersection ){
	
		// Both bounds are inclusive, so a date equal to the start or the end is contained.
		if( intersection.before( mStartDate ) || intersection.after( mEndDate )){
			return false ;
		}

		return true;
	}
	
	
	@Override
	public String toString() {

		SimpleDateFormat dateFormat = new SimpleDateFormat( DEFAULT_FORMAT );
		dateFormat.setTimeZone( TimeZone.getTimeZone( "America/New_York" ) );
		
		return dateFormat.format( mStartDate ) + " - " + dateFormat.format( mEndDate );
	}
	
}
