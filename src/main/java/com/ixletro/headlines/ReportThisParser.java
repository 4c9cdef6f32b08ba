/*
 * Reports a topic or post to the server and reduces the XML answer to one string. getReportData
 * posts the report text with either a topic_id or a post_id field. It parses the body with
 * convertStringToDocument and lets parseDoc set the responce field it returns. On success that is
 * the <offence> id prefixed with "id_", otherwise the error-message text, and null if any step
 * throws.
 */
package com.ixletro.headlines;

import android.util.Log;

import com.ixletro.globals.Globals;
import com.ixletro.utils.SmartDomParser;
import com.smart.tools.HttpManager;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ReportThisParser extends SmartDomParser {
	private static final String CLASS_TAG = "ReportThisParser";
	String responce = null;

	public String getReportData(String text, String id, String type) {
		String url = Globals.REPORT_THIS_URL;

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("text", text));
		// type is compared case-insensitively, so "Topic" and "POST" also match; any other value
		// sends only the text, and a null type throws here, before the try block, so the exception
		// reaches the caller.
		if (type.equalsIgnoreCase("topic")) {
			nameValuePairs.add(new BasicNameValuePair("topic_id", id));
		} else if (type.equalsIgnoreCase("post")) {
			nameValuePairs.add(new BasicNameValuePair("post_id", id));
		}
		HttpManager connection = new HttpManager();
		try {
			String response = connection.post(url, nameValuePairs);
			Log.v("report response", response);
			Document d = convertStringToDocument(response);
			parseDoc(d);
		} catch (Exception e) {
			// Also reached when the body is not well-formed XML, since parseDoc then uses a null
			// document.
			responce = null;
		} finally {
			connection.close();
		}
		return responce;

	}

	private static Document convertStringToDocument(String xmlStr) {
		Document doc = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// With this feature set, a DOCTYPE declaration in the answer makes parsing fail, and
			// null is returned.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
			// parser does not support the feature; continue with defaults
		}
		try {
			DocumentBuilder builder;
			builder = factory.newDocumentBuilder();
			doc = builder.parse(new InputSource(new StringReader(xmlStr)));
		} catch (Exception e) {

			e.printStackTrace();
		}

		return doc;
	}

	@Override
	protected void parseDocument(Document d) {

	}

	public void parseDoc(Document d) {
		NodeList offencesInfo = d.getElementsByTagName("offence");
		if (offencesInfo.getLength() > 0) {
			for (int i = 0; i < offencesInfo.getLength(); i++) {
				Node childNode = offencesInfo.item(i);
				// For <offence><id>3</id></offence> the result is "id_3"; with several <offence>
				// elements the last id wins.
				responce = getNodeInnerValue(getChildByTagName(childNode, "id"));
				responce = "id_" + responce;
			}
		} else {
			// Without an <offence> element the answer is treated as an error, and its message is
			// returned unprefixed.
			offencesInfo = d.getElementsByTagName("response");
			for (int i = 0; i < offencesInfo.getLength(); i++) {
				Node childNode = offencesInfo.item(i);
				responce = getNodeInnerValue(getChildByTagName(childNode, "error-message"));
			}
		}

	}
}
