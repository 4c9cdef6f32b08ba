/*
 * Fetches the teams of one conference and sport from a live clock feed and maps each team element
 * to a MessageBoardCategoryLiveClockSetGet. getMessageBoardCategory fills the conference and sport
 * ids into a URL template, opens it with HttpManager and passes the stream to the inherited
 * parseInputStream. parseDocument appends to the mCat_list field, which the fetch resets first and
 * returns, or sets to null when anything fails. A field check on MessageBoardCategorySetGet, a
 * text cleanup helper and a static relative age formatter for a Headline sit alongside.
 */
package com.ixletro.headlines;

import com.ixletro.globals.Globals;
import com.ixletro.setget.MessageBoardCategoryLiveClockSetGet;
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

public class MessageBoardCategoryParserLiveClock extends SmartDomParser {

	private static final String CLASS_TAG = "MessageBoardCategoryParser";

	/**
	 * Shared between the fetch method and parseDocument; a fresh list replaces it on every fetch
	 * so teams from an earlier call do not leak into the next result.
	 */
	private ArrayList<MessageBoardCategoryLiveClockSetGet> mCat_list = new ArrayList<MessageBoardCategoryLiveClockSetGet>();
	

	/**
	 * Fetches the teams of a conference for a sport.
	 */

	public ArrayList<MessageBoardCategoryLiveClockSetGet> getMessageBoardCategory(final String conf_id,final String sport_id) {
		
		this.mCat_list = new ArrayList<MessageBoardCategoryLiveClockSetGet>();
		
		String url = Globals.MESSAGEBOARD_CATEGORY_LIVE_CLOCK_URL;
		// String.replace swaps every occurrence of each placeholder; a null id throws here, before
		// the try block, so it reaches the caller instead of yielding null.
		url = url.replace("<CONFERENCE_ID>", conf_id);
		url = url.replace("<SPORT_ID>", sport_id);
		

		HttpManager connection = new HttpManager();		
		try {

			this.parseInputStream(connection.getInputStream(url));

		} catch (Exception e) {

			// Any failure makes the result null, which callers must tell apart from an empty list
			// meaning no team elements.
			this.mCat_list = null;
			LogUtils.warning(CLASS_TAG, "Error Parsing the College data", e);

		} finally {

			// Runs whether the fetch succeeded or not, so the connection is always released.
			connection.close();
		}
		return mCat_list;
	}

	@Override
	protected void parseDocument(Document document) {
		
		// Only team elements are read, at any depth and in document order.
		NodeList teamNodes = document.getElementsByTagName("team");
		for (int index = 0; index < teamNodes.getLength(); index++) 
		{
			Node node = teamNodes.item(index);
			MessageBoardCategoryLiveClockSetGet mb_category = new MessageBoardCategoryLiveClockSetGet();
			
			mb_category.setId(this.getNodeInnerValue(this.getChildByTagName(node, "id")));
			mb_category.setDcboardId(this.getNodeInnerValue(this.getChildByTagName(node, "dcboardId")));
			mb_category.setName(this.getNodeInnerValue(this.getChildByTagName(node, "name")));
			
			// The college id comes from the id attribute of a college child, not from its text; a
			// team without that child keeps whatever clg_id a new object starts with.
			Node collegeNode = getChildByTagName(node, "college");
			if(collegeNode != null)
			{
				String clg_id = getAttribute(collegeNode, "id");
				mb_category.setClg_id(clg_id);
			}
			mCat_list.add(mb_category);
		}
	}

	/**
	 * Checks that the category's required fields are present and non-empty.
	 * 
	 * @return true if we have all the neccesary information
	 */
	private boolean validHeadlineContent(MessageBoardCategorySetGet mb_category) {

		// The id, title and parent id only need to be non-null, while create_time, status and
		// update_time must also be non-empty.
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

		// Runs of \r\n or \n each collapse to one blank line; NFD splits accented letters so the
		// ASCII filter keeps the base letter, for example ñ becomes n.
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

		// The publish time is read in the zone whose ID is EST, after a T separator is replaced by
		// a space to fit this pattern.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = "";
		sdf.setTimeZone(TimeZone.getTimeZone("EST"));

		final long nowTime = System.currentTimeMillis();

		try {

			final long headlineReportTime = sdf.parse(headline.publishTime.replace('T', ' ')).getTime();

			// Age in minutes, never negative
			final long age = Math.max((nowTime - headlineReportTime) / (1000 * 60), 0);

			// Traced on the minute age: 12 gives 12 mins ago, 120 gives 2 hours ago, 2880 gives 2
			// days ago, 20160 gives 2 weeks ago; negative ages were clamped to 0 and read as
			// Breaking News.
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

			// A null or unreadable publish time only logs a warning, and the empty label is
			// returned.
			LogUtils.warning(CLASS_TAG, "Error parsing the headline report time.", e);
		}

		return time;
	}

}
