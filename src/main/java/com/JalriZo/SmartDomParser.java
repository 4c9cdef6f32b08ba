/*
 * Base for XML response parsers. The constructor builds one DocumentBuilder with external entity
 * resolution turned off where supported. parseInputStream parses and normalizes a stream, then
 * hands the Document to the subclass's parseDocument. The static helpers read attributes, text and
 * child nodes, and return "" or null instead of failing on missing data.
 */
package com.JalriZo;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/*********************************************
 * 
 *	SmartDom Parser
 *	Abstract class for extending to parse an xml response from a web service
 * 	
 *	Subclasses implement the parseDocument function
 */
public abstract class SmartDomParser {

	private static final String CLASS_TAG = "DomParser";
	private DocumentBuilder mDocumentBuilder;
	

	protected SmartDomParser() 
	{
		final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		try {
			// Do not resolve external entities
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}catch (ParserConfigurationException e){
			LogUtils.debug(CLASS_TAG, "External entity features not supported by this parser");
		}
		try {
			mDocumentBuilder = documentBuilderFactory.newDocumentBuilder();
		}catch (ParserConfigurationException e){
			// A null builder makes every later parseInputStream call return null without parsing.
			mDocumentBuilder = null;
			LogUtils.warning(CLASS_TAG, "Error Creating a new SmartDomParser", e);
		}
	}
		
	protected abstract void parseDocument(Document doc);
	
	protected Document parseInputStream(InputStream inputStream) {
		Document doc = null;

		try {
			if (mDocumentBuilder != null) {
				doc = mDocumentBuilder.parse(inputStream);
				// normalize merges adjacent text nodes, so getNodeInnerValue sees a node's text as
				// one first child.
				doc.normalize();
			}
			if (doc != null) {
				// parseDocument is called only after a successful parse. Parse or IO failures
				// return null, and the subclass is not invoked.
				parseDocument(doc);
			}
		}catch (SAXException e) {
			doc = null;
			LogUtils.warning(CLASS_TAG, "Error creating Document from InputStream.", e);
		}catch (IOException e) {
			doc = null;
			LogUtils.warning(CLASS_TAG, "Error creating Document from InputStream.", e);
		}

		return doc;
	}
	
	// Return requested attribute value
	protected static String getAttribute(Node node, String attrName) {
		String tmp_value = "";

		if (node != null) {
			final NamedNodeMap attrs = node.getAttributes();
			final int n_attrs = attrs.getLength();
			for (int j = 0; j < n_attrs; ++j) {
				final Node attr = attrs.item(j);
				// Names are compared ignoring case, and the first matching attribute wins. A
				// missing attribute yields "".
				if (attr.getNodeName().equalsIgnoreCase(attrName)) { 
					tmp_value = attr.getNodeValue();
					break;
				}
			}
		}

		if(tmp_value == null){
			tmp_value="";
		}
		return tmp_value;
	}

	// Get node inner value
	protected static String getNodeInnerValue(Node node){
		String tmp_value = "";
		if(node != null){
			int n_child = node.getChildNodes().getLength();
			if(n_child>0){
				// Only the first child is read. For an element whose first child is another
				// element, the DOM gives a null value, which becomes "".
				node = node.getFirstChild();
			}
			// With no children the node's own value is used. An element's own value is null, so an
			// empty element returns "".
			tmp_value = node.getNodeValue(); 
		}
		if(tmp_value == null){
			tmp_value="";
		}
		return tmp_value;
	}

	protected static Node getChildByTagName(Node parent, String name){
		Node tmp_node = null;
		NodeList children = parent.getChildNodes();
		final int n_children = children.getLength();
		// Only direct children are checked, not deeper descendants. It returns the first
		// case-insensitive name match, or null if none.
		for (int i = 0; i < n_children; i++) {
			final Node next_sib = children.item(i);
			if (next_sib.getNodeName().equalsIgnoreCase(name)) {
				tmp_node = children.item(i);
				break;
			}
		}
		return tmp_node;
	}
}
