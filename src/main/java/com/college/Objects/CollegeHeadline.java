/*
 * Holds one news story's identity, timestamps, title and content, source details and image, all as
 * strings that default to "".
 */
package com.college.Objects;

public class CollegeHeadline {

	public String storyId = "";
	public String published = "";
	public String addTime = "";
	public String publishTime = "";
	public String modificationTime = "";

	public String title = "";
	public String content = "";
	public String version = "";

	public String sourceTitle = "";
	public String sourceAuthor = "";
	public String sourceUrl = "";
	public String sourceFeedId = "";

	public String imageId = "";
	public String imageUrl = "";
	public String imageCaption = "";
}
