package com.college.Parsing;

import com.CynoNix.HttpManager;
import com.JalriZo.LogUtils;
import com.JalriZo.SmartDomParser;
import com.college.Objects.SeasonStartXmlList;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the seasons feed and returns one SeasonStartXmlList per <season> element, built from that
 * element's attributes.
 */
public class CollegeSeasonStartParser extends SmartDomParser {
	private final static String CLASS_TAG = "CollegeSeasonStartParser";

	ArrayList<SeasonStartXmlList> list_season_start;
	private String footballSeasonStart, basketballSeasonStart;

	public ArrayList<SeasonStartXmlList> getCollegeSeasonStart() {
		String season_start_xml = "http://feeds.scores-data.example/sports/seasons.xml";

		// A new list on each call keeps seasons from an earlier call from being returned again.
		list_season_start = new ArrayList<SeasonStartXmlList>();

		//get the data
		HttpManager sc = new HttpManager();
		try{
			parseInputStream(sc.getInputStream(season_start_xml));
		}catch(Exception exc){
			// The list is still returned after a failure, never null. It is empty if the fetch
			// failed before parsing, so callers cannot use null to detect an error here.
			footballSeasonStart = null;
			basketballSeasonStart = null;
			LogUtils.warning(CLASS_TAG, "Error Parsing the College Season Start date.", exc);
		}finally{
			//make sure the connection is closed
			sc.close();
		}
		return list_season_start;
	}

	@Override
	protected void parseDocument(Document xmlDoc) {
		
		//now grab all the seasons
		NodeList seasonList = xmlDoc.getElementsByTagName("season");
		for(int s = 0; s < seasonList.getLength(); s++){
			Node node_seasons = seasonList.item(s);
			//make sure we have a node to parse
			if(node_seasons != null){
				//ok create our object
				SeasonStartXmlList s_start = new SeasonStartXmlList();
				//now grab the attributes that we need
				s_start.setSportId(getAttribute(node_seasons, "sportId"));
				s_start.setSportName(getAttribute(node_seasons, "sportName"));
				s_start.setSportGender(getAttribute(node_seasons, "sportGender"));
				
				s_start.setSeasonName(getAttribute(node_seasons, "seasonName"));
				s_start.setSeasonStart(getAttribute(node_seasons, "seasonStart"));
				s_start.setSeasonEnd(getAttribute(node_seasons, "seasonEnd"));
				s_start.setPostSeasonStart(getAttribute(node_seasons, "postSeasonStart"));
				s_start.setPostSeasonEnd(getAttribute(node_seasons, "postSeasonEnd"));
				
				//now add the season object to the list
				list_season_start.add(s_start);
			}
		}
	}
}
