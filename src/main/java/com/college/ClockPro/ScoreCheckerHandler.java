package com.college.ClockPro;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects day entries only inside schedule elements whose sportId attribute
 * equals sportId. sportId must be set before parsing starts.
 */
public class ScoreCheckerHandler extends DefaultHandler {
	/**
	 * The sports Id used to select the schedule in the xml file
	 */
	public String sportId = "";

	/** To save the temp string */
	public String tempStr = "";

	/** Number of time entries already read for the current day */
	public int timeCount = 0;

	/** Whether the current schedule matches sportId */
	boolean isParsing = false;

	/** get all the display xml data sets */
	ArrayList<ScoreCheckerDataSet> arrScoreChecker = new ArrayList<ScoreCheckerDataSet>();

	/** The day entry currently being parsed. */
	private ScoreCheckerDataSet ObjScoreChecker;

	/** get the all date set of application data */
	public ArrayList<ScoreCheckerDataSet> getParsedApplicatonData() {
		return this.arrScoreChecker;
	}

	/** Called when document starts parsing */
	@Override
	public void startDocument() throws SAXException {

	}

	/** Called when there is any element of document found in xml file */
	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes atts) throws SAXException {
		// Reset per element, because characters() appends and SAX may deliver one text node in
		// several calls.
		this.tempStr = "";
		// Matches on localName, so the parser must be namespace-aware, or localName may be empty.
		if (localName.equals("schedule")) {
			// Every schedule element must carry a sportId attribute, and every matching day a
			// date, because getValue returns null for a missing one.
			if (this.sportId.equals(atts.getValue("sportId").toString())) {
				this.isParsing = true;
			} else {
				this.isParsing = false;
			}
		}
		if (localName.equals("day") && this.isParsing) {
			ObjScoreChecker = new ScoreCheckerDataSet();

			ObjScoreChecker.strDate = atts.getValue("date").toString();

			timeCount = 0;
		}
	}

	/** This is a callback function form end tag of xml file */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (this.isParsing) {
			if (localName.equals("time")) {
				// The first time goes to strTime1 and every later one overwrites strTime2, so a
				// third time replaces the second.
				if (this.timeCount == 0) {
					ObjScoreChecker.strTime1 = tempStr;
				} else {
					ObjScoreChecker.strTime2 = tempStr;
				}
				timeCount = 1;
			} else if (localName.equals("day")) {
				arrScoreChecker.add(ObjScoreChecker);
			}
		}
	}

	/** This is a callback function to parse the character data */
	@Override
	public void characters(char[] ch, int start, int length) {
		this.tempStr += new String(ch, start, length);
	}

	/** Called when document ends parsing */
	@Override
	public void endDocument() throws SAXException {

	}
}
