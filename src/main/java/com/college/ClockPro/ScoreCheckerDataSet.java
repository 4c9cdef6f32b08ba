/*
 * One day's schedule entry: a date and up to two time strings, all empty by default.
 */
package com.college.ClockPro;

public class ScoreCheckerDataSet {
	public String strDate = "";
	public String strTime1 = "";
	public String strTime2 = "";

	public ScoreCheckerDataSet( )
	{}
	public ScoreCheckerDataSet(String strDate, String strTime1, String strTime2 )
	{
		this.strDate = strDate;
		this.strTime1 = strTime1;
		this.strTime2 = strTime2;
	}
}
