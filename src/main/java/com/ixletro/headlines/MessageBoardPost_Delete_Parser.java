/*
 * Asks the server to delete one post and reduces its XML reply to a single string. getDeleteData
 * fills the post id into the delete URL, opens it through HttpManager's delete-specific stream and
 * hands that to the inherited parseInputStream. parseDocument stores the outcome in the responce
 * field, which the method then returns. Success comes back as "id_" plus the resource value,
 * otherwise as the server's error message, and any exception yields null.
 */
package com.ixletro.headlines;

import com.ixletro.globals.Globals;
import com.ixletro.utils.SmartDomParser;
import com.smart.tools.HttpManager;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MessageBoardPost_Delete_Parser extends SmartDomParser
{
	private static final String CLASS_TAG = "MessageBoardPost_Delete_Parser";
	/**
	 * Written by parseDocument and read by getDeleteData.
	 */
	String responce = null;

	public String getDeleteData(final String post_id)
	{
		String url = Globals.MESSAGEBOARD_POST_DELETE_URL;
		// Every occurrence of the placeholder is replaced; a null post_id throws before the try
		// block.
		url = url.replace("<POST_ID>", post_id);

		HttpManager connection = new HttpManager();
		try
		{
			this.parseInputStream(connection.getInputStream_Delete_Post(url));
		}
		catch (Exception e)
		{

			// Any failure makes the method return null rather than a message.
			this.responce = null;

		}
		finally
		{
			connection.close();
		}
		return this.responce;
	}

	/**
	 * Parses an XML string into a DOM; any failure while building or parsing prints the stack
	 * trace and returns null.
	 */
	private static Document convertStringToDocument(String xmlStr)
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// If the factory does not support this feature, setFeature throws and parsing goes on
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
			Document doc = builder.parse(new InputSource(new StringReader(xmlStr)));
			return doc;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void parseDocument(Document document)
	{
		NodeList responseNodes = document.getElementsByTagName("response");
		if (responseNodes.getLength() > 0)
		{
			// When there are several response elements, each one overwrites responce, so the last
			// one decides the result.
			for (int index = 0; index < responseNodes.getLength(); index++)
			{
				Node node = responseNodes.item(index);
				// A resource id marks success; otherwise keep the server's error message
				responce = getNodeInnerValue(getChildByTagName(node, "resource"));
				if (responce != null && !responce.equalsIgnoreCase(""))
				{
					// For example a resource of 42 returns "id_42", so callers can tell a success
					// from an error text by the prefix.
					responce = "id_" + responce;
				}
				else
				{
					responce = getNodeInnerValue(getChildByTagName(node, "error-message"));
				}
			}
		}
	}
}
