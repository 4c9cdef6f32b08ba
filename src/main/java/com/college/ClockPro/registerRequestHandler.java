/*
 * A SAX handler that keeps the trimmed text of the last appInstanceId and expireDate elements it
 * meets. startElement empties one shared buffer, characters appends each chunk the parser hands
 * over, and endElement copies the buffer into the matching field, so text is complete only at the
 * end tag.
 */
package com.college.ClockPro;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the licence server's answer to purchase.writePurchaseXML's register request:
 * the <appInstanceId> and <expireDate> (yyyy-MM-dd) elements. Both stay "" when absent.
 */
public class registerRequestHandler extends DefaultHandler
{

	public String appInstanceId = "";
	public String expireDate = "";

	private StringBuilder tempStr = new StringBuilder();

	@Override
	public void  startElement (String namespaceURI, String localName, String qName, Attributes atts) throws SAXException{

		// Clearing at every start tag means a parent's text before a child element is lost; only
		// leaf text is kept whole.
		tempStr.setLength(0);
	}
	@Override
	public void  endElement (String namespaceURI, String localName, String qName) throws SAXException{

		if (localName.equals("appInstanceId"))
		{
			appInstanceId = tempStr.toString().trim();
		}
		else if (localName.equals("expireDate"))
		{
			expireDate = tempStr.toString().trim();
		}
   }
	@Override
	public void  characters (char[] ch, int start, int length){

		tempStr.append(ch, start, length);
	}

}
