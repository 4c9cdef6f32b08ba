/*
 * Plain holder for one stored purchase record, all fields as strings; readPurchaseXML takes the
 * first parsed record and reads its type, expireDate, appInstanceId and time.
 */
package com.college.ClockPro;

public class purchaseXMLDataSet
{
	public String type = "";
	public String productid = "";
	public String time = "";
	/**
	 * Defaults to "0" so Integer.parseInt in readPurchaseXML yields 0 if the value is never set.
	 */
	public String appInstanceId = "0";
	public String expireDate = "";
	/**
	 * Locally stored purchase details.
	 */
	public purchaseXMLDataSet() {
	}	
	
	public purchaseXMLDataSet(String type, String productid, String time, String appInstanceId, String expireDate)
	{
		this.type = type;
		this.productid = productid;
		this.time = time;
		this.appInstanceId = appInstanceId;
		this.expireDate = expireDate;
	}


}
