/*
 * Downloads one of two message board category feeds, chosen by type, and turns each category
 * element of the XML reply into a MessageBoardCategorySetGet. getMessageBoardCategory picks the
 * URL, opens it with HttpManager and hands the stream to the inherited parseInputStream.
 * parseDocument then appends one object per category to the mCategories field, which the fetch
 * resets first and returns. A failed fetch or parse yields null instead of a list. A field check,
 * a text cleanup helper and a static formatter that turns a Headline publish time into a relative
 * age label sit alongside.
 */
package com.ixletro.headlines;

import com.ixletro.globals.Globals;
import com.ixletro.setget.MessageBoardCategorySetGet;
import com.ixletro.utils.LogUtils;
import com.ixletro.utils.SmartDomParser;
import com.smart.tools.HttpManager;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MessageBoardCategoryParser extends SmartDomParser {

	private static final String CLASS_TAG = "MessageBoardCategoryParser";

	/**
	 * Shared between the fetch method and parseDocument; it is replaced by a fresh list at the
	 * start of every fetch, so categories from an earlier call never carry over.
	 */
	private ArrayList<MessageBoardCategorySetGet> mCategories = new ArrayList<MessageBoardCategorySetGet>();
	

	/**
	 * Fetches the message board categories of the given type.
	 */

	public ArrayList<MessageBoardCategorySetGet> getMessageBoardCategory(String type) {
		this.mCategories = new ArrayList<MessageBoardCategorySetGet>();
		String url = "";
		
		// The match ignores case, so "election" or "ELECTION" picks the election feed; every other
		// value, the empty string included, falls to the bitcoin feed, and a null type throws
		// before the try block.
		if(type.equalsIgnoreCase("Election"))
		{
			url = Globals.MESSAGEBOARD_CATEGORY_ELECTION_URL;
		}
		else{
			url = Globals.MESSAGEBOARD_CATEGORY_BITCOIN_URL;
		}

		HttpManager connection = new HttpManager();		
		try {

			this.parseInputStream(connection.getInputStream(url));

		} catch (Exception e) {

			// Any failure, network or parse, turns the result into null, so callers must tell null
			// (failed) from an empty list (no category elements).
			this.mCategories = null;
			LogUtils.warning(CLASS_TAG, "Error Parsing the College Headlines.", e);

		} finally {

			// Runs on success and on failure alike, so the connection is released either way.
			connection.close();
		}
		return mCategories;
	}

	@Override
	protected void parseDocument(Document document) {
		
		// getElementsByTagName matches category elements at any depth, in document order, so
		// nested categories are collected as well.
		NodeList categoryNodes = document.getElementsByTagName("category");
		for (int index = 0; index < categoryNodes.getLength(); index++) 
		{
			Node node = categoryNodes.item(index);
			MessageBoardCategorySetGet mb_category = new MessageBoardCategorySetGet();
			
			mb_category.setId(this.getNodeInnerValue(this.getChildByTagName(node, "id")));
			mb_category.setTitle(this.getNodeInnerValue(this.getChildByTagName(node, "title")));
			mb_category.setCreate_time(this.getNodeInnerValue(this.getChildByTagName(node, "create_time")));
			mb_category.setUpdate_time(this.getNodeInnerValue(this.getChildByTagName(node, "update_time")));
			mb_category.setParent_category_id(this.getNodeInnerValue(this.getChildByTagName(node, "parent_category_id")));
			mb_category.setStatus(this.getNodeInnerValue(this.getChildByTagName(node, "status")));
			
			
			mCategories.add(mb_category);
		}
	}

	/**
	 * Checks that the category's required fields are present and non-empty.
	 * 
	 * @return true if we have all the neccesary information
	 */
	private boolean validHeadlineContent(MessageBoardCategorySetGet mb_category) {

		// The id, title and parent id only need to be non-null, while create_time, status and
		// update_time must also hold at least one character.
		return (mb_category.id != null &&
				mb_category.create_time.length() > 0 &&
				mb_category.title != null &&
				mb_category.status.length() > 0 &&
				mb_category.parent_category_id != null &&
				mb_category.update_time.length() > 0);
	}

	/**
	 * Normalizes the headline by discarding unicode characters and superfluous
	 * whitespace.
	 * 
	 * @return {@code String} the normalized headline
	 */
	private String normalize(final String s) {

		// Runs of line breaks, whether \r\n or \n, each become exactly one blank line; NFD then
		// splits accented letters so the ASCII filter keeps the base letter, for example é becomes
		// e.
		if (s == null)
			return "";

		// Discard whitespace on ends and duplicate line-breaks...
		String trimmed = s.trim().replaceAll("(\\r\\n)+", "\n\n").replaceAll("(\\n)+", "\n\n");

		// Normalize and discard non-ASCII chars...
		return Normalizer.normalize(trimmed, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
	}
	


	/**
	 * Parses the report time for each headline and creates a human-readable
	 * string.
	 * 
	 * @return {@code String} the formatted report time
	 */
	public static String getHeadlineTime(final Headline headline) {

		// The publish time is read with this pattern in the zone whose ID is EST, after any T
		// between date and time is turned into a space.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = "";
		sdf.setTimeZone(TimeZone.getTimeZone("EST"));

		final long nowTime = System.currentTimeMillis();

		try {

			// parse reads from the start and need not consume the whole string, so text after the
			// seconds is ignored; a null publishTime or unreadable text lands in the catch.
			final long headlineReportTime = sdf.parse(headline.publishTime.replace('T', ' ')).getTime();

			// Age in minutes, never negative
			final long age = Math.max((nowTime - headlineReportTime) / (1000 * 60), 0);

			// Traced on the minute age: 5 gives Breaking News, 45 gives 45 mins ago, 90 gives 1
			// hour ago, 1500 gives 1 day ago, 10080 gives 1 week ago; a publish time in the future
			// is clamped to 0 and reads as Breaking News.
			if (age < 60) {

				if (age < 10)
					time = "Breaking News";
				else
					time = age + " mins ago";

			} else if (age / 60 < 24) {

				final long hours = age / 60;
				time = (hours == 1) ? "1 hour ago" : hours + " hours ago";

			} else if (age / (60 * 24) < 7) {

				final long days = age / (60 * 24);
				time = (days == 1) ? "1 day ago" : days + " days ago";

			} else {

				final long weeks = age / (60 * 24 * 7);
				time = (weeks == 1) ? "1 week ago" : weeks + " weeks ago";
			}

		} catch (Exception e) {

			// On failure the label stays the empty string and only a warning is logged, so callers
			// get "" rather than an exception.
			LogUtils.warning(CLASS_TAG, "Error parsing the headline report time.", e);
		}

		return time;
	}

}
