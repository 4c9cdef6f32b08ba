/*
 * Sends an edited post text to the server with HttpManager's put_Method and reduces the XML reply
 * to one string. Unlike the stream-based parsers, getEditData receives the reply as a string,
 * builds a DOM with convertStringToDocument and walks it with its own parseDoc, leaving the
 * inherited parseDocument hook empty. The result lives in the responce field. It holds "id_" plus
 * the resource value on success, the server's error message otherwise, or null when anything
 * throws.
 */
package com.ixletro.headlines;

import com.ixletro.globals.Globals;
import com.ixletro.utils.SmartDomParser;
import com.smart.tools.HttpManager;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MessageBoardPost_Edit_Parser extends SmartDomParser
{
	private static final String		CLASS_TAG	= "MessageBoardPost_Edit_Parser";
	/**
	 * Set by parseDoc and returned by getEditData.
	 */
	String	responce	= null;

	public String getEditData(final String value, final String post_id)
	{

		String url = Globals.MESSAGEBOARD_POST_EDIT_URL;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The request carries two name/value pairs, post_id first and then the new text.
		params.add(new BasicNameValuePair("post_id", post_id));
		params.add(new BasicNameValuePair("text", value));

		HttpManager connection = new HttpManager();
		try
		{
			String str = connection.put_Method(url, params);
			// If the reply cannot be parsed, convertStringToDocument returns null, parseDoc then
			// throws on it, and the catch makes the result null.
			Document d = convertStringToDocument(str);
			this.parseDoc(d);
		}
		catch (Exception e)
		{
			this.responce = null;
		}
		finally
		{
			connection.close();
		}
		return this.responce;
	}

	private static Document convertStringToDocument(final String xmlStr)
	{
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// If the factory does not support this feature, setFeature throws and parsing carries on
		// without it.
		try
		{
			// Refuse DOCTYPE declarations so no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch (ParserConfigurationException ignored)
		{
		}
		DocumentBuilder builder;
		try
		{
			builder = factory.newDocumentBuilder();
			final Document doc = builder.parse(new InputSource(new StringReader(xmlStr)));
			return doc;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public void parseDoc(final Document document)
	{

		NodeList responseNodes = document.getElementsByTagName("response");
		if (responseNodes.getLength() > 0)
		{
			// With several response elements each overwrites responce, so the last one wins.
			for (int index = 0; index < responseNodes.getLength(); index++)
			{
				Node node = responseNodes.item(index);
				// A resource id marks success; otherwise keep the server's error message
				responce = this.getNodeInnerValue(this.getChildByTagName(node, "resource"));
				if (responce != null && !responce.equalsIgnoreCase(""))
				{
					// For example a resource of 7 becomes "id_7"; an empty or absent resource
					// falls through to the error-message text instead.
					responce = "id_" + responce;
				}
				else
				{
					responce = this.getNodeInnerValue(this.getChildByTagName(node, "error-message"));
				}
			}
		}

	}

	/**
	 * Left empty because getEditData parses the reply itself through parseDoc.
	 */
	@Override
	protected void parseDocument(final Document document)
	{
	}

}
