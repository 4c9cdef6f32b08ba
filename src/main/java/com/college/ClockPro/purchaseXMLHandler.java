/*
 * Turns a SAX stream of purchase records into a list of purchaseXMLDataSet objects. A <purchase>
 * start tag opens a fresh record, characters() keeps the latest text run in tempStr, and each
 * closing child tag copies that text into the matching field. The closing </purchase> tag appends
 * the record, so the list is complete only after parsing ends.
 */
package com.college.ClockPro;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class purchaseXMLHandler extends DefaultHandler // Class inheriting from DefaultHandler
{

	public String tempStr="";

	private purchaseXMLDataSet ObjPurchaseList; //declaring class object
	/**
	 * Records are appended in document order, and the getter returns this same list rather than a
	 * copy.
	 */
	ArrayList<purchaseXMLDataSet> arrPurchaselList = new ArrayList<purchaseXMLDataSet>();

	//------ Getters
	public ArrayList<purchaseXMLDataSet> getParsedApplicatonData()
    {
        return arrPurchaselList;
    }
	@Override
	public void  startDocument () throws SAXException {
   }
	@Override
	public void  endDocument () throws SAXException{
   }
	@Override
	public void  startElement (String namespaceURI, String localName, String qName, Attributes atts) throws SAXException{

		// Matching on localName needs a namespace-aware parser, because SAX leaves localName empty
		// otherwise.
		if(localName.equals("purchase"))
		{
			ObjPurchaseList = new purchaseXMLDataSet();
		}
	}
	@Override
	public void  endElement (String namespaceURI, String localName, String qName) throws SAXException{

		if (localName.equals("type"))
		{
			ObjPurchaseList.type = tempStr;
		}
		else if (localName.equals("itemid"))
		{
			ObjPurchaseList.productid = tempStr;
		}
		else if (localName.equals("time"))
		{
			ObjPurchaseList.time = tempStr;
		}
		else if (localName.equals("appInstanceId"))
		{
			ObjPurchaseList.appInstanceId = tempStr;
		}
		else if (localName.equals("expireDate"))
		{
			ObjPurchaseList.expireDate = tempStr;
		}
		else if(localName.equals("purchase"))
		{
			arrPurchaselList.add(ObjPurchaseList);
		}

	
   }
	@Override
	public void  characters (char[] ch, int start, int length){

		tempStr = new String(ch, start, length);
			
	}


}
