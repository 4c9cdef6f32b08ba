/*
 * Builds a stories-feed URL for a sport, either per conference and offset or for one game story,
 * downloads it and turns each story element into a CollegeHeadline. Both public methods reset the
 * shared mCollegeHeadlines list before parsing, parseDocument appends to it, and the connection is
 * closed in every case. On any exception the list becomes null, so callers can tell a failed fetch
 * from an empty result.
 */
package com.college.Parsing;

import com.CynoNix.HttpManager;
import com.JalriZo.LogUtils;
import com.JalriZo.SmartDomParser;
import com.college.Objects.CollegeHeadline;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CollegeHeadlineParser extends SmartDomParser {
	private final static String CLASS_TAG = "CollegeHeadlineParser";
	/**
	 * Holds only the latest request's results; each public call replaces it, so a returned list
	 * may be the same object this parser later fills.
	 */
	private ArrayList<CollegeHeadline> mCollegeHeadlines = new ArrayList<CollegeHeadline>();

	public ArrayList<CollegeHeadline> getCollegeHeadlines(int sportId, String confId, String offSet) {
		
		// A fresh list keeps stories from an earlier call out of this result.
		mCollegeHeadlines = new ArrayList<CollegeHeadline>();
		String xmlUrl = "http://feeds.scores-data.example/sports/<SPORT_ID>/conferences/<CONF_ID>/offset/<OFF_SET>/stories.xml";
		// Placeholders are swapped by plain text replacement, e.g. sportId 2, confId "acc", offSet
		// "0" gives .../sports/2/conferences/acc/offset/0/stories.xml; a null confId or offSet
		// throws here, before the try.
		xmlUrl = xmlUrl.replace("<SPORT_ID>", String.valueOf(sportId));
		xmlUrl = xmlUrl.replace("<CONF_ID>", confId);
		xmlUrl = xmlUrl.replace("<OFF_SET>", offSet);

		//get the data
		HttpManager sc = new HttpManager();
		try{
			parseInputStream(sc.getInputStream(xmlUrl));
		}catch(Exception exc){
			// Null here means the fetch or parse failed, unlike an empty list, which means no
			// story had content.
			mCollegeHeadlines = null;
			LogUtils.warning(CLASS_TAG, "Error Parsing the College Headlines.", exc);
		}finally{
			//make sure the connection is closed
			sc.close();
		}
		return mCollegeHeadlines;
	}
	
	public CollegeHeadline  getCollegePreviewRecap(int sportId, String previewId) {
		
		CollegeHeadline returnPreview = null;
		mCollegeHeadlines = new ArrayList<CollegeHeadline>();
		String xmlUrl = "http://feeds.scores-data.example/sports/<SPORT_ID>/game-stories/<PREVIEW_ID>.xml";
		xmlUrl = xmlUrl.replace("<SPORT_ID>", String.valueOf(sportId));
		xmlUrl = xmlUrl.replace("<PREVIEW_ID>", previewId);

		//get the data
		HttpManager sc = new HttpManager();
		try{
			parseInputStream(sc.getInputStream(xmlUrl));
		}catch(Exception exc){
			mCollegeHeadlines = null;
			LogUtils.warning(CLASS_TAG, "Error Parsing the College Headlines.", exc);
		}finally{
			//make sure the connection is closed
			sc.close();
		}
		
		// Only the first parsed story is used; the result is null when parsing failed or every
		// story lacked content.
		if(mCollegeHeadlines != null && mCollegeHeadlines.size() != 0)
			returnPreview = mCollegeHeadlines.get(0);
		
		return returnPreview;
	}
	

	@Override
	protected void parseDocument(Document xmlDoc) {
		
		//now grab all the story items 
		NodeList storyList = xmlDoc.getElementsByTagName("story");
		for(int s = 0; s < storyList.getLength(); s++){
			Node node_story = storyList.item(s);
			CollegeHeadline college_headline =  new CollegeHeadline();
			//now grab the child nodes that we need
			college_headline.storyId = getNodeInnerValue(getChildByTagName(node_story, "id"));
			college_headline.published = getNodeInnerValue(getChildByTagName(node_story, "published"));
			college_headline.addTime = getNodeInnerValue(getChildByTagName(node_story, "addTime"));
			college_headline.modificationTime = getNodeInnerValue(getChildByTagName(node_story, "modificationTime"));
			college_headline.publishTime = getNodeInnerValue(getChildByTagName(node_story, "publishTime"));
			college_headline.title = getNodeInnerValue(getChildByTagName(node_story, "title"));
			college_headline.content = getNodeInnerValue(getChildByTagName(node_story, "content"));
			
			//now grab the source tag for additional info
			Node source_node = getChildByTagName(node_story, "source");
			// Without a source element the source fields keep whatever defaults CollegeHeadline
			// gives them.
			if(source_node != null){
				college_headline.sourceTitle = getAttribute(source_node, "title");
				college_headline.sourceAuthor = getAttribute(source_node, "author");
				college_headline.sourceUrl = getAttribute(source_node, "url");
				college_headline.sourceFeedId = getAttribute(source_node, "feedId");
			}
			
			//now grab the first image of the images tag
			Node image_parent = getChildByTagName(node_story, "images");
			Node image_node = null;
			if(image_parent != null)
				image_node = image_parent.getFirstChild();
			if(image_node != null){
				college_headline.imageId = getAttribute(image_node, "id");
				college_headline.imageUrl = getAttribute(image_node, "url");
				college_headline.imageCaption = getAttribute(image_node, "caption");
			}
			
			//now add the headline object to the list, only if it has content
			if(college_headline.content != null && college_headline.content.length() > 0)
				mCollegeHeadlines.add(college_headline);
		}
	}		
}
