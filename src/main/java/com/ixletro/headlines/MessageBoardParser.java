/*
 * Fetches the topics of one message board category and maps each topic element of the XML reply to
 * a MessageBoardSetGet. getMessageBoardData fills the category id into the URL template, opens it
 * with HttpManager and passes the stream to the inherited parseInputStream. parseDocument appends
 * one object per topic to the list_message_board field, which the fetch resets first and returns,
 * or sets to null on any failure. Author details come from attributes of an author child, while
 * the other fields come from child element text. A field check, a text cleanup helper and a static
 * relative age formatter for a Headline sit alongside.
 */
package com.ixletro.headlines;

import com.ixletro.globals.Globals;
import com.ixletro.setget.MessageBoardSetGet;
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

public class MessageBoardParser extends SmartDomParser
{

	private static final String CLASS_TAG = "MessageBoardParser";

	/**
	 * Filled by parseDocument and returned by getMessageBoardData; it is reset on each fetch so
	 * topics never accumulate across calls.
	 */
	private ArrayList<MessageBoardSetGet> list_message_board = new ArrayList<MessageBoardSetGet>();

	/**
	 * Fetches the topics of a message board category.
	 */

	public ArrayList<MessageBoardSetGet> getMessageBoardData(final String categoryId)
	{

		this.list_message_board = new ArrayList<MessageBoardSetGet>();

		String url = Globals.MESSAGEBOARD_TOPIC_PER_CATEGORY_URL_2;
		// Every occurrence of the placeholder is replaced; a null categoryId throws here, before
		// the try block, instead of producing a null result.
		url = url.replace("<CATEGORY_ID>", categoryId);

		HttpManager connection = new HttpManager();
		try
		{

			this.parseInputStream(connection.getInputStream(url));

		}
		catch (Exception e)
		{

			// Network and parse failures both yield null, so callers must tell null (failed) from
			// an empty list (no topics).
			this.list_message_board = null;
			LogUtils.warning(CLASS_TAG, "Error Parsing the College Headlines.", e);

		}
		finally
		{

			// Always runs, so the connection is closed whether the parse succeeded or not.
			connection.close();
		}
		return this.list_message_board;
	}

	@Override
	protected void parseDocument(Document document)
	{

		// Collects topic elements at any depth, in document order; each one yields exactly one
		// list entry, even when some of its children are absent.
		NodeList topicNodes = document.getElementsByTagName("topic");
		for (int index = 0; index < topicNodes.getLength(); index++)
		{
			Node node = topicNodes.item(index);
			MessageBoardSetGet mb_detail = new MessageBoardSetGet();

			// The topic id is read from the plain id child of the topic element.
			mb_detail.setTopic_id(this.getNodeInnerValue(this.getChildByTagName(node, "id")));
			mb_detail.setTitle(this.getNodeInnerValue(this.getChildByTagName(node, "title")));
			mb_detail.setCreate_time(this.getNodeInnerValue(this.getChildByTagName(node, "create_time")));
			mb_detail.setUpdate_time(this.getNodeInnerValue(this.getChildByTagName(node, "update_time")));
			mb_detail.setCategory_id(this.getNodeInnerValue(this.getChildByTagName(node, "category_id")));
			mb_detail.setPosts_count(this.getNodeInnerValue(this.getChildByTagName(node, "posts_count")));
			mb_detail.setText(this.getNodeInnerValue(this.getChildByTagName(node, "text")));
			mb_detail.setOffences_count(this.getNodeInnerValue(this.getChildByTagName(node, "offences_count")));

			// The author's id, name and image are attributes of the author child; without that
			// child the three author fields stay as a new object starts them.
			final Node node_author = getChildByTagName(node, "author");
			if (node_author != null)
			{
				mb_detail.setAuthor_id(getAttribute(node_author, "id"));
				mb_detail.setAuthor_name(getAttribute(node_author, "name"));
				mb_detail.setAuthor_image(getAttribute(node_author, "image"));
			}

			list_message_board.add(mb_detail);
		}
	}

	/**
	 * Checks that the topic's required fields are present.
	 * 
	 * @return true if we have all the neccesary information
	 */
	private boolean validHeadlineContent(MessageBoardSetGet detail)
	{

		// Only null is rejected here, so empty strings pass; the text and author fields are not
		// checked at all.
		return (detail.topic_id != null && detail.create_time != null && detail.title != null && detail.posts_count != null
				&& detail.offences_count != null && detail.update_time != null && detail.category_id != null);
	}

	/**
	 * Normalizes the headline by discarding unicode characters and superfluous
	 * whitespace.
	 * 
	 * @return {@code String} the normalized headline
	 */
	private String normalize(final String s)
	{

		// Runs of \r\n or \n each become one blank line; NFD then splits accented letters so the
		// ASCII filter keeps the base letter, for example ü becomes u.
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
	public static String getHeadlineTime(final Headline headline)
	{

		// The publish time is read in the zone whose ID is EST, after any T between date and time
		// becomes a space.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = "";
		sdf.setTimeZone(TimeZone.getTimeZone("EST"));

		final long nowTime = System.currentTimeMillis();

		try
		{

			final long headlineReportTime = sdf.parse(headline.publishTime.replace('T', ' ')).getTime();

			// Age in minutes, never negative
			final long age = Math.max((nowTime - headlineReportTime) / (1000 * 60), 0);

			// Traced at the boundaries: 59 minutes gives 59 mins ago, 60 gives 1 hour ago, 1439
			// gives 23 hours ago, 1440 gives 1 day ago.
			if (age < 60)
			{

				if (age < 10)
					time = "Breaking News";
				else
					time = age + " mins ago";

			}
			else if (age / 60 < 24)
			{

				final long hours = age / 60;
				time = (hours == 1) ? "1 hour ago" : hours + " hours ago";

			}
			else if (age / (60 * 24) < 7)
			{

				final long days = age / (60 * 24);
				time = (days == 1) ? "1 day ago" : days + " days ago";

			}
			else
			{

				final long weeks = age / (60 * 24 * 7);
				time = (weeks == 1) ? "1 week ago" : weeks + " weeks ago";
			}

		}
		catch (Exception e)
		{

			// Failure leaves the empty label and logs a warning; no exception reaches the caller.
			LogUtils.warning(CLASS_TAG, "Error parsing the headline report time.", e);
		}

		return time;
	}

}
