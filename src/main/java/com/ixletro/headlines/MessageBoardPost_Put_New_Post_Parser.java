/*
 * Sends a reply to a message-board topic as an HTTP PUT and reduces the XML answer to one string.
 * getMessageBoardPostPutData builds the URL and form fields and calls the server. It parses the
 * body with convertStringToDocument and hands the document to parseDoc, which fills the post_id
 * field that the method then returns. A <post> element yields its id prefixed with "id_".
 * Otherwise the error-message text of a <response> element is used, and any exception along the
 * way makes the result null.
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

public class MessageBoardPost_Put_New_Post_Parser extends SmartDomParser {

	private static final String CLASS_TAG = MessageBoardPost_Put_New_Post_Parser.class.getSimpleName();
	/**
	 * Written by parseDoc and read back as the return value; it lives on the instance, so a later
	 * call on the same object starts from the previous value.
	 */
	String post_id = null;

	public String getMessageBoardPostPutData(String text, String topic_id, String postid) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String url = Globals.MESSAGEBOARD_POST_URL_PUT;
		// The <TOPIC_ID> placeholder in the URL template is replaced with the topic id, which is
		// also sent again as a form field below.
		url = url.replace("<TOPIC_ID>", topic_id);
		nameValuePairs.add(new BasicNameValuePair("text", text));
		nameValuePairs.add(new BasicNameValuePair("topic_id", topic_id));
		nameValuePairs.add(new BasicNameValuePair("reply_on", postid));

		HttpManager connection = new HttpManager();
		try {
			String response = connection.put_Method(url, nameValuePairs);
			Log.v("comment", response);
			Document d = convertStringToDocument(response);
			parseDoc(d);
		} catch (Exception e) {
			// Also reached when parsing fails: convertStringToDocument then returns null, and
			// parseDoc's call on that null document throws into this block.
			post_id = null;

		} finally {
			// Runs on success and failure alike, so the connection is closed before the result is
			// returned.
			connection.close();
		}
		return post_id;

	}

	private static Document convertStringToDocument(String xmlStr) {
		Document doc = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// With this feature set, a body containing a DOCTYPE declaration fails to parse and
			// the method returns null.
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
		NodeList postsInfo = d.getElementsByTagName("post");
		if (postsInfo.getLength() > 0) {
			for (int i = 0; i < postsInfo.getLength(); i++) {
				Node childNode = postsInfo.item(i);
				// Each pass overwrites post_id, so with several <post> elements the last one's id
				// wins; for <post><id>42</id></post> the result is "id_42".
				post_id = getNodeInnerValue(getChildByTagName(childNode, "id"));
				post_id = "id_" + post_id;
			}
		} else {
			postsInfo = d.getElementsByTagName("response");
			for (int i = 0; i < postsInfo.getLength(); i++) {
				Node childNode = postsInfo.item(i);
				// Reached only when no <post> element exists; the error-message text is returned
				// as is, without the "id_" prefix.
				post_id = getNodeInnerValue(getChildByTagName(childNode, "error-message"));
			}
		}

	}

	public void parseDoc(Document d) {
		NodeList postsInfo = d.getElementsByTagName("post");
		if (postsInfo.getLength() > 0) {
			for (int i = 0; i < postsInfo.getLength(); i++) {
				Node childNode = postsInfo.item(i);
				post_id = getNodeInnerValue(getChildByTagName(childNode, "id"));
				post_id = "id_" + post_id;
			}
		} else {
			postsInfo = d.getElementsByTagName("response");
			for (int i = 0; i < postsInfo.getLength(); i++) {
				Node childNode = postsInfo.item(i);
				post_id = getNodeInnerValue(getChildByTagName(childNode, "error-message"));
			}
		}
	}

}
