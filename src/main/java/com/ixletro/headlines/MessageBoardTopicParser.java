/*
 * Creates a message-board topic, or edits one when a topic id is given, by sending form fields as
 * an HTTP PUT and reading back one string from the XML answer. getMessageBoardTopicData sets the
 * edit_topic flag and calls the server. It then parses the body with convertStringToDocument and
 * passes the document to parseDoc, which fills topic_id for the return value. In edit mode the
 * "id_"-prefixed resource of the <response> element is the success result; when creating, the
 * <topic> element's id is used the same way. Otherwise the error-message text comes back, and any
 * exception gives null.
 */
package com.ixletro.headlines;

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

public class MessageBoardTopicParser extends SmartDomParser {

	private static final String CLASS_TAG = MessageBoardTopicParser.class.getSimpleName();
	String topic_id = null;
	/**
	 * Chooses which answer shape parseDoc expects, so it has to be set before parseDoc runs.
	 */
	boolean edit_topic = false;

	public String getMessageBoardTopicData(String text, String cat_id, String title, String top_id) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String url = Globals.MESSAGEBOARD_TOPIC_ADD_URL_TEMP;

		nameValuePairs.add(new BasicNameValuePair("text", text));
		nameValuePairs.add(new BasicNameValuePair("category_id", cat_id));
		nameValuePairs.add(new BasicNameValuePair("title", title));
		// A non-null top_id turns the request into an edit: the id is sent as "id", and edit_topic
		// makes parseDoc look for <response> instead of <topic>.
		if (top_id != null) {
			nameValuePairs.add(new BasicNameValuePair("id", top_id));
			edit_topic = true;
		}

		HttpManager connection = new HttpManager();
		try {
			String response = connection.put_Method(url, nameValuePairs);
			Document d = convertStringToDocument(response);
			parseDoc(d);
		} catch (Exception e) {
			// Also the path when the body is not well-formed XML, since parseDoc then works on a
			// null document and throws.
			topic_id = null;
		} finally {
			connection.close();
		}
		return topic_id;

	}

	private static Document convertStringToDocument(String xmlStr) {
		Document doc = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// With this feature set, a DOCTYPE declaration in the body makes parsing fail, and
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
		// In edit mode this reads the answer differently from parseDoc: a null or empty resource
		// is checked for, and a found resource is returned without the "id_" prefix.
		if (edit_topic) {
			NodeList topicsInfo = d.getElementsByTagName("response");
			for (int i = 0; i < topicsInfo.getLength(); i++) {
				Node childNode = topicsInfo.item(i);
				topic_id = getNodeInnerValue(getChildByTagName(childNode, "resource"));
				if (topic_id == null || topic_id.equalsIgnoreCase("")) {
					topic_id = getNodeInnerValue(getChildByTagName(childNode, "error-message"));
				}
			}
		} else {
			NodeList topicsInfo = d.getElementsByTagName("topic");
			if (topicsInfo.getLength() > 0) {
				for (int i = 0; i < topicsInfo.getLength(); i++) {
					Node childNode = topicsInfo.item(i);
					topic_id = getNodeInnerValue(getChildByTagName(childNode, "id"));
					topic_id = "id_" + topic_id;
				}
			} else {
				topicsInfo = d.getElementsByTagName("response");
				for (int i = 0; i < topicsInfo.getLength(); i++) {
					Node childNode = topicsInfo.item(i);
					topic_id = getNodeInnerValue(getChildByTagName(childNode, "error-message"));
				}
			}
		}

	}

	/**
	 * This is the method getMessageBoardTopicData calls.
	 */
	public void parseDoc(Document d) {
		if (edit_topic) {
			NodeList topicsInfo = d.getElementsByTagName("response");
			for (int i = 0; i < topicsInfo.getLength(); i++) {
				Node childNode = topicsInfo.item(i);
				topic_id = getNodeInnerValue(getChildByTagName(childNode, "resource"));
				// A non-empty resource such as "17" becomes "id_17"; an empty one falls back to
				// the error-message text.
				if (topic_id.equals("")) {
					topic_id = getNodeInnerValue(getChildByTagName(childNode, "error-message"));
				} else {
					topic_id = "id_" + topic_id;
				}
			}
		} else {
			NodeList topicsInfo = d.getElementsByTagName("topic");
			if (topicsInfo.getLength() > 0) {
				for (int i = 0; i < topicsInfo.getLength(); i++) {
					Node childNode = topicsInfo.item(i);
					// For a new topic, <topic><id>17</id></topic> yields "id_17"; with several
					// <topic> elements the last one wins.
					topic_id = getNodeInnerValue(getChildByTagName(childNode, "id"));
					topic_id = "id_" + topic_id;
				}
			} else {
				// No <topic> element means the server answered with an error, whose message is
				// returned unprefixed.
				topicsInfo = d.getElementsByTagName("response");
				for (int i = 0; i < topicsInfo.getLength(); i++) {
					Node childNode = topicsInfo.item(i);
					topic_id = getNodeInnerValue(getChildByTagName(childNode, "error-message"));
				}
			}
		}

	}

}
