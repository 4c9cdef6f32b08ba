/*
 * Asks the server to send the confirmation email again and reduces the XML answer to one string.
 * getResendConfirmData posts to the resend URL with no form fields and parses the body with
 * convertStringToDocument. parseDoc then sets result: the <response> resource prefixed with "id_"
 * on success, otherwise the error-message text, and null if any step throws.
 */
package com.ixletro.headlines;

import android.util.Log;

import com.ixletro.globals.Globals;
import com.ixletro.utils.SmartDomParser;
import com.smart.tools.HttpManager;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ResendConfirmationEmailParser extends SmartDomParser {

	private static final String CLASS_TAG = ResendConfirmationEmailParser.class.getSimpleName();
	String result = null;
	boolean edit_topic = false;

	public String getResendConfirmData() {

		String url = Globals.RESEND_CONF_EMAIL_URL;

		HttpManager connection = new HttpManager();
		try {
			String response = connection.post(url, null);
			Log.v("confirm", response);
			Document d = convertStringToDocument(response);
			parseDoc(d);
		} catch (Exception e) {
			// Also reached when parsing fails, because parseDoc then reads from a null document.
			result = null;
		} finally {
			connection.close();
		}
		return result;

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
	protected void parseDocument(Document document) {

	}

	public void parseDoc(Document d) {
		NodeList responsesInfo = d.getElementsByTagName("response");
		for (int i = 0; i < responsesInfo.getLength(); i++) {
			Node childNode = responsesInfo.item(i);
			result = getNodeInnerValue(getChildByTagName(childNode, "resource"));
			// A resource such as "8" becomes "id_8"; a null or empty resource falls back to the
			// error-message text, and an answer with no <response> leaves result unchanged.
			if (result != null && !result.equalsIgnoreCase("")) {
				result = "id_" + result;
			} else {
				result = getNodeInnerValue(getChildByTagName(childNode, "error-message"));
			}
		}

	}

}
