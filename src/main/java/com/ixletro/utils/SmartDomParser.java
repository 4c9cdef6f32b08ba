package com.ixletro.utils;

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

/**
 * Will help with Document Object Model that pre-loads the whole Dom tree model.
 * 
 * 
 */
public abstract class SmartDomParser {
	private static final String CLASS_TAG = "DomParser";
	
	/**
	 * The DocumentBuilder is used to parse an InputStream or XML.
	 */
	private DocumentBuilder mDocumentBuilder;
	
	/**
	 * This constructor will create DocumentBuilder for parsing XML.
	 */
	protected SmartDomParser() {
		// Try to instantiate a DocumentBuilder.
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();
		// Keep external entities from being resolved, where the parser supports it.
		try {
			// setFeature throws ParserConfigurationException when the parser does not support a
			// feature. That failure is only logged, and the builder is still created.
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			LogUtils.warning(CLASS_TAG, "Error disabling external entities", e);
		}
		try {
			mDocumentBuilder = documentBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			// With no builder, parseInputStream returns null for every stream and never calls
			// parseDocument.
			mDocumentBuilder = null;
			LogUtils.warning(CLASS_TAG, "Error Creating a new SmartDomParser", e);
		}
	}
	
	/**
	 * Call parseDocument() method if Document is not null.
	 * 
	 * @param stream
	 *            Resource from which to parse XML into a DOM.
	 * 
	 */
	protected Document parseInputStream(InputStream stream) {
		// Parse the stream into a Document.
		Document jDoc = null;
		// Only SAXException and IOException are caught. A runtime exception from parseDocument, or
		// from parse when given a null stream, reaches the caller.
		try {
			if (mDocumentBuilder != null) {
				jDoc = mDocumentBuilder.parse(stream);
				// normalize merges adjacent text nodes, so getNodeInnerValue sees the whole text
				// in one first child.
				jDoc.normalize();
			}
			if (jDoc != null) {
				// Subclasses get the normalized tree before it is returned; on a parse error they
				// are not called at all.
				parseDocument(jDoc);
			}
		} catch (SAXException e) {
			jDoc = null;
			LogUtils.warning(CLASS_TAG, "Error creating Document from InputStream.",
					e);
		} catch (IOException e) {
			jDoc = null;
			LogUtils.warning(CLASS_TAG, "Error creating Document from InputStream.",
					e);
		}
		return jDoc;
	}
	
	/**
	 * Required: implement this method for the custom parsing and strategy.
	 * 
	 * @param doc
	 *            to parse.
	 */
	protected abstract void parseDocument(Document doc);
	
	/**
	 * @param node
	 *            to obtain Attribute.
	 * @param attributeName
	 *            of attribute to obtain.
	 * @return String value.
	 */
	protected static String getAttribute(Node node, String attributeName) {
		String strAttributeValue = "";
		// A null Node cannot be accessed for an Attribute.
		if (node != null) {
			// Go through all attributes in the Node to find the right one.
			NamedNodeMap attrs = node.getAttributes();
			// getAttributes is null for nodes that are not elements, so node must be an Element.
			int numberOfAttributes = attrs.getLength();
			for (int i = 0; i < numberOfAttributes; i++) {
				Node attribute = attrs.item(i);
				// Support case-insensitive attribute names.
				if (attribute.getNodeName().equalsIgnoreCase(attributeName)) {
					strAttributeValue = attribute.getNodeValue();
					break;
				}
			}
		}
		// Always return an empty string if null attribute found.
		if (strAttributeValue == null) {
			strAttributeValue = "";
		}
		return strAttributeValue;
	}
	
	/**
     * Sometimes it is necessary to get the value of the first child node.
     * 
     * @param node
     *            to read.
     * @return String value.
     */
    protected static String getNodeInnerValue(Node node) {
        String strNodeValue = "";
        // A null Node has no value to read.
        if (node != null) {
            // Use the first child if there is one, otherwise the node itself.
            final int childNodes = node.getChildNodes().getLength();
            // Only the first child is read. If it is a comment or an element rather than text, its
            // value is used or becomes "". An element with no children has a null value, so this
            // returns "".
            final Node childNode = childNodes > 0 ? node.getFirstChild() : node;
            strNodeValue = childNode.getNodeValue();
        }
        // Always return an empty string if null value found.
        if (strNodeValue == null) {
            strNodeValue = "";
        } else {
            strNodeValue = StringUtils.smartTrim(strNodeValue);
        }
        return strNodeValue;
    }
    
    /**
	 * Normalization doesn't always ensure that you can grab the child you want
	 * by index, so iterate instead.
	 * 
	 * @param parent
	 *            node.
	 * @param tagName
	 *            to find.
	 * @return Node with given tag if found, null otherwise.
	 */
	protected static Node getChildByTagName(Node parent, final String tagName) {
		Node nodeWanted = null;
		// parent must not be null. Only direct children are searched, and the first match is
		// returned.
		NodeList nodeList = parent.getChildNodes();
		int lengthOfNodeList = nodeList.getLength();
		// Support case-insensitive tag names.
		for (int i = 0; i < lengthOfNodeList; i++) {
			if (nodeList.item(i).getNodeName().equalsIgnoreCase(tagName)) {
				nodeWanted = nodeList.item(i);

				break;
			}
		}
		return nodeWanted;
	}
}
