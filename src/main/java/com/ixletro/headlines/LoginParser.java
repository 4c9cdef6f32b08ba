/*
 * Posts a login name and password and turns the XML reply into a list of LoginSetGet entries.
 * getLoginData resets list_login_detail, sends the form and passes the reply string, as UTF-8
 * bytes, to the inherited parseInputStream. The parseDocument override appends entries to that
 * list. A user element yields either an error-only entry or the full account fields, and it also
 * stores user_status in Globals.STATUS_VALUE; without user elements, each response element yields
 * an error-only entry. The class also holds text-normalizing and relative-time helpers that work
 * on Headline objects.
 */
package com.ixletro.headlines;

import com.ixletro.globals.Globals;
import com.ixletro.setget.LoginSetGet;
import com.ixletro.utils.LogUtils;
import com.ixletro.utils.SmartDomParser;
import com.smart.tools.HttpManager;

import java.io.ByteArrayInputStream;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LoginParser extends SmartDomParser {

	private static final String CLASS_TAG = "LoginParser";

	/**
	 * Null after a failed getLoginData call; empty when the reply has neither user nor response
	 * elements.
	 */
	private ArrayList<LoginSetGet> list_login_detail;

	public LoginParser() {
		list_login_detail = new ArrayList<LoginSetGet>();
	}

	/**
	 * Logs the user in and returns the parsed login details.
	 * @param username the login name
	 * @param password the password
	 * @return list of login details. Any error will return null
	 */
	public ArrayList<LoginSetGet> getLoginData(String username, String password) {
		list_login_detail = new ArrayList<LoginSetGet>();


		String url = Globals.LOGIN_URL;

		// the credentials go in the request's body, not in its URL
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("user_login", username));
		nameValuePairs.add(new BasicNameValuePair("user_pass", password));

		HttpManager sConn = new HttpManager();

		try 
		{
			// The reply string is re-encoded as UTF-8 bytes so it can go through the stream-based
			// parser.
			parseInputStream(new ByteArrayInputStream(sConn.post(url, nameValuePairs).getBytes("UTF-8")));
		} catch (Exception e) {
			// Null marks a failed request or parse, as distinct from a reply that held no entries.
			list_login_detail = null;
			LogUtils.warning(CLASS_TAG, "Error Parsing the College Headlines.", e);
		} finally {
			sConn.close();
		}
		return list_login_detail;
	}

	@Override
	protected void parseDocument(Document doc) {

		NodeList nodeList_login = doc.getElementsByTagName("user");
		if(nodeList_login.getLength()>0)
		{
			for (int i = 0; i < nodeList_login.getLength(); i++) 
			{
				Node userNode = nodeList_login.item(i);
				LoginSetGet login_detail = new LoginSetGet();
				
				Node errorNode = getChildByTagName(userNode, "error-message");
				String errorMessage = getNodeInnerValue(errorNode);
				
				// A non-empty error-message makes this an error-only entry, and the account fields
				// stay unset.
				if(errorMessage!=null && !errorMessage.equalsIgnoreCase(""))
				{
					Node id = getChildByTagName(userNode, "error-message");
					login_detail.setError_message(getNodeInnerValue(id));
				}
				else
				{
					Node id = getChildByTagName(userNode, "id");
					login_detail.setLogin_id(getNodeInnerValue(id));

					Node name = getChildByTagName(userNode, "login");
					login_detail.setLogin_name(getNodeInnerValue(name));

					Node screen_name = getChildByTagName(userNode, "screen_name");
					login_detail.setScreen_name(getNodeInnerValue(screen_name));

					Node email = getChildByTagName(userNode, "email");
					login_detail.setEmail(getNodeInnerValue(email));

					Node status = getChildByTagName(userNode, "user_status");
					login_detail.setStatus(getNodeInnerValue(status));
					
					// Written to a global, so with several user elements the last one's status is
					// what remains after this call.
					String status_value = getNodeInnerValue(getChildByTagName(userNode, "user_status"));
					Globals.STATUS_VALUE = status_value;

					Node register_date = getChildByTagName(userNode, "register_date");
					login_detail.setRegister_date(getNodeInnerValue(register_date));
					
					// Read on this path as well, so an empty error-message element is still copied
					// into the entry.
					id = getChildByTagName(userNode, "error-message");
					login_detail.setError_message(getNodeInnerValue(id));
				}
				
				list_login_detail.add(login_detail);

			}								
		}
		else
		{
			// Fallback for replies without user elements, such as a bare error response; each
			// entry carries only its error-message.
			nodeList_login = doc.getElementsByTagName("response");
			for (int i = 0; i < nodeList_login.getLength(); i++) 
			{
				Node responseNode = nodeList_login.item(i);
				LoginSetGet login_detail = new LoginSetGet();

				Node id = getChildByTagName(responseNode, "error-message");
				login_detail.setError_message(getNodeInnerValue(id));

				list_login_detail.add(login_detail);

			}
		}
	}

	/**
	 * Normalize text. Used to strip accented characters.
	 * 
	 * @param input the input text
	 * @return the normalized text
	 */
	private String normalize(String input) {

		if (input == null) {
			return "";
		}

		// Both passes leave each break as exactly one "\n\n"; for example "x\r\n\r\n\r\ny" becomes
		// "x\n\ny".
		String normalized = input.trim().replaceAll("(\\r\\n)+", "\n\n").replaceAll("(\\n)+", "\n\n");
		// Decomposed accents are then removed along with all other non-ASCII text, so "café"
		// becomes "cafe".
		normalized = Normalizer.normalize(normalized, Normalizer.Form.NFD);
		return normalized.replaceAll("[^\\p{ASCII}]", "");
	}

	/**
	 * Extracts the time the headline was published and returns a formatted string to be used on displays
	 * @param headline the headline to extract the time from
	 * @return the formatted string of the time the headline was published
	 */
	public static String getHeadlineTime(Headline headline) {
		String timeString = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The stamp carries no zone of its own, so it is taken as EST, with any "T" separator
		// swapped for a space first.
		sdf.setTimeZone(TimeZone.getTimeZone("EST"));
		long now = System.currentTimeMillis();
		
		try {
			Date postTime = sdf.parse(headline.publishTime.replace('T', ' '));
			long time = postTime.getTime();
			// Minutes since publication, never below 0. 90 minutes becomes 90/60 = 1, "1 hour
			// ago", and 9 minutes reads "Breaking News".
			time = Math.max((now - time)/60000, 0);
			if(time < 60) {
				if(time < 10) {
					timeString = "Breaking News";
				} else {
					timeString = time + " mins ago";
				}
			} else {
				time = time / 60;
				if(time < 24) {
					if(time == 1) {
						timeString = "1 hour ago";
					} else {
						timeString = time + " hours ago";
					}
				} else {
					time = time/24;
					if(time < 7) {
						if(time == 1) {
							timeString = "1 day ago";
						} else {
							timeString = time + " days ago";
						}
					} else {
						time = time/7;
						if(time == 1) {
							timeString = "1 week ago";
						} else {
							timeString = time + " weeks ago";
						}
					}
				}
			}
			
		
		} catch (Exception e) {
			// A missing or malformed publishTime ends up here, and the label stays empty.
			LogUtils.warning(CLASS_TAG, "Error parsing the headline report time.", e);
		
		} 
		
		return timeString;
	}
}
