/*
 * Plain data holder for one news story: public string fields that start empty, plus two Spanned
 * fields built from empty HTML so they are non-null before anything assigns them.
 */
package com.ixletro.headlines;

import android.text.Html;
import android.text.Spanned;

public class Headline {

	/***********************************************************************
	 *                             Data Members                            *
	 ***********************************************************************/

	public String storyId = "";
	public String published = "";
	
	public String addTime = "";
	public String publishTime = "";
	public String modificationTime = "";
	public String title = "";
	public String content = "";
	public String contentNoBR = "";
	public String version = "";
	
	/**
	 * Html.fromHtml runs twice for every Headline constructed, even when both values are replaced
	 * later.
	 */
	public Spanned titleHtml = Html.fromHtml("");
	public Spanned contentHtml = Html.fromHtml("");
	
	public String timeString = "";
	public String sourceTitle = "";
	public String sourceAuthor = "";
	public String sourceUrl = "";
	public String sourceFeedId = "";
	public String imageId = "";
	public String imageUrl = "";
	public String imageCaption = "";

	// ----------------------------------------------------------------------
	//						Constructor
	// ----------------------------------------------------------------------

	public Headline() {

	}



}
