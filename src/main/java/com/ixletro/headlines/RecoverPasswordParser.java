/*
 * Asks the server to start password recovery for an email address and reduces the XML answer to
 * one string. getRecoverPassData posts the email and application id, parses the body with
 * convertStringToDocument and lets parseDoc set the responce field it returns. On success that is
 * an "id_"-prefixed resource value, otherwise the error-message text, and null if any step throws.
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

public class RecoverPasswordParser extends SmartDomParser {
	private static final String CLASS_TAG = RecoverPasswordParser.class.getSimpleName();
	/**
	 * Holds the last parsed result; parseDoc leaves it unchanged when the answer has no <response>
	 * element.
	 */
	String responce = null;

	public String getRecoverPassData(String email, String application_id) {
		String url = Globals.RECOVER_PASS_URL;

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", email));

		nameValuePairs.add(new BasicNameValuePair("application_id", application_id));

		HttpManager connection = new HttpManager();
		try {
			String response = connection.post(url, nameValuePairs);
			Log.v("Recover Password", response);
			Document d = convertStringToDocument(response);
			parseDoc(d);

		} catch (Exception e) {
			// Also reached when the body fails to parse, because parseDoc then reads from a null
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
			// With this feature set, a body with a DOCTYPE declaration does not parse and yields
			// null.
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

	/**
	 * Left empty; this class reads the answer through parseDoc instead.
	 */
	@Override
	protected void parseDocument(Document d) {

	}

	public void parseDoc(Document d) {

		NodeList responsesInfo = d.getElementsByTagName("response");
		if (responsesInfo.getLength() > 0) {
			for (int i = 0; i < responsesInfo.getLength(); i++) {
				Node childNode = responsesInfo.item(i);
				responce = getNodeInnerValue(getChildByTagName(childNode, "resource"));
				// A resource such as "5" becomes "id_5"; a null or empty resource means failure,
				// so the error-message child is read instead.
				if (responce != null && !responce.equalsIgnoreCase("")) {
					responce = "id_" + responce;
				} else {
					responce = getNodeInnerValue(getChildByTagName(childNode, "error-message"));
				}

			}

		}
	}
}
