/*
 * Registers a user or updates a user's profile by sending the profile fields to the register URL,
 * and reduces the XML answer to one string. getRegisterData posts a new account or PUTs an edit
 * and stores the mode in isEdit. It then parses the body with convertStringToDocument and calls
 * parseDoc, which sets user_id for the return value. A new registration also stores the returned
 * user status in Globals.STATUS_VALUE, state shared beyond this class. Success values carry an
 * "id_" prefix, failures return the error-message text, and any exception returns null.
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

public class RegisterParser extends SmartDomParser {

	private static final String CLASS_TAG = RegisterParser.class.getSimpleName();
	String user_id = null;
	/**
	 * Must be set before parseDoc runs, because it picks which element the answer is searched for.
	 */
	boolean isEdit;

	public String getRegisterData(String login, String screen_name, String pass, String email, String birth_date,
			String first_name, String last_name, String subscribeToTopics, String subscribeToNotifications,
			boolean isedit, String application_id) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		String url = Globals.REGISTER_URL;
		nameValuePairs.add(new BasicNameValuePair("login", login));
		nameValuePairs.add(new BasicNameValuePair("screen_name", screen_name));
		nameValuePairs.add(new BasicNameValuePair("pass", pass));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("birth_date", birth_date));
		nameValuePairs.add(new BasicNameValuePair("first_name", first_name));

		nameValuePairs.add(new BasicNameValuePair("last_name", last_name));

		// The two subscribe flags go out under the field names notify_me and message_notify.
		nameValuePairs.add(new BasicNameValuePair("notify_me", subscribeToTopics));
		nameValuePairs.add(new BasicNameValuePair("message_notify", subscribeToNotifications));
		nameValuePairs.add(new BasicNameValuePair("application_id", application_id));

		HttpManager connection = new HttpManager();
		try {
			String response;
			// Edits use PUT and new accounts use POST against the same URL, with the same field
			// list either way.
			if (isedit == true) {
				response = connection.put_Method(url, nameValuePairs);
				this.isEdit = isedit;
			} else {
				response = connection.post(url, nameValuePairs);
				this.isEdit = isedit;
			}
			Log.v("register response", response);
			Document d = convertStringToDocument(response);

			parseDoc(d);
		} catch (Exception e) {
			// Also reached when parsing fails, as parseDoc then reads from a null document.
			user_id = null;

		} finally {
			connection.close();
		}

		return user_id;

	}

	private static Document convertStringToDocument(String xmlStr) {
		Document doc = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// With this feature set, a DOCTYPE declaration in the answer makes parsing fail, and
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

	}

	public void parseDoc(Document d) {
		if (isEdit) {
			NodeList responsesInfo = d.getElementsByTagName("response");
			for (int i = 0; i < responsesInfo.getLength(); i++) {
				Node childNode = responsesInfo.item(i);
				user_id = getNodeInnerValue(getChildByTagName(childNode, "resource"));
				// An edit succeeds when <response> has a non-empty resource, e.g. "9" becomes
				// "id_9"; otherwise its error-message is returned.
				if (user_id != null && !user_id.equalsIgnoreCase("")) {
					user_id = "id_" + user_id;
				} else {
					user_id = getNodeInnerValue(getChildByTagName(childNode, "error-message"));
				}

			}
		} else {
			NodeList usersInfo = d.getElementsByTagName("user");
			if (usersInfo.getLength() > 0) {
				for (int i = 0; i < usersInfo.getLength(); i++) {
					Node childNode = usersInfo.item(i);
					user_id = getNodeInnerValue(getChildByTagName(childNode, "id"));
					// The status is written to the global for each <user> element, so the last
					// one's status stays there after the call.
					String user_status = getNodeInnerValue(getChildByTagName(childNode, "user_status"));
					Globals.STATUS_VALUE = user_status;
					// For <user><id>9</id></user> the result is "id_9"; several <user> elements
					// leave the last id.
					user_id = "id_" + user_id;

				}
			} else {
				// No <user> element in a new registration means an error answer, whose message
				// comes back unprefixed.
				usersInfo = d.getElementsByTagName("response");
				for (int i = 0; i < usersInfo.getLength(); i++) {
					Node childNode = usersInfo.item(i);
					user_id = getNodeInnerValue(getChildByTagName(childNode, "error-message"));
				}
			}
		}

	}

}
