/*
 * Sends a rating for a topic as a PUT request with value and id form fields, then reduces the XML
 * reply to one string. getLikeTopicData logs the raw reply and turns it into a Document with
 * convertStringToDocument. parseDoc then sets responce. The inherited parseDocument hook is empty,
 * because the reply is handled as a string rather than a stream.
 */
package com.ixletro.headlines;

import android.util.Log;

import com.ixletro.globals.Globals;
import com.ixletro.utils.SmartDomParser;
import com.smart.tools.HttpManager;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class LikeTopicParser extends SmartDomParser {

	private static final String CLASS_TAG = "LikeTopicParser";
	/**
	 * Written by parseDoc and returned by getLikeTopicData.
	 */
	String responce=null;
	
	/**
	 * Sends a rating for a topic.
	 * @param value the rating value
	 * @param topic_id the id of the topic
	 * @return "id_" followed by the resource id, the error message, or null on failure
	 */
	public String getLikeTopicData(String value,String topic_id) {

		String url = Globals.LIKE_TOPIC_URL;
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("value", value));
		nameValuePairs.add(new BasicNameValuePair("id",topic_id));  

		HttpManager sConn = new HttpManager();

		try 
		{
			String forumResult  = sConn.put_Method(url, nameValuePairs);
			
			// Logs the full reply body at verbose level before it is parsed.
			Log.v("like topic",forumResult);
			Document doc=convertStringToDocument(forumResult);
			parseDoc(doc);
			
		} catch (Exception e) {
			// Covers a failed request and a reply that would not parse, since a null Document
			// makes parseDoc throw.
			responce=null;
		} finally {
			sConn.close();
		}
		return  responce;
	}

	private static Document convertStringToDocument(String xmlStr) 
	{
	    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    try 
	    {
	        // Disable external entities where the parser supports it
	        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    }
	    catch (Exception e) 
	    {
	        // the parser does not support these features
	    }
	    Document doc=null;
	    try 
	    {  
	        DocumentBuilder builder = factory.newDocumentBuilder();  
	        // Parse errors are printed and swallowed here, leaving doc null for the caller.
	        doc = builder.parse( new InputSource( new StringReader( xmlStr ) ) ); 
	    }	
	    catch (Exception e) 
	    {  
	    	e.printStackTrace(); 
	    } 
	    return doc;
	} 
	
	public void parseDoc(Document doc){

		
		
		NodeList responseNodes = doc.getElementsByTagName("response");
		if(responseNodes.getLength()>0)
		{
			// With several response elements, each one replaces responce, so only the last counts.
			for (int i = 0; i < responseNodes.getLength(); i++) 
			{
				Node responseNode = responseNodes.item(i);
				
				Node id = getChildByTagName(responseNode, "resource");
				responce = getNodeInnerValue(id);
				
				if(responce!=null && !responce.equalsIgnoreCase(""))
				{
					// The prefix marks a successful rating: resource 7 becomes "id_7". The else
					// branch returns the error-message text without a prefix.
					responce="id_"+responce;
				}
				else
				{
					id = getChildByTagName(responseNode, "error-message");
					responce = getNodeInnerValue(id);
				}
			}								
		}
	}

	@Override
	protected void parseDocument(Document doc) {
		
		
	}
	
}
