package com.EvnoRex;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateRange {

	
	/**
	 * "kk" is the 1-24 hour field, so midnight is written as 24:00:00 rather than 00:00:00.
	 * Parsing and toString share this pattern and zone.
	 */
	private static final String DEFAULT_FORMAT	 = "yyyy-MM-dd kk:mm:ss";	   
	private static final String NULL_ERROR	 = "DateRange start and end points must not be null";	
	private static final String ORDER_ERROR	 = "DateRange start must be <= end";	
	private static final String PARSE_ERROR	 = "DateRange input Date parse failed - expected format : yyyy-MM-dd kk:mm:ss";	
	private static final String CLASS_LOG_TAG	 = "DateRange";	
	
	private Date mStartDate;								// <br> Start Date of the date Range						
	private Date mEndDate;									// <br> End Date of the date Range
	private SimpleDateFormat mDateFormat	 = null;
	
	/*********************************************
	 * 
	 * public class : DateRangeException
	 * <br> error class for handling date parsing and proccesing exceptions
	 * 
	 ********************************************/
	public class DateRangeException extends Exception {

		private static final long serialVersionUID = -6016057475908715231L;
		
		String mErrorStatement;

		public DateRangeException(String err){
			super(err);
			mErrorStatement = err;
		}

		public String getError(){
			return mErrorStatement;
		}
	}
	
	/*********************************************
	 * 
	 * DateRange Constructor 1
	 * <br> Takes two date strings and parses them into a date range.  error if the start date is after the end date
	 * 
	 *********************************************/
	public DateRange(String start, String end) throws DateRangeException{
		// parse input strings into dates
		SimpleDateFormat dateFormat = new SimpleDateFormat( DEFAULT_FORMAT );
		// A fixed zone makes the strings mean New York local time whatever the device zone is.
		// toString uses the same zone, so its output reads back to the same instant to the second.
		dateFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));
		try
		{
			// The format is lenient, so an out-of-range field such as month 13 rolls over into the
			// next year instead of failing.
			mStartDate = dateFormat.parse(start);
			mEndDate = dateFormat.parse(end);
		}
		catch ( ParseException e )
		{	
			// The parser's own message is appended to the expected-format text.
			throw new DateRangeException(PARSE_ERROR + e.getMessage());
		}

		// check for nulls
		if((mStartDate == null) || (mEndDate == null))
			throw new DateRangeException(NULL_ERROR);

		// check for misordered inputs
		if(mStartDate.getTime() > mEndDate.getTime())
			throw new DateRangeException(ORDER_ERROR);
	}
	
	/*********************************************
	 * 
	 * DateRange Constructor 2
	 * <br> Takes one start date and a duration in milliseconds
	 * 
	 *********************************************/
	public DateRange(Date start, long durationMillis) throws DateRangeException{
		// A duration of zero gives an empty range. A negative one would put the end before the
		// start, so it fails with the order error.
		if(durationMillis<0)
			throw new DateRangeException(ORDER_ERROR);
		
		// Clones so later changes to the caller's Date do not move this range. A null start throws
		// NullPointerException, not DateRangeException.
		this.mStartDate = (Date) start.clone();
		this.mEndDate = new Date(mStartDate.getTime()+ durationMillis);
	}
	
	/*********************************************
	 * 
	 * DateRange Constructor 3
	 * <br> Takes two date objects and parses them into a date range.  error if the start date is after the end date
	 * 
	 *********************************************/
	public DateRange(Date start, Date end) throws DateRangeException{
		// check for nulls
		if((start == null) || (end == null))
			throw new DateRangeException(NULL_ERROR);

		// check for misordered inputs
		if(start.getTime() > end.getTime())
			throw new DateRangeException(ORDER_ERROR);


		// Equal start and end are allowed. Both points are copied so the caller cannot shift the
		// range afterwards.
		this.mStartDate = (Date)start.clone();

		this.mEndDate = (Date )end.clone();
	}
	
	/*********************************************
	 * 
	 * setStart
	 * <br> Sets a new start value for a date range
	 * 
	 *********************************************/
	public void setStart(Date date) throws DateRangeException{
		// The range may shrink to zero length, with start equal to end. A null date throws
		// NullPointerException.
		if(date.getTime() > mEndDate.getTime())
			throw new DateRangeException(ORDER_ERROR);
		mStartDate = (Date) date.clone();
	}
	
	/*********************************************
	 * 
	 * setEnd
	 * <br> Sets a new end value for a date range
	 * 
	 *********************************************/
	public void setEnd(Date date) throws DateRangeException{
		if(mStartDate.getTime() > date.getTime())
			throw new DateRangeException(ORDER_ERROR);
		mEndDate = (Date) date.clone();
	}
	
	/*********************************************
	 * 
	 * getStart
	 * <br> Gets the start Date of the date Range
	 * 
	 *********************************************/
	public Date getStart(){
		// Returns a copy, so changing it cannot break the start <= end rule.
		return (Date )mStartDate.clone();
	}
	
	/*********************************************
	 * 
	 * getEnd
	 * <br> Gets the end Date of the date Range
	 * 
	 *********************************************/
	public Date getEnd(){
		return (Date )mEndDate.clone();
	}
	
	/*********************************************
	 * 
	 * addLeadInTime
	 * <br> Extends the date range by a leadIn Time
	 * 
	 *********************************************/
	public void addLeadInTime(long millisLead){
		// Negative leads count as 0, so the start only ever moves earlier and start <= end still
		// holds. For example, a start of 10:00 with a lead of 900000 becomes 09:45.
		mStartDate = new Date(mStartDate.getTime()-Math.max(millisLead, 0));
	}
	
	/*********************************************
	 * 
	 * getDurationMillis
	 * <br> Gets the Number of milliseconds in the date range
	 * 
	 *********************************************/
	public long getDurationMillis(){
		// Never negative while start <= end holds.
		return mEndDate.getTime()-mStartDate.getTime();
	}
	
	/*********************************************
	 * 
	 * getDurationHours
	 * <br> Gets the Number of hours in the date range
	 * 
	 *********************************************/
	public float getDurationHours(){
		// Float division keeps the fraction, so 5400000 ms gives 1.5 hours.
		return ((mEndDate.getTime()-mStartDate.getTime())/(1000f*60*60));
	}
	
	/*********************************************
	 * 
	 * contains
	 * <br> Gets if the date range contains this date
	 * 
	 *********************************************/
	public boolean contains(Date date){
		// Both ends are inclusive: a date equal to the start or to the end counts as inside.
		return !(date.before(mStartDate) || date.after(mEndDate));
	}
	
	/*********************************************
	 * 
	 * toString
	 * <br> Gets a string representation of the date range
	 * 
	 *********************************************/
	@Override
	public String toString(){
		SimpleDateFormat dateFormat = new SimpleDateFormat( DEFAULT_FORMAT );
		dateFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));
		return dateFormat.format(mStartDate) + " - " +  dateFormat.format(mEndDate);
	}
}
