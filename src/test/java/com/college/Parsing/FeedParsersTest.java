package com.college.Parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.CynoNix.CynoNix;
import com.college.CollegeCaches.CollegeHeadlineCache;
import com.college.Objects.CollegeHeadline;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.ReplacementServers;

/** The first commit's feed parsers and caches, run against the replacement scores feed (stubs/). */
@RunWith(RobolectricTestRunner.class)
public class FeedParsersTest {

	@Before
	public void startServers() {
		ReplacementServers.start();
	}

	@Test
	public void conferenceStoriesComeBackNewestFirstWithTheirPictures() throws Exception {
		CollegeHeadlineCache cache = CollegeHeadlineCache.getInstance();
		cache.updateHeadlines(1, "8");
		ArrayList<CollegeHeadline> stories = cache.getHeadlines(1, "8");
		assertEquals(25, stories.size());
		CollegeHeadline first = stories.get(0);
		assertEquals("9001", first.storyId);
		assertEquals("Hawks name sophomore quarterback the starter", first.title);
		assertTrue(first.content.contains("\nTurner threw for 212 yards"));
		assertEquals("Riverside Herald", first.sourceTitle);
		byte[] png = new CynoNix().getInputStream(first.imageUrl).readAllBytes();
		assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));

		ArrayList<CollegeHeadline> more = cache.getMoreHeadlines(1, "8");
		assertTrue(more.size() > 0);
		assertTrue(more.get(0).publishTime.compareTo(stories.get(24).publishTime) <= 0);
	}

	@Test
	public void aFinalGamesRecapTellsItsScore() {
		CollegeHeadline recap = new CollegeHeadlineParser().getCollegePreviewRecap(1, "RF102");
		assertEquals("Cedar Ridge Bison beat Stonebridge Rams 24-17", recap.title);
	}
}
