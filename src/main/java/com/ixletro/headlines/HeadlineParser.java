/*
 * Downloads a paged XML news feed and turns each story element into a Headline for display.
 * getHeadlines fills the offset into the configured URL, opens the connection and passes the
 * stream to the inherited parseInputStream. The parseDocument override reads each story's child
 * elements and attributes into a Headline. It cleans the title and content with normalize, adds an
 * age label from getHeadlineTime and builds styled text with Html.fromHtml. Only stories that pass
 * validHeadlineContent are appended to mHeadlines, which getHeadlines resets before parsing and
 * returns afterwards.
 */
package com.ixletro.headlines;

import android.text.Html;

import com.ixletro.globals.Globals;
import com.ixletro.utils.LogUtils;
import com.ixletro.utils.SmartDomParser;
import com.smart.tools.HttpManager;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HeadlineParser extends SmartDomParser {

	private static final String CLASS_TAG = "HeadlineParser";

	/**
	 * Filled by parseDocument during a getHeadlines call; set to null when that call fails.
	 */
	private ArrayList<Headline> mHeadlines;

	public HeadlineParser() {
		mHeadlines = new ArrayList<Headline>();
	}

	/**
	 * Will parse the source url and return a list of headlines
	 * @param offSet the value substituted for <OFF_SET> in the target url
	 * @return list of headlines. Any error will return null
	 */
	public ArrayList<Headline> getHeadlines(String offSet) {
		// A fresh list per call keeps stories from an earlier page out of this result.
		mHeadlines = new ArrayList<Headline>();

		String url = Globals.NEWS_URL
				.replace("<OFF_SET>", offSet);

		HttpManager sConn = new HttpManager();
		try {
			parseInputStream(sConn.getInputStream(url));
		} catch (Exception e) {
			// Null rather than an empty list lets callers tell a failed fetch or parse apart from
			// a feed with no valid stories.
			mHeadlines = null;
			LogUtils.warning(CLASS_TAG, "Error Parsing the College Headlines.", e);
		} finally {
			// Runs on success and failure alike, so the connection is released even when parsing
			// throws.
			sConn.close();
		}
		return mHeadlines;
	}

	@Override
	protected void parseDocument(Document doc) {
		NodeList collegeHeadlineList = doc.getElementsByTagName("story");

		// Each story yields at most one Headline; a story dropped by validation leaves no
		// placeholder in the list.
		for (int i = 0; i < collegeHeadlineList.getLength(); i++) {

			Node collegeHeadlineNode = collegeHeadlineList.item(i);
			Headline collegeHeadline = new Headline();

			Node storyId = getChildByTagName(collegeHeadlineNode, "id");
			collegeHeadline.storyId = getNodeInnerValue(storyId);

			Node published = getChildByTagName(collegeHeadlineNode, "published");
			collegeHeadline.published = getNodeInnerValue(published);

			Node addTime = getChildByTagName(collegeHeadlineNode, "addTime");
			collegeHeadline.addTime = getNodeInnerValue(addTime);

			Node modificationTime = getChildByTagName(collegeHeadlineNode, "modificationTime");
			collegeHeadline.modificationTime = getNodeInnerValue(modificationTime);

			Node publishTime = getChildByTagName(collegeHeadlineNode, "publishTime");
			collegeHeadline.publishTime = getNodeInnerValue(publishTime);

			Node title = getChildByTagName(collegeHeadlineNode, "title");
			collegeHeadline.title = getNodeInnerValue(title);

			Node content = getChildByTagName(collegeHeadlineNode, "content");
			collegeHeadline.content = getNodeInnerValue(content);

			// Normalize text and strip accented characters
			collegeHeadline.title = normalize(collegeHeadline.title);
			collegeHeadline.content = normalize(collegeHeadline.content);
			// Computed after normalize, so every line break is already a pair; "a\n\nb" becomes "a
			// b" with two spaces.
			collegeHeadline.contentNoBR = collegeHeadline.content.replace("\n", " ");

			Node source = getChildByTagName(collegeHeadlineNode, "source");

			// Without a source element sourceUrl stays unset, and validHeadlineContent then
			// rejects the story.
			if (source != null) {
				collegeHeadline.sourceTitle = getAttribute(source, "title");
				collegeHeadline.sourceAuthor = getAttribute(source, "author");
				collegeHeadline.sourceUrl = getAttribute(source, "url");
				collegeHeadline.sourceFeedId = getAttribute(source, "feedId");
			}

			Node images = getChildByTagName(collegeHeadlineNode, "images");
			Node image = null;

			// Only the first child of images is read, so a story with several images keeps just
			// that one.
			if (images != null) {
				image = images.getFirstChild();

			}

			if (image != null) {
				collegeHeadline.imageId = getAttribute(image, "id");
				collegeHeadline.imageUrl = getAttribute(image, "url");
				collegeHeadline.imageCaption = getAttribute(image, "caption");
			}

			collegeHeadline.timeString = getHeadlineTime(collegeHeadline);
			collegeHeadline.titleHtml = Html.fromHtml(collegeHeadline.title);
			collegeHeadline.contentHtml = Html.fromHtml(collegeHeadline.content);

			if (validHeadlineContent(collegeHeadline)) {
				mHeadlines.add(collegeHeadline);
			}

		}
	}

	/**
	 * Validates the headline
	 * @param collegeHeadline the headline to validate
	 * @return true if the headline is valid, otherwise false
	 */
	private boolean validHeadlineContent(Headline collegeHeadline) {

		// normalize already turns a missing title or content into "", so for those two fields the
		// length test is what rejects them; sourceUrl comes straight from the attribute.
		if ((collegeHeadline.content == null) || (collegeHeadline.content.length() <= 0) ||
				(collegeHeadline.title == null) || (collegeHeadline.title.length() <= 0) ||
				(collegeHeadline.sourceUrl == null) || (collegeHeadline.sourceUrl.length() <= 0)) {

			return false;
		}

		return true;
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

		// Runs of CRLF and then of LF each collapse to one blank-line pair, so "a\r\n\r\nb" and
		// "a\n\n\nb" both become "a\n\nb".
		String normalized = input.trim().replaceAll("(\\r\\n)+", "\n\n").replaceAll("(\\n)+", "\n\n");
		// NFD splits an accented letter such as "é" into "e" plus a combining mark, which the next
		// line removes along with any other non-ASCII character.
		normalized = Normalizer.normalize(normalized, Normalizer.Form.NFD);
		return normalized.replaceAll("[^\\p{ASCII}]", "");
	}

	/**
	 * Extracts the time the headline was published and returns a formatted string to be used on displays
	 * @param headline the headline to extract the time from
	 * @return the formatted string of the time the headline was published
	 */
	public static String getHeadlineTime(Headline headline) {
		// Stays empty when publishTime is missing or unparseable, since that exception is caught
		// and only logged.
		String timeString = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The feed stamp carries no zone, so it is read as EST; a "T" separator is swapped for a
		// space to fit the pattern.
		sdf.setTimeZone(TimeZone.getTimeZone("EST"));
		long now = System.currentTimeMillis();
		
		try {
			Date postTime = sdf.parse(headline.publishTime.replace('T', ' '));
			long time = postTime.getTime();
			// Whole minutes elapsed, clamped at 0 so a stamp in the future counts as just
			// published.
			time = Math.max((now - time)/60000, 0);
			// Under ten minutes reads "Breaking News"; 10 to 59 minutes gives, for example, "45
			// mins ago".
			if(time < 60) {
				if(time < 10) {
					timeString = "Breaking News";
				} else {
					timeString = time + " mins ago";
				}
			} else {
				// Integer division truncates at each unit. 135 minutes gives 2 hours, "2 hours
				// ago". 3000 minutes is 50 hours, then 50/24 = 2, "2 days ago". 20 days gives 20/7
				// = 2, "2 weeks ago".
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
			LogUtils.warning(CLASS_TAG, "Error parsing the headline report time.", e);
		
		} 
		
		return timeString;
	}
}
